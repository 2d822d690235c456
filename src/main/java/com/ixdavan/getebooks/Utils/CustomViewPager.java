package com.ixdavan.getebooks.Utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The reader's pager. It reports a drag that tries to go before the first page or past the last
 * one, which ViewPager itself ignores.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Called at most once per gesture, when a drag passes the touch slop towards a page that does
     * not exist.
     */
    public interface OnSwipeOutListener {
        void onSwipeOutAtStart();

        void onSwipeOutAtEnd();
    }

    private OnSwipeOutListener onSwipeOutListener;
    private final int touchSlop;
    private float startDragX;
    private boolean swipeOutReported;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        this.onSwipeOutListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        checkSwipeOut(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        checkSwipeOut(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * Events reach this through both methods above: before the pager intercepts a drag and after.
     * A child that keeps the gesture (e.g. a zoomed page) never lets them through.
     */
    private void checkSwipeOut(MotionEvent ev) {
        if (onSwipeOutListener == null || getAdapter() == null) {
            return;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDragX = ev.getX();
                swipeOutReported = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (swipeOutReported) {
                    break;
                }
                float dx = ev.getX() - startDragX;
                // Dragging right shows the previous page, dragging left the next one.
                if (dx > touchSlop && getCurrentItem() == 0) {
                    swipeOutReported = true;
                    onSwipeOutListener.onSwipeOutAtStart();
                } else if (dx < -touchSlop && getCurrentItem() == getAdapter().getCount() - 1) {
                    swipeOutReported = true;
                    onSwipeOutListener.onSwipeOutAtEnd();
                }
                break;
            default:
                break;
        }
    }
}
