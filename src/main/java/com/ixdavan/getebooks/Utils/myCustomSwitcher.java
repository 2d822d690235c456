/*
 * A switch that recolors itself whenever its checked state changes. Every constructor installs a
 * listener that calls init. init keeps the thumb white and sets the background to color_1 when
 * checked or color_3 when not.
 */
package com.ixdavan.getebooks.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.kyleduo.switchbutton.SwitchButton;
import com.ixdavan.getebooks.R;

public class myCustomSwitcher extends SwitchButton {


    public myCustomSwitcher(Context context, AttributeSet attr, int DefStyle) {
        super(context, attr, DefStyle);
        // Colors are applied only on a change, not at construction, so a new switch keeps
        // SwitchButton's own colors until first toggled; an outside setOnCheckedChangeListener
        // call replaces this listener.
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton mButton, boolean mBool) {
                init(mBool);
            }
        });
    }

    public myCustomSwitcher(Context context, AttributeSet attr) {
        super(context, attr);
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton mButton, boolean mBool) {
                init(mBool);
            }
        });
    }

    public myCustomSwitcher(Context context)
    {
        super(context);
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton mButton, boolean mBool) {
                init(mBool);
            }
        });
    }

    /**
     * The thumb is set in both branches, so only the background differs between the two states.
     */
    private void init(boolean check)
    {
        if(check)
        {
            super.setThumbColorRes(R.color.pf_white);
            super.setBackgroundColor(getResources().getColor(R.color.color_1));

        }
        else
        {
            super.setThumbColorRes(R.color.pf_white);
            super.setBackgroundColor(getResources().getColor(R.color.color_3));

        }
    }
}
