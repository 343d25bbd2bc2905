/*
 * Loads the Google Payments one-time purchase list in a WebView and walks the user through proving
 * a purchase for one offer. The WebView callbacks watch request URLs and finished pages to set the
 * activity title. They reveal the submit button once a request to the timeline submit endpoint
 * appears. Pressing the button injects a script that hands a transaction id back through the
 * HtmlViewer bridge, then captures the WebView as an image, saves it and uploads it. The returned
 * image link, offer number and transaction id go to submitReview. On success the fragment posts
 * CpaMissionComplete and finishes its activity.
 */
package com.velririo.clickmoney.screen.mission.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.CpaMissionComplete;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.model.CpaMission;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.UploadResult;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import de.greenrobot.event.EventBus;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class PaymentVerifySubmitFragment extends Fragment {

  @BindView(R.id.webView)
  WebView webView;

  @BindView(R.id.progressBar)
  ProgressBar progressBar;

  @BindView(R.id.button)
  Button btnSubmit;

  /**
   * Compared against the host of each finished page to detect the sign-in screen.
   */
  private static final String AUTHORITY_ACCOUNT = "accounts.google.com";

  /**
   * Matched as a prefix against every request the WebView makes, including subresources, not only
   * top-level pages.
   */
  private static final String PATTERN_REQUEST = "https://payments.google.com/payments/u/0/timelineview/submit?";

  private static final String URL_PURCHASE_LIST = "https://payments.google.com/payments/home#oneTimePurchase";

  public static final String KEY_OFFER_NO = "key_offer_no";

  private String mOfferNo;
  /**
   * Written by the JavaScript bridge and read later in doSubmitReview. It stays null until the
   * injected script calls back, and becomes an empty string when the script finds no match.
   */
  private String mTransactionId;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_payment_verify, container, false);
    ButterKnife.bind(this, v);
    progressBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
    return v;
  }

  /**
   * canGoBack and goBack are public so a caller can route back presses into the WebView's own
   * history.
   */
  public boolean canGoBack() {
    return webView.canGoBack();
  }

  public void goBack() {
    webView.goBack();
  }

  @Override
  public void onPause() {
    super.onPause();
    webView.onPause();
  }

  @Override
  public void onResume() {
    webView.onResume();
    super.onResume();
  }

  @Override
  public void onDestroy() {
    // Nulling the field lets SaveImageTask.onPostExecute detect that the view is gone and skip the
    // upload.
    if (webView != null) {
      webView.destroy();
      webView = null;
    }
    super.onDestroy();
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The offer number must arrive in the arguments. Without an arguments bundle, this line
    // throws.
    mOfferNo = getArguments().getString(KEY_OFFER_NO);

    setupAndLoadContent();
  }

  private void setupAndLoadContent() {
    // JavaScript is needed both by the payment pages and by the script injected in onBtnClicked.
    // The name HtmlViewer must match window.HtmlViewer in that script.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.addJavascriptInterface(new MyJavaScriptInterface(), "HtmlViewer");

    webView.setWebViewClient(new WebViewClient() {
      @Override
      @SuppressLint("NewApi")
      public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        handleRequestUrl(Uri.parse(url));
        return super.shouldInterceptRequest(view, url);
      }

      @Override
      @SuppressLint("NewApi")
      public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        handleRequestUrl(request.getUrl());
        return super.shouldInterceptRequest(view, request);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        handleOnUrlLoadFinished(url);
        super.onPageFinished(view, url);
      }
    });

    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int progress) {
        // The bar reappears whenever a new load reports less than 100 and hides at exactly 100.
        // For example, 30 makes it visible and 100 hides it.
        if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
          progressBar.setVisibility(ProgressBar.VISIBLE);
        }

        progressBar.setProgress(progress);
        if (progress == 100) {
          progressBar.setVisibility(ProgressBar.GONE);
        }
      }
    });

    webView.loadUrl(URL_PURCHASE_LIST);
  }

  private void handleRequestUrl(Uri u) {
    String url = u.toString();
    // The activity can be gone when this background callback fires, so the null check stops the UI
    // update from crashing.
    if (url.startsWith(PATTERN_REQUEST) && getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          setTitle(R.string.text_press_go_to_complete);
          btnSubmit.setVisibility(View.VISIBLE);
        }
      });
    }
  }

  private void handleOnUrlLoadFinished(String url) {
    if (!TextUtils.isEmpty(url)) {
      // Every finished page hides the button again, so it shows only when a matching request
      // arrives after the latest load. The exact purchase-list URL asks the user to pick a
      // transaction. A page on the account host asks the user to sign in. Any other page leaves
      // the title as it is.
      btnSubmit.setVisibility(View.GONE);
      if (URL_PURCHASE_LIST.equals(url)) {
        setTitle(R.string.text_please_choose_transaction);
      } else {
        Uri u = Uri.parse(url);
        if (u != null && AUTHORITY_ACCOUNT.equals(u.getAuthority())) {
          setTitle(R.string.text_please_login);
        }
      }
    }
  }

  private void setTitle(int resId) {
    if (getActivity() != null) {
      getActivity().setTitle(resId);
    }
  }

  /**
   * The injected script takes the first message element whose text, after one span wrapper is
   * stripped, is longer than 15 characters and contains only letters, digits, '-', '_' or '.'.
   * loadUrl with a javascript: URL returns before the script runs, so the screenshot task starts
   * without waiting for the bridge. mTransactionId is only read later, in doSubmitReview after the
   * upload.
   */
  @OnClick(R.id.button)
  protected void onBtnClicked() {
    // Pull the transaction id out of the payment widget iframe and hand it to HtmlViewer
    webView.loadUrl(
            "javascript: " +
                    "var id = '';" +
                    "var iframe = document.getElementById('standalone-container-main-widgetIframe');"+
                    "var list = iframe.contentDocument.getElementsByClassName('b3id-info-message-html');" +
                    "for (var i = 0; i < list.length; i++) {" +
                    "var res = list[i].innerHTML;" +
                    "res = res.replace(/<span[^>]*>/, \"\");" +
                    "res = res.replace(\"</span>\", \"\");" +
                    "var test = /^[0-9A-Za-z-_.]+$/.test(res);" +
                    "if (res.length > 15 && res.indexOf('<') == -1 && test ) { id = res; break; }" +
                    "}" +
                    "window.HtmlViewer.assignTransactionId(id);"
    );

    new SaveImageTask().execute();
  }

  class MyJavaScriptInterface {
    /**
     * Only methods with this annotation can be called from page JavaScript. The call arrives on a
     * WebView background thread.
     */
    @JavascriptInterface
    public void assignTransactionId(String value) {
      mTransactionId = value;
    }
  }

  private class SaveImageTask extends AsyncTask<Void, Void, String> {
    /**
     * The dialog is built when the task object is created, using whatever activity is attached at
     * that moment.
     */
    ProgressDialog pd = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
    Bitmap bitmap;

    @Override
    protected void onPreExecute() {
      // The drawing cache must be read on the UI thread, so the capture happens here and the
      // background step only writes the bitmap to a file. A failure to show the dialog is only
      // logged and does not stop the capture.
      webView.scrollTo(100, 0);
      pd.setMessage("Loading");
      pd.setCancelable(true);
      pd.setIndeterminate(true);
      try {
        pd.show();
      } catch (Exception e) {
        e.printStackTrace();
      }
      webView.buildDrawingCache();
      bitmap = webView.getDrawingCache();
    }

    @Override
    protected String doInBackground(Void... voids) {
      // CommonUtils.saveImage returns a file path, which uploadImage turns straight into a File.
      return CommonUtils.saveImage(bitmap, getActivity());
    }

    @Override
    protected void onPostExecute(String path) {
      try {
        if (pd.isShowing()) {
          pd.dismiss();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (webView == null) {
        return;
      }
      // The cache is released only after the file is written, because the bitmap from
      // getDrawingCache is what doInBackground saved.
      webView.destroyDrawingCache();
      uploadImage(path);
    }
  }

  private void uploadImage(String path) {
    File file = new File(path);
    final MaterialDialog pd = new MaterialDialog.Builder(getActivity())
            .content(R.string.text_action_uploading)
            .progress(true, 0)
            .progressIndeterminateStyle(true)
            .canceledOnTouchOutside(false)
            .build();

    RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), file);

    // In RxJava 1 the first subscribeOn, io, decides where the network call runs. The later
    // subscribeOn to the main thread makes doOnSubscribe show the dialog on the UI thread.
    // observeOn delivers the result callbacks on the main thread.
    final Subscription s = RetrofitManager.getAuctionService()
            .uploadImage(PrefsHelper.getAccessToken(getActivity()), reqFile)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe(new Action0() {
              @Override
              public void call() {
                pd.show();
              }
            })
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<UploadResult>() {
              @Override
              public void onCompleted() {

              }

              @Override
              public void onError(Throwable e) {
                pd.dismiss();
                CommonUtils.showToast(e.getMessage(), getActivity());
              }

              @Override
              public void onNext(UploadResult result) {
                pd.dismiss();
                // A status of 1 counts as success and passes the returned link on to the review
                // submission. Any other status shows the server's reason.
                if (result.getStatus() == 1) {
                  onImageUploaded(result.link);
                } else {
                  CommonUtils.showToast(result.getReason(), getActivity());
                }
              }
            });

    pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        // Cancelling the dialog, for example with the back key since touches outside are ignored,
        // unsubscribes. onNext then never fires, so no review is submitted.
        if (!s.isUnsubscribed()) {
          s.unsubscribe();
        }
        CommonUtils.showToast(R.string.text_canceled, getActivity());
      }
    });
  }

  private void onError(String msg) {
    CommonUtils.showToast(msg, getActivity());
  }

  private void onImageUploaded(String url) {
    doSubmitReview(url);
  }

  private void doSubmitReview(final String url) {
    final MaterialDialog progressDialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
    progressDialog.show();
    // submitReview runs through nanotasks off the UI thread. A null result is reported as a
    // network error, and a status of 1 completes the mission.
    Tasks.executeInBackground(getActivity(), new BackgroundWork<Base>() {
      @Override
      public Base doInBackground() throws Exception {
        return CpaMission.OfferOperation.submitReview(
                PrefsHelper.getAccessToken(getActivity()),
                mOfferNo,
                mTransactionId,
                url);
      }
    }, new Completion<Base>() {
      @Override
      public void onSuccess(Context context, Base result) {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }

        if (result != null) {
          if (result.getStatus() == 1) {
            onSubmitCompleted();
          } else {
            CommonUtils.showToast(result.getReason(), (Activity) context);

          }
        } else {
          CommonUtils.showToast(getString(R.string.msg_error_network_error), (Activity) context);
        }
      }

      @Override
      public void onError(Context context, Exception e) {
        progressDialog.dismiss();
        CommonUtils.showToast(e.getMessage(), (Activity) context);
      }
    });
  }

  private void onSubmitCompleted() {
    // The event is posted before finishing so subscribers learn about the completion even though
    // this screen closes.
    EventBus.getDefault().post(new CpaMissionComplete());

    if (getActivity() != null) {
      getActivity().finish();
    }
  }

}
