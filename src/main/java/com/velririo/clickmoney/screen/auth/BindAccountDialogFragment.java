/*
 * Shows the dialog that asks the user to bind an account, with a custom layout and one positive
 * button that opens FacebookAuthActivity. onCreateDialog builds the dialog first, then hands the
 * layout's agreement TextView to handleTosClick. handleTosClick builds a prefix plus two tappable
 * spans. Tapping a span calls launchWebViewDialog, which shows a page in a second dialog titled
 * with the same string the span displays. The order matters because the custom view only exists
 * once the dialog is built.
 */
package com.velririo.clickmoney.screen.auth;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.auth.social.FacebookAuthActivity;
import com.velririo.common.LinkTouchMovementMethod;
import com.velririo.common.TouchableSpan;

public class BindAccountDialogFragment extends DialogFragment {

    /**
     * The fragment takes no arguments and keeps no state, so a plain constructor call is enough.
     */
    public static BindAccountDialogFragment newInstance() {
        return new BindAccountDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The false flag tells MaterialDialogs not to wrap the custom layout in a scroll view.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.dialog_bind_account, false)
                .positiveText(R.string.action_fb_bind)
                .positiveColorRes(R.color.blue_fb)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        // The activity is started without a request code, so nothing here waits
                        // for or reacts to its result.
                        Intent intent = new Intent(getActivity(), FacebookAuthActivity.class);
                        startActivity(intent);
                    }
                }).build();

        // The layout must contain a TextView with id tvAgreement, because the spans are attached
        // to it before the dialog is returned.
        handleTosClick((TextView) dialog.getCustomView().findViewById(R.id.tvAgreement));
        return dialog;
    }

    protected void handleTosClick(TextView textView) {
        int linkColor = getResources().getColor(R.color.link_color);
        TouchableSpan tosClickSpan = new TouchableSpan(linkColor, getResources().getColor(R.color.green_light), 0) {
            // This override sets only the text colour, to link_color, and does not call the
            // superclass version.
            @Override
            public void onClick(View v) {
                launchWebViewDialog("http://app.example/api/meta/service", R.string.text_bind_agree_tos_click);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.link_color));
            }
        };

        // This span is built like the terms span, but its page and title belong to the privacy
        // text.
        TouchableSpan privacySpan = new TouchableSpan(linkColor, getResources().getColor(R.color.green_light), 0) {
            @Override
            public void onClick(View v) {
                launchWebViewDialog("http://app.example/api/meta/privacy", R.string.text_bind_agree_privacy_click);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.link_color));
            }
        };

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        stringBuilder.append(getString(R.string.text_bind_agree_tos_prefix));

        String tosContent = getString(R.string.text_bind_agree_tos_click);
        // prevLength is the builder length before the append, so the span covers exactly the text
        // just added. For example, a 10-character prefix and a 4-character link text give a span
        // from 10 to 14.
        int prevLength = stringBuilder.length();
        stringBuilder.append(tosContent);
        stringBuilder.setSpan(tosClickSpan, prevLength, prevLength + tosContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The separator gets no span, so tapping it does nothing.
        stringBuilder.append(" / ");

        String privacyContent = getString(R.string.text_bind_agree_privacy_click);
        // The offset is read again after the separator, so the second span starts right after it.
        prevLength = stringBuilder.length();
        stringBuilder.append(privacyContent);
        stringBuilder.setSpan(privacySpan, prevLength, prevLength + privacyContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(stringBuilder);
        // A TextView only passes touches on to clickable spans when a movement method is set.
        // Without this line the links would be coloured but would not respond.
        textView.setMovementMethod(new LinkTouchMovementMethod());
    }

    /**
     * A new WebView is created on every tap and given to the dialog wrapped in a scroll view, and
     * loading starts before the dialog is shown. Any exception from show() is printed and dropped,
     * so the tap then just shows nothing.
     */
    private void launchWebViewDialog(String url, int titleResId) {
        WebView webView = new WebView(getActivity());
        MaterialDialog webViewDialog = new MaterialDialog.Builder(getActivity())
                .title(titleResId)
                .customView(webView, true)
                .build();
        webView.loadUrl(url);
        try {
            webViewDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
