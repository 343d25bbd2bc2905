/*
 * Shows one image block in the rich editor and, for a picked local picture, uploads it so the
 * block can be saved as a link. create builds a block from parsed src, width and height attributes
 * and loads the remote image. loadLocalImage loads a local file through Picasso into this view as
 * a Target, and onBitmapLoaded then compresses and uploads it. Until an upload succeeds mSrcLink
 * stays empty, so isReady is false and both serialised forms are empty strings; onUploadSuccess
 * fills in the link and size, which also fix the view's aspect ratio in onMeasure.
 */
package com.velririo.common.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.ImgUrImage;
import com.velririo.clickmoney.rest.model.response.ImgUrResponse;
import com.velririo.common.PhotoViewFragment;
import com.velririo.common.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RichImageView extends RelativeLayout implements RichViewContract.RichView, Target {
    public interface Callback {
        void onLoaded();
    }
    /**
     * Example: width 800, height 600 and link L give [img size=800x600]L[/img].
     */
    private static final String FORMAT_CONTENT = "[img size=%dx%d]%s[/img]";
    private static final String FORMAT_ESCAPED_CONTENT = "<img src=\"%s\" width=\"%d\" height=\"%d\" />";
    private static final String KEY_SRC = "src";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";

    /**
     * Path of the picked local file; startToUpload compresses this file again on every retry.
     */
    private String localFilePath;

    /**
     * Set either by create from attributes or by onUploadSuccess. An empty link means nothing has
     * been uploaded yet.
     */
    private String mSrcLink;
    private int mSrcWidth;
    private int mSrcHeight;
    private Callback mCallback;
    /**
     * Becomes non-null once onMeasure has sized the view, so the sizing below is worked out only
     * on the first measure pass.
     */
    private LinearLayout.LayoutParams mLayoutParams;
    private int mMarginInPixel = 0;

    @BindView(R.id.image)
    AppCompatImageView imageView;
    @BindView(R.id.vRetry)
    View vRetry;
    @BindView(R.id.progress)
    View progressView;
    @BindView(R.id.greyLayer)
    View vGreyLayer;

    public RichImageView(Context context) {
        super(context);
        init();
    }

    public RichImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RichImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_rich_imageview, this);
        // Binds the annotated child views and the retry button of the layout just inflated; they
        // must be bound before any loading method touches them.
        ButterKnife.bind(this, this);
    }

    @Override
    public CharSequence getContentString() {
        if (!TextUtils.isEmpty(mSrcLink)) {
            return String.format(Locale.getDefault(), FORMAT_CONTENT, mSrcWidth, mSrcHeight, mSrcLink);
        } else {
            return "";
        }
    }

    @Override
    public String getEscapedString() {
        if (!TextUtils.isEmpty(mSrcLink)) {
            // The link goes through unescapeHtml and then escapeHtml before it fills src. Unlike
            // FORMAT_CONTENT, the link comes first here, then width and height.
            return String.format(Locale.getDefault(), FORMAT_ESCAPED_CONTENT,
                    Utils.escapeHtml(Utils.unescapeHtml(mSrcLink)), mSrcWidth, mSrcHeight);
        } else {
            return "";
        }
    }

    public void loadLocalImage(final String localPath, Callback callback) {
        mCallback = callback;
        localFilePath = localPath;
        // Loading waits for the first pre-draw pass, after imageView has been laid out, because
        // doLoadLocalImage resizes to imageView.getWidth(). The listener removes itself, so the
        // load runs only once.
        imageView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        doLoadLocalImage(localPath);
                        // Returning false cancels this one draw pass, whereas the remote case lets
                        // its pass go ahead.
                        return false;
                    }
                });
    }

    private void doLoadLocalImage(String localPath) {
        Picasso.with(getContext())
                .load(new File(localPath))
                .resize(imageView.getWidth(), 0)
                .into(this);
    }

    public static RichImageView create(Context context, Map<String, String> attributes) {
        RichImageView imageView = new RichImageView(context);
        imageView.showProgress(false);

        if (attributes != null) {
            imageView.mSrcLink = attributes.get(KEY_SRC);
            // width and height must come with src as decimal text; a missing or non-numeric value
            // makes Integer.valueOf throw NumberFormatException.
            imageView.mSrcWidth = Integer.valueOf(attributes.get(KEY_WIDTH));
            imageView.mSrcHeight = Integer.valueOf(attributes.get(KEY_HEIGHT));
        }

        // Without a src the block keeps an empty link, stays not ready and loads nothing.
        if (!TextUtils.isEmpty(imageView.mSrcLink)) {
            imageView.loadRemoteImage(imageView.mSrcLink);
        }

        return imageView;
    }

    @Override
    public LinearLayout.LayoutParams getRichLayoutParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(mMarginInPixel, 0, mMarginInPixel, 0);
        return lp;
    }

    @Override
    public boolean isReady() {
        return !TextUtils.isEmpty(mSrcLink);
    }

    @Override
    public void setMargin(int margin) {
        mMarginInPixel = margin;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mLayoutParams == null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Height keeps the source aspect ratio at the offered width, in integer math: 1080
            // wide with an 800x600 source gives 1080*600/800 = 810. With no known width the view
            // falls back to full width and wrapped height.
            int scaledHeight = mSrcWidth > 0 ? width*mSrcHeight/mSrcWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
            mLayoutParams = new LinearLayout.LayoutParams(mSrcWidth > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                    scaledHeight);

            // Unlike getRichLayoutParams, these params also add item_content_padding above and
            // below, and they replace any params the parent set.
            mLayoutParams.setMargins(mMarginInPixel, getResources().getDimensionPixelSize(R.dimen.item_content_padding), mMarginInPixel, getResources().getDimensionPixelSize(R.dimen.item_content_padding));
            setLayoutParams(mLayoutParams);

            // With a known size the image fills the scaled box; otherwise it wraps its content.
            RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mSrcWidth > 0 ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT);

            imageView.setLayoutParams(lp);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    private void loadRemoteImage(final String link) {
        imageView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        doLoadRemoteImage(link);
                        return true;
                    }
                });
        // Tapping a remote image starts the activity from PhotoViewFragment.getLaunchIntent for
        // this link.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = PhotoViewFragment.getLaunchIntent(getContext(), link);
                getContext().startActivity((intent));
            }
        });
    }

    private void doLoadRemoteImage(String link) {
        Picasso.with(getContext())
                .load(link)
                .placeholder(R.color.grey_600)
                .resize(imageView.getWidth(), 0)
                .into(imageView);
    }


    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        imageView.setImageBitmap(bitmap);
        if (mCallback != null) {
            mCallback.onLoaded();
        }
        // Each successful local load starts an upload of localFilePath.
        startToUpload();
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        showRetryMessage(true);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // A new load hides any retry prompt left by an earlier failure.
        vRetry.setVisibility(View.GONE);
    }

    @OnClick(R.id.btnRetry)
    protected void onRetryButtonClicked() {
        // With no link yet, retry runs the upload again from localFilePath without reloading the
        // bitmap. Once a link exists, the prompt is only hidden and nothing is reloaded.
        if (TextUtils.isEmpty(mSrcLink)) {
            showProgress(true);
            startToUpload();
        } else {
            showRetryMessage(false);
        }
    }

    private void startToUpload() {
        // Compression and upload run on the io scheduler, and results come back on the main
        // thread, where the views are changed.
        getCompressedFile(new File(localFilePath))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<File, Observable<ImgUrResponse>>() {
                    @Override
                    public Observable<ImgUrResponse> call(File file) {
                        return RetrofitManager.getImgUrService().uploadImage(getMultiPart(file));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgress(true);
                    }
                })
                .subscribe(new Subscriber<ImgUrResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure in either compression or upload ends here and shows the retry
                        // prompt.
                        e.printStackTrace();
                        showRetryMessage(true);
                    }

                    @Override
                    public void onNext(ImgUrResponse imgUrResponse) {
                        // A reply that reports failure also shows the retry prompt, and mSrcLink
                        // stays empty.
                        if (imgUrResponse.isSuccess()) {
                            onUploadSuccess(imgUrResponse.data);
                        } else {
                            showRetryMessage(true);
                        }
                    }
                });
    }

    private Observable<File> getCompressedFile(File originalFile) {
        // Scales the image to at most 1080 wide and 1920 high, writes a JPEG at quality 90 and
        // emits the new file.
        return new Compressor.Builder(getContext())
                .setMaxHeight(1920)
                .setMaxWidth(1080)
                .setQuality(90)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .build()
                .compressToFileAsObservable(originalFile);
    }

    private MultipartBody.Part getMultiPart(File file) {
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image/*"), file);

        // MultipartBody.Part is used to send also the actual filename
        return MultipartBody.Part.createFormData("image", file.getName(), requestFile);
    }

    private void showRetryMessage(boolean show) {
        // The grey layer and the retry prompt toggle together, and the spinner is always hidden.
        vGreyLayer.setVisibility(show ? VISIBLE : GONE);
        vRetry.setVisibility(show ? VISIBLE : GONE);
        progressView.setVisibility(GONE);
    }

    private void showProgress(boolean show) {
        // The retry prompt is always hidden, and the grey layer and spinner toggle together.
        vRetry.setVisibility(GONE);
        vGreyLayer.setVisibility(show ? VISIBLE : GONE);
        progressView.setVisibility(show ? VISIBLE : GONE);
    }

    private void onUploadSuccess(ImgUrImage data) {
        showProgress(false);
        // The link comes from getProxyLink and the size from the reply. From here on isReady is
        // true and both serialised forms have content.
        mSrcLink = data.getProxyLink();
        mSrcHeight = data.height;
        mSrcWidth = data.width;
    }
}
