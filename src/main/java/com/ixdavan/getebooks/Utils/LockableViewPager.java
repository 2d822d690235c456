/*
 * A ViewPager whose user swipes can be switched off with setLocked. While it is locked, touch
 * events are neither intercepted nor handled, but setCurrentItem still moves it.
 */
package com.ixdavan.getebooks.Utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager whose swiping can be switched off; setCurrentItem still moves it while locked.
 */
public class LockableViewPager extends ViewPager {
    private boolean locked;

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When locked, the pager never takes the gesture from its children.
        return !locked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false ignores the gesture, so a drag on the pager itself cannot change the
        // page.
        return !locked && super.onTouchEvent(ev);
    }
}
