package com.velririo.common;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velririo.clickmoney.R;

public class BaseWebViewFragment extends Fragment {

    /**
     * Set in onCreateView and set back to null on destroy; the lifecycle and navigation methods
     * use it without a null check, so they assume the view exists.
     */
    protected WebView mWebView;
    /**
     * Shown while page progress is below 100, hidden once it reaches 100.
     */
    protected View mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_webview, container, false);
        mWebView = (WebView) v.findViewById(R.id.webview);
        mProgress = v.findViewById(R.id.progress);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause lets the page stop extra work while the fragment is not in the
        // foreground; onResume undoes it.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        mWebView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // A view created again from the back stack gets a new WebView, so this one is released.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The null check makes this a no-op when onDestroyView has already released the WebView.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mWebView != null) {
            // Writes the WebView's back/forward list into the same bundle that onActivityCreated
            // later receives.
            mWebView.saveState(outState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup always runs. Loading runs on a fresh start, or when saved WebView state cannot be
        // restored.
        initWebView();
        // restoreState returns null when the bundle holds no usable WebView state, and then the
        // start URL is loaded instead.
        if (savedInstanceState == null || mWebView.restoreState(savedInstanceState) == null) {
            loadUrl();
        }
    }

    protected void initWebView() {
        WebSettings settings = mWebView.getSettings();
        // Page scripts, and the object added through getJavaInterface, both need JavaScript turned
        // on.
        settings.setJavaScriptEnabled(true);
        // With wide viewport on, the page is laid out at its declared width, and overview mode
        // zooms it out to fit the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("fb://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // no app handles fb:// links, open the web profile instead
                        view.loadUrl(url.replace("fb://profile/", "http://facebook.com/"));
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            // Holds the fullscreen dialog between onShowCustomView and onHideCustomView so it can
            // be dismissed.
            Dialog dialog;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress < 100) {
                    mProgress.setVisibility(View.VISIBLE);
                } else {
                    mProgress.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                if (dialog != null) {
                    dialog.dismiss();
                }
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // Fullscreen theme with no title bar; touches outside do not cancel it, so only
                // onHideCustomView closes it.
                dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(view);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });


        // The default returns null, so no bridge is added unless a subclass overrides it.
        Object obj = getJavaInterface();
        if (obj != null) {
            // The object is exposed to page JavaScript under the global name "JSFunction".
            mWebView.addJavascriptInterface(obj, "JSFunction");
        }
    }

    protected void loadUrl() {
        // The URL is read from the fragment arguments under "key_url", so arguments must be set
        // before the fragment is added.
        mWebView.loadUrl(getArguments().getString("key_url"));
    }

    /**
     * For back-key handling: the host can call goBack only when this returns true.
     */
    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public void goBack() {
        mWebView.goBack();
    }

    @Nullable
    protected Object getJavaInterface() {
        return null;
    }

}
