package com.cunoraz.gifview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the GifView library (not served by the registry): instead of playing a gif it shows
 * the platform's indeterminate spinning ProgressBar as the loading animation.
 */
public class GifView extends ProgressBar {

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
