package com.velririo.common;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable text span that looks different while a finger is on it. LinkTouchMovementMethod sets
 * the pressed state, so the TextView needs it as its movement method.
 */
public abstract class TouchableSpan extends ClickableSpan {

    private final int mNormalTextColor;
    private final int mPressedTextColor;
    private final int mPressedBackgroundColor;
    private boolean mIsPressed;

    /**
     * @param pressedBackgroundColor background while pressed; 0 leaves it clear
     */
    public TouchableSpan(int normalTextColor, int pressedTextColor, int pressedBackgroundColor) {
        mNormalTextColor = normalTextColor;
        mPressedTextColor = pressedTextColor;
        mPressedBackgroundColor = pressedBackgroundColor;
    }

    public void setPressed(boolean isSelected) {
        mIsPressed = isSelected;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
        ds.bgColor = mIsPressed ? mPressedBackgroundColor : 0;
    }
}
