/*
 * Keeps one process-wide application object that holds a registry of UI listeners, grouped by
 * listener interface class, and a way to post work to the main thread. The constructor stores
 * itself in a static field, so getInstance works anywhere once the framework has built the object.
 * Listeners are added, removed and read per type, and each type's list is created the first time
 * it is needed. Callers such as MainActivity read a read-only view of one type's listeners and
 * call each one in turn.
 */
package com.dalrotix.sweettel.main;

import android.content.Context;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.dalrotix.sweettel.sipcore.service.OnBaseListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Application extends android.app.Application {
    /**
     * Assigned only in the constructor. getInstance throws IllegalStateException while this field
     * is still null.
     */
    private static Application instance;

    /**
     * Maps each listener interface class to an ArrayList of listeners of that type. Access is not
     * synchronized.
     */
    private Map<Class<? extends OnBaseListener>, Collection<? extends OnBaseListener>> uiListeners;
    private final Handler handler;

    public Application() {
        instance = this;
        this.uiListeners = new HashMap<>();
        // An Application is constructed on the main thread, so this Handler is bound to the main
        // looper.
        handler = new Handler();

    }

    public static Application getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private <T extends OnBaseListener> Collection<T> getOrCreateUIListeners(Class<T> listenerType) {
        Collection<T> listeners = (Collection<T>) uiListeners.get(listenerType);

        if (listeners == null) {

            listeners = new ArrayList<>();

            uiListeners.put(listenerType, listeners);
        }
        return listeners;
    }

    public <T extends OnBaseListener> void addUIListener(Class<T> listenerType , T listener){
        // Adding the same listener twice stores it twice, because the backing list is an
        // ArrayList.
        this.getOrCreateUIListeners(listenerType).add(listener);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);

    }

    public <T extends OnBaseListener> Collection<T> getUIListeners (Class<T> listenerType){

        // The read-only view wraps the live list, so later adds and removes show through it.
        return Collections.unmodifiableCollection (getOrCreateUIListeners(listenerType));
    }

    public <T extends OnBaseListener> void removeUIListener(Class<T> listenerType, T listener){
        // Removes only the first equal entry. Calling this for a type that was never registered
        // leaves an empty list behind for that type.
        getOrCreateUIListeners(listenerType).remove(listener);
    }

    public void runOnUiThread(Runnable r){
        // r always runs later on the main thread, even if this is called from the main thread.
        handler.post(r);
    }

}
