package com.wunderlist.slidinglayer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingLayer library (not served by the registry): a panel docked at the bottom
 * of where it is laid out, moved down to one of three states: closed (hidden), preview (only its top
 * previewOffsetDistance px show) and opened (all of it shows). The listener hears how many px show.
 */
public class SlidingLayer extends FrameLayout {
    private static final int CLOSED = 0;
    private static final int PREVIEW = 1;
    private static final int OPENED = 2;
    private int state = CLOSED;
    private int previewOffsetDistance;
    private int lastReported = -1;
    private OnScrollListener scrollListener;
    private ValueAnimator animator;

    public interface OnScrollListener {
        void onScroll(int absoluteScroll);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreviewOffsetDistance(int px) {
        previewOffsetDistance = px;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /** When on, a tap on the layer itself (not on a child with its own click) toggles opened and preview. */
    public void setChangeStateOnTap(boolean changeStateOnTap) {
        if (!changeStateOnTap) {
            setOnClickListener(null);
            setClickable(false);
            return;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpened()) {
                    openPreview(true);
                } else {
                    openLayer(true);
                }
            }
        });
    }

    public boolean isOpened() {
        return state == OPENED;
    }

    public void openLayer(boolean smooth) {
        moveTo(OPENED, smooth);
    }

    public void openPreview(boolean smooth) {
        moveTo(PREVIEW, smooth);
    }

    private void moveTo(int newState, boolean smooth) {
        state = newState;
        if (animator != null) {
            animator.cancel();
        }
        if (getHeight() == 0) {
            return; // applied in onSizeChanged
        }
        float target = getHeight() - visibleFor(newState);
        if (!smooth) {
            setTranslationY(target);
            reportScroll();
            return;
        }
        animator = ValueAnimator.ofFloat(getTranslationY(), target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setTranslationY((Float) animation.getAnimatedValue());
                reportScroll();
            }
        });
        animator.start();
    }

    private int visibleFor(int forState) {
        if (forState == OPENED) return getHeight();
        if (forState == PREVIEW) return Math.min(previewOffsetDistance, getHeight());
        return 0;
    }

    /** Reports only a changed value, so a listener that reacts to 0 by moving the layer does not loop. */
    private void reportScroll() {
        int visible = Math.round(getHeight() - getTranslationY());
        if (scrollListener != null && visible != lastReported) {
            lastReported = visible;
            scrollListener.onScroll(visible);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        moveTo(state, false);
    }
}
