/*
 * A ViewPager whose swiping can be switched off; while disabled, both touch methods return false,
 * so the pager neither intercepts nor handles touches.
 */
package com.dalrotix.sweettel.main.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SplViewPager extends ViewPager {
    /**
     * Static, so one flag covers every instance, and each new pager's constructor resets it to
     * true.
     */
    public static boolean isEnabled;

    public SplViewPager(Context context, AttributeSet attribset) {
        super(context, attribset);
        isEnabled = true;
    }
    public static void setPagingEnabled(boolean flag) {
        isEnabled = flag;

    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionevent) {
        if (isEnabled)
            return super.onInterceptTouchEvent(motionevent);
        else
            return false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        if (isEnabled)
            return super.onTouchEvent(motionevent);
        else
            return false;
    }
}
