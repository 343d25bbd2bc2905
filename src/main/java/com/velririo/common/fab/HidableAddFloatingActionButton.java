package com.velririo.common.fab;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velririo.clickmoney.R;

/**
 * "Add" floating action button: shows a plus sign unless the layout gives another image. The list
 * fragments call hide() while the list scrolls up and show() when it scrolls down; both animate.
 */
public class HidableAddFloatingActionButton extends FloatingActionButton {

    public HidableAddFloatingActionButton(Context context) {
        super(context);
        setAddImageIfNone();
    }

    public HidableAddFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAddImageIfNone();
    }

    public HidableAddFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAddImageIfNone();
    }

    private void setAddImageIfNone() {
        if (getDrawable() == null) {
            setImageResource(R.drawable.common_fab_add);
        }
    }
}
