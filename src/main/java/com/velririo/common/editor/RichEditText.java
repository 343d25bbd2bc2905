/*
 * Text block for the rich editor. It reports its text either raw or HTML-escaped, lays itself out
 * full width with side margins taken from setMargin, and always counts as ready. Its input
 * connection turns a one-character soft-keyboard delete into DEL key events, so code that listens
 * for key presses also sees backspaces that the keyboard sends as text deletions.
 */
package com.velririo.common.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.velririo.clickmoney.R;
import com.velririo.common.Utils;

public class RichEditText extends AppCompatEditText implements RichViewContract.RichTextView {
    private int mMarginInPixel = 0;

    public RichEditText(Context context) {
        super(context);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public CharSequence getContentString() {
        // A String: the live Editable would carry this view's text watcher into the editor's
        // joined text, and every later append there would then fire it (RichTextEditor.getText
        // called from a text watcher looped for ever).
        return getEditableText().toString();
    }

    @Override
    public String getEscapedString() {
        // Escaped form for HTML output. Like getContentString, it reads a String copy of the text
        // rather than the live Editable.
        return Utils.escapeHtml(getEditableText().toString());
    }


    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public LinearLayout.LayoutParams getRichLayoutParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the left and right margins are set, both from the last setMargin call, or 0 if
        // setMargin was never called.
        lp.setMargins(mMarginInPixel, 0, mMarginInPixel, 0);
        return lp;
    }

    @Override
    public void setMargin(int margin) {
        mMarginInPixel = margin;
    }
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Passing mutable as true lets the wrapped target be replaced later with setTarget.
        return new DeleteInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    public static RichEditText create(Context context) {
        // The root of view_rich_edittext must be a RichEditText, or this cast throws
        // ClassCastException.
        return (RichEditText) View.inflate(context, R.layout.view_rich_edittext, null);
    }

    private class DeleteInputConnection extends InputConnectionWrapper {

        DeleteInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Translate a single backspace into DEL key events
            if (beforeLength == 1 && afterLength == 0) {
                // The down event goes first, and through && the up event is sent only if down was
                // accepted; the result is true only when both were. Any other deletion, such as
                // several characters or text after the cursor, goes straight to the wrapped
                // connection.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }
}
