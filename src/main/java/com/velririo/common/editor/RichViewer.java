/*
 * Read-only renderer that turns markup into a vertical stack of views: setText splits the string
 * into img and a tags and the text runs between them, clears the layout and hands the pieces to
 * splitIntoViews. Tags become image views or link previews built from their quoted attributes, and
 * text runs go to the pure text handler if one is set, otherwise to defaultHandlePureText.
 * Subclasses change the result through isEditMode, splitIntoViews and defaultHandlePureText, and
 * every child is added through addRichView with the layout params that the rich view supplies.
 */
package com.velririo.common.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.velririo.clickmoney.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichViewer extends LinearLayout {

    /**
     * Matches lazily from "<img" or "<a" to the nearest "/>" or "</a>"; DOTALL lets a tag span
     * lines.
     */
    private static final String TAG_REGEX = "<(?:img|a).+?(?:/>|</a>)";
    private static final Pattern TAG_PATTERN = Pattern.compile(TAG_REGEX, Pattern.DOTALL);

    /**
     * Color and margin read from attributes and applied to every view this class builds.
     */
    protected int mTextColor;
    protected int mTextMargin;
    private RichViewContract.ViewHandler mPureTextHandler;

    public RichViewer(Context context) {
        super(context);
        init(null);
    }

    public RichViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RichViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public RichViewer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    protected boolean isEditMode() {
        return false;
    }

    public void addRichView(RichViewContract.RichView richView) {
        addRichView(richView, getChildCount());
    }

    public void addRichView(RichViewContract.RichView richView, int index) {
        // The view supplies its own layout params, so its margins come from the setMargin value.
        addView(richView.getView(), index, richView.getRichLayoutParams());
    }

    public void insertRichView(RichViewContract.RichView newView, View prevView) {
        // When prevView is not a child, indexOfChild gives -1 and the view goes to index 0.
        addRichView(newView, indexOfChild(prevView) + 1);
    }

    private void init(AttributeSet attrs) {

        // Color is styleable index 0, defaulting to text_dark, and margin is index 1, defaulting
        // to 0; null attrs yields the defaults.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RichViewer);
        mTextMargin = a.getDimensionPixelSize(1, 0);
        mTextColor = a.getColor(0, ContextCompat.getColor(getContext(), R.color.text_dark));
        a.recycle();

        setOrientation(LinearLayout.VERTICAL);
    }

    public void setText(CharSequence text) {
        // Each match is a run of text whose '<' start no img or a tag, or an img or a tag up to
        // the nearest "/>" or "</a>".
        // For example "hi<img src='x'/>bye" gives "hi", "<img src='x'/>" and "bye".
        Matcher matcher = Pattern.compile("((?:[^<]|(?!" + TAG_REGEX + ")<)+|" + TAG_REGEX + ")", Pattern.DOTALL | Pattern.MULTILINE).matcher(text);
        ArrayList<String> viewStrings = new ArrayList<>();

        while (matcher.find()) {
            viewStrings.add(matcher.group());
        }

        // Clearing happens after matching, and a subclass's removeAllViews override runs here.
        removeAllViews();

        splitIntoViews(viewStrings);
    }

    protected void splitIntoViews(List<String> viewStrings) {
        for (String str : viewStrings) {
            if (TAG_PATTERN.matcher(str).matches()) {
                handleTags(str);
            } else {
                handlePureText(str);
            }
        }
    }

    private void handleTags(String html) {
        // The tag name is the text before the first space without "<", so "<img src='x'/>" gives
        // "img"; only "img" and "a" produce a view.
        String tag = html.split(" ", 2)[0].replace("<", "");
        Map<String, String> vars = new HashMap<>();
        // Collects name="value" or name='value' pairs; a repeated name keeps the last value, and
        // src='x' maps src to x.
        Matcher varsMatcher = Pattern.compile("([a-z0-9-]+)=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE).matcher(html);
        while (varsMatcher.find()) {
            vars.put(varsMatcher.group(1), varsMatcher.group(2));
        }

        if (tag.equals("img")) {
            handleImageTag(vars);
        } else if (tag.equals("a")) {
            handleLinkTag(vars);
        }
    }

    protected void handleImageTag(Map<String, String> vars) {
        RichImageView view = RichImageView.create(getContext(), vars);
        view.setMargin(mTextMargin);
        addRichView(view);
    }

    protected void handleLinkTag(Map<String, String> vars) {
        RichLinkPreview view = RichLinkPreview.create(getContext(), vars);
        view.setEditMode(isEditMode());
        view.setMargin(mTextMargin);
        addRichView(view);
    }

    public void setPureTextHandler(RichViewContract.ViewHandler handler) {
        mPureTextHandler = handler;
    }

    private void handlePureText(CharSequence pureText) {
        RichViewContract.RichTextView view;
        if (mPureTextHandler != null) {
            view = mPureTextHandler.handleView(pureText);
        } else {
            view = defaultHandlePureText(pureText);
        }
        // Margin and color are applied after either path, overriding any set by the handler.
        view.setMargin(mTextMargin);
        view.setTextColor(mTextColor);
        addRichView(view);
    }

    protected RichViewContract.RichTextView defaultHandlePureText(CharSequence pureText) {
        RichTextView view = RichTextView.create(getContext());
        view.setText(pureText);
        return view;
    }

}
