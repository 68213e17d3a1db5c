package com.dalrotix.sweettel.main.utils;

import android.support.v4.app.FragmentManager;

/**
 * Pops every entry off a fragment manager's back stack.
 */
public class FragmentClearBackStack {

    public static void clearBackStack(FragmentManager manager) {
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
