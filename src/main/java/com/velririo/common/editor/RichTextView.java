/*
 * Read-only text block used by RichViewer for text runs outside edit mode; it reports its text as
 * content, the HTML-escaped text for output, and is always ready.
 */
package com.velririo.common.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.velririo.clickmoney.R;
import com.velririo.common.Utils;

public class RichTextView extends AppCompatTextView implements RichViewContract.RichTextView {

    private int mMarginInPixel = 0;

    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public CharSequence getContentString() {
        return this.getText();
    }

    @Override
    public String getEscapedString() {
        return Utils.escapeHtml(this.getText().toString());
    }

    @Override
    public LinearLayout.LayoutParams getRichLayoutParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Full width and wrap height, with the setMargin value on the left and right only, 0 until
        // set.
        lp.setMargins(mMarginInPixel, 0, mMarginInPixel, 0);
        return lp;
    }

    @Override
    public void setMargin(int marginInPixel) {
        mMarginInPixel = marginInPixel;
    }

    static public RichTextView create(Context context) {
        // The layout's root must be a RichTextView, or this cast fails.
        return (RichTextView) View.inflate(context, R.layout.view_rich_textview, null);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isReady() {
        return true;
    }

}
