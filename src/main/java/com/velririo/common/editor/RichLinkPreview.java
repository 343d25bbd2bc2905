/*
 * Displays a link as a card with icon, title and description, and writes it back out as a [url]
 * tag or an HTML anchor. create fills the card from parsed attributes and makes it open the link
 * when tapped. loadUrl instead asks the forum service for a preview and fills the card from the
 * reply, falling back to the url and its host. mUrl and mImageUrl hold the link and icon address,
 * while title and description are read back from the text views, so both serialised forms write
 * whatever the card currently shows.
 */
package com.velririo.common.editor;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.response.LinkPreviewResponse;
import com.velririo.common.Utils;
import com.velririo.common.transform.RoundedFreeTransformation;
import com.squareup.picasso.Picasso;

import java.util.Locale;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class RichLinkPreview extends RelativeLayout implements RichViewContract.RichView {

    /**
     * These keys are the same names that FORMAT_ESCAPED_CONTENT writes as attributes.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "href";
    private static final String KEY_DESCRIPTION = "data-context";
    private static final String KEY_IMG_URL = "data-image";

    /**
     * Arguments go title, image, description, url: T, I, D and U give [url title="T" img="I"
     * context="D"]U[/url].
     */
    private static final String FORMAT_CONTENT = "[url title=\"%s\" img=\"%s\" context=\"%s\"]%s[/url]";
    private static final String FORMAT_ESCAPED_CONTENT = "<a href=\"%s\" title=\"%s\" data-context=\"%s\" data-image=\"%s\">%s</a>";

    private int mMarginInPixel = 0;

    @BindView(android.R.id.icon)
    ImageView iconView;
    @BindView(android.R.id.text1)
    TextView tvTitle;
    @BindView(android.R.id.text2)
    TextView tvDescription;
    @BindView(R.id.arrow)
    View arrowView;

    /**
     * Stay empty until create or loadUrl sets them, so a card created without attributes
     * serialises with an empty url and image.
     */
    private String mUrl = "";
    private String mImageUrl = "";

    public static RichLinkPreview create(Context context, Map<String, String> attributes) {
        RichLinkPreview result = new RichLinkPreview(context);

        if (attributes != null) {
            result.setupViews(attributes.get(KEY_TITLE), attributes.get(KEY_DESCRIPTION), attributes.get(KEY_URL));
            result.mUrl = attributes.get(KEY_URL);
            // Only create wires the tap listener, so cards filled by loadUrl do not open the link.
            result.setupClickListener(attributes.get(KEY_URL));
            result.setImageIcon(attributes.get(KEY_IMG_URL));
            // Shows the arrow and keeps the listener set just above, since only setEditMode(true)
            // removes it.
            result.setEditMode(false);
        }

        return result;
    }

    public RichLinkPreview(Context context) {
        super(context);
        init();
    }

    public RichLinkPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RichLinkPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_rich_linkpreview, this);
        ButterKnife.bind(this, this);
    }

    @Override
    public CharSequence getContentString() {
        // Title and description are taken as shown, so a fallback such as the host name is saved
        // as the description.
        return String.format(Locale.getDefault(), FORMAT_CONTENT, tvTitle.getText().toString(), mImageUrl, tvDescription.getText().toString(), mUrl);
    }

    @Override
    public String getEscapedString() {
        String url = escapeAttribute(mUrl);
        // url fills both href and the link text. Title and description are escaped directly, while
        // the two urls go through escapeAttribute.
        return String.format(Locale.getDefault(), FORMAT_ESCAPED_CONTENT, url,
                Utils.escapeHtml(tvTitle.getText().toString()),
                Utils.escapeHtml(tvDescription.getText().toString()),
                escapeAttribute(mImageUrl), url);
    }

    private static String escapeAttribute(String value) {
        // Runs unescapeHtml before escapeHtml. A null passes through, and String.format then
        // writes it as the text null.
        return value == null ? null : Utils.escapeHtml(Utils.unescapeHtml(value));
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
        lp.setMargins(mMarginInPixel, 0, mMarginInPixel, 0);
        return lp;
    }

    @Override
    public void setMargin(int margin) {
        mMarginInPixel = margin;
    }

    public void loadUrl(final String url) {
        mUrl = url;
        // mUrl is set before the request and is not replaced by the url in the reply. The reply is
        // handled on the main thread, where the text views are set.
        RetrofitManager.getForumService().getLinkPreview(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Set starting texts
                        try {
                            // Shows the authority as a provisional title; if parsing throws, the
                            // raw url is shown instead.
                            tvTitle.setText(Uri.parse(url).getAuthority());
                        } catch (RuntimeException e) {
                            tvTitle.setText(url);
                        }
                    }
                })
                .subscribe(new Subscriber<LinkPreviewResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request changes only the description, to the host, and the
                        // provisional title stays.
                        try {
                            String domain = Uri.parse(url).getAuthority();
                            tvDescription.setText(domain);
                        } catch (RuntimeException e1) {
                            tvDescription.setText(url);
                        }
                    }

                    @Override
                    public void onNext(LinkPreviewResponse linkPreviewResponse) {
                        if (linkPreviewResponse.success()) {
                            // The icon is set first. The reply's url only serves as a fallback
                            // title or host inside setupViews.
                            setImageIcon(linkPreviewResponse.image);
                            setupViews(linkPreviewResponse.title, linkPreviewResponse.context, linkPreviewResponse.url);
                        } else {
                            try {
                                String domain = Uri.parse(url).getAuthority();
                                tvDescription.setText(domain);
                            } catch (RuntimeException e1) {
                                tvDescription.setText(url);
                            }
                            // An unsuccessful reply shows the raw url as the title and its host as
                            // the description.
                            tvTitle.setText(url);
                        }
                    }
                });

    }

    private void setImageIcon(String link) {
        // An empty link leaves the current icon and mImageUrl unchanged.
        if (!TextUtils.isEmpty(link)) {
            Picasso.with(getContext())
                    .load(link)
                    .error(R.drawable.ic_link)
                    .centerCrop()
                    .fit()
                    .transform(new RoundedFreeTransformation(Utils.convertDpToPx(getContext(), 5), RoundedFreeTransformation.Corners.LEFT))
                    .into(iconView);
            // Recorded as soon as the request is made, so the address is saved even if the image
            // fails to load; on failure ic_link is shown.
            mImageUrl = link;
        }
    }

    private void setupClickListener(final String url) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.forumPrimary));
                builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back_black_24dp));

                builder.enableUrlBarHiding();
                CustomTabsIntent customTabsIntent = builder.build();
                // The url is unescaped before parsing. The Custom Tab uses the forum colour and a
                // back-arrow close icon, and hides its URL bar on scroll.
                customTabsIntent.launchUrl(getContext(), Uri.parse(Utils.unescapeHtml(url)));
            }
        });
    }

    public void setEditMode(boolean editMode) {
        arrowView.setVisibility(editMode ? GONE : VISIBLE);
        // Leaving edit mode shows the arrow but does not restore a listener that was removed
        // earlier.
        if (editMode) {
            setOnClickListener(null);
        }
    }

    private void setupViews(String title, String description, String url) {
        // An empty title falls back to the url. An empty description falls back to the url's host,
        // or to the url itself if parsing throws.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(Utils.unescapeHtml(title));
        } else {
            tvTitle.setText(url);
        }

        if (!TextUtils.isEmpty(description)) {
            tvDescription.setText(Utils.unescapeHtml(description));
        } else {
            try {
                String domain = Uri.parse(url).getAuthority();
                tvDescription.setText(domain);
            } catch (RuntimeException e) {
                tvDescription.setText(url);
            }

        }
    }
}
