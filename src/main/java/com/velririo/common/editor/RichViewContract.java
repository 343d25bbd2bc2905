package com.velririo.common.editor;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Contract between RichViewer/RichTextEditor and the blocks they stack: text, image and link
 * preview.
 */
public interface RichViewContract {

    interface RichView {
        /**
         * The block's content as shown, joined with the other blocks when the text is read back.
         */
        CharSequence getContentString();

        /**
         * The block's content in the form that is sent to the server.
         */
        String getEscapedString();

        View getView();

        /**
         * False while the block still waits for something, such as an image upload.
         */
        boolean isReady();

        LinearLayout.LayoutParams getRichLayoutParams();

        void setMargin(int margin);
    }

    interface RichTextView extends RichView {
        void setTextColor(int color);
    }

    /**
     * Builds the text block for a run of plain text, in place of the viewer's default one.
     */
    interface ViewHandler {
        RichTextView handleView(CharSequence value);
    }
}
