/*
 * Editable rich content: a vertical stack of edit texts, image views and link previews that
 * RichViewer builds from markup, where every edit text comes from createEditText so it gets the
 * shared focus and key listeners and a bridge into the two public subjects. mCurrentFocusEdit
 * holds the edit text that insertImage and link parsing work on, and it changes on focus and
 * whenever these methods add an edit text. Backspace at the start of an edit text merges it into,
 * or deletes, the view above it. Enter turns URLs before the caret into link previews. getText,
 * getEscapedText and getPureText read the stack back by casting each child to a rich view and
 * asking for its string.
 */
package com.velririo.common.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ScrollView;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewAfterTextChangeEvent;
import com.velririo.clickmoney.R;
import com.velririo.common.Utils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class RichTextEditor extends RichViewer {

    private static Pattern URL_PATTERN = Pattern.compile(
            "https?://[\\w]+\\.[\\w]+[\\w_&=?%$();:./\\[\\]\\-]+", Pattern.DOTALL | Pattern.MULTILINE);

    private View.OnFocusChangeListener mFocusListener;
    private View.OnKeyListener mOnKeyListener;

    private ScrollView mParentScrollView;
    /**
     * Target of insertImage, link parsing and the image-load scroll; updated by focus changes and
     * by every method here that adds or merges an edit text.
     */
    private EditText mCurrentFocusEdit;

    private EditText mFirstEditText;
    private String mTextHint;
    /**
     * The first edit text created after construction or removeAllViews gets the hint and becomes
     * mFirstEditText, the one enableFirstTextHint later toggles.
     */
    private boolean firstEditTextAdded = false;

    /**
     * Relays each after-text-change event of every edit text made by createEditText, delivered on
     * the main thread by bridgeTextWatcher.
     */
    public PublishSubject<TextViewAfterTextChangeEvent> mTextWatcherSubject = PublishSubject.create();
    /**
     * Emits on every text change and on every child added or removed, so one subscription learns
     * that the content changed.
     */
    public PublishSubject<Void> mContentChangeSubject = PublishSubject.create();

    public RichTextEditor(Context context) {
        super(context);
        init(null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RichTextEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public RichTextEditor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    @Override
    protected boolean isEditMode() {
        // Link tags parsed by RichViewer are therefore created in edit mode.
        return true;
    }

    @Override
    protected RichViewContract.RichTextView defaultHandlePureText(CharSequence pureText) {
        RichEditText view = createEditText();
        view.setText(Utils.unescapeHtml(pureText.toString()));
        mCurrentFocusEdit = view;
        view.setSelection(view.length());
        return view;
    }

    @Override
    protected void splitIntoViews(List<String> viewStrings) {
        super.splitIntoViews(viewStrings);

        // Keeps an edit text at the bottom so there is somewhere to type after a trailing image or
        // link; with no children getChildAt(-1) is null, so an empty edit text is added.
        if (!(getChildAt(getChildCount() - 1) instanceof RichEditText)) {
            RichEditText view = createEditText();
            mCurrentFocusEdit = view;
            addRichView(view);
        }
    }

    public void setParentScrollView(ScrollView scrollView) {
        mParentScrollView = scrollView;
    }

    /**
     * Runs after RichViewer's own init from the super constructor, so margin and color are already
     * read; the hint comes from styleable index 0.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RichTextEditor);
            mTextHint = a.getString(0);
            a.recycle();
        }

        mFocusListener = new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mCurrentFocusEdit = (EditText) v;
                }
            }
        };

        mOnKeyListener = new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down of DEL and ENTER is handled; returning true consumes the key so
                // the edit text skips its own delete or newline, and false keeps the default
                // behaviour.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    if (v instanceof RichEditText) {
                        RichEditText et = (RichEditText) v;
                        return handleBackPressed(et);
                    }
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (v instanceof RichEditText) {
                        RichEditText et = (RichEditText) v;
                        return handleEnterPressed(et);
                    }
                }
                return false;
            }
        };

        // Added before the hierarchy listener is installed, so this first edit text emits nothing
        // on mContentChangeSubject.
        addFirstEditText();

        // Every add or remove emits a content change and shows the first hint only while one child
        // remains.
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {

            @Override
            public void onChildViewRemoved(View parent, View child) {
                mContentChangeSubject.onNext(null);
                enableFirstTextHint(getChildCount() == 1);
            }

            @Override
            public void onChildViewAdded(View parent, View child) {
                mContentChangeSubject.onNext(null);
                enableFirstTextHint(getChildCount() == 1);
            }
        });

    }

    /**
     * Every edit text in the editor must come from here to get the listeners, the margin and the
     * text-change bridge.
     */
    private RichEditText createEditText() {
        RichEditText editText = RichEditText.create(getContext());

        editText.setMargin(mTextMargin);

        if (!firstEditTextAdded) {
            if (!TextUtils.isEmpty(mTextHint)) {
                editText.setHint(mTextHint);
            } else {
                editText.setHint(R.string.hint_enter_article);
            }
            firstEditTextAdded = true;
            mFirstEditText = editText;
        }
        editText.setOnFocusChangeListener(mFocusListener);
        editText.setOnKeyListener(mOnKeyListener);

        // Each edit text gets its own subscription feeding both subjects.
        bridgeTextWatcher(editText);

        return editText;
    }

    private void bridgeTextWatcher(EditText editText) {
        RxTextView
                .afterTextChangeEvents(editText)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TextViewAfterTextChangeEvent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TextViewAfterTextChangeEvent event) {
                        mTextWatcherSubject.onNext(event);
                        mContentChangeSubject.onNext(null);
                    }
                });
    }

    public Observable<TextViewAfterTextChangeEvent> afterTextChangeEvents() {
        return mTextWatcherSubject;
    }

    public Observable<Void> contentChanged() {
        return mContentChangeSubject;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Lets the next edit text created, for example by setText, become the new first edit text
        // and take the hint.
        firstEditTextAdded = false;
    }

    private void addFirstEditText() {
        RichEditText editText = createEditText();
        mCurrentFocusEdit = editText;
        addRichView(editText);
    }

    public void setHint(String hint) {
        mTextHint = hint;
        // The hint is applied to the first editText while it is the only child. The stored value
        // is what enableFirstTextHint reuses later.
        enableFirstTextHint(getChildCount() == 1);
    }

    /**
     * When backspace is pressed at the start of an editText, merges its text
     * into the previous editText, or removes the previous view if it is not
     * an editText.
     */
    private boolean handleBackPressed(RichEditText richEditText) {
        // Acts only with the caret at 0 and no selection; for the first child getChildAt(-1) is
        // null, so nothing changes but the key is still consumed.
        if (richEditText.getSelectionStart() == 0 && richEditText.getSelectionEnd() == 0) {
            View preChildView = getChildAt(indexOfChild(richEditText) - 1);
            if (preChildView != null) {
                if (preChildView instanceof RichEditText) {
                    final String richText = richEditText.getText().toString();
                    EditText preEditText = (EditText) preChildView;

                    final String preText = preEditText.getText().toString();

                    removeView(richEditText); // remove the current editText.

                    // Example: previous "abc" and current "de" give "abcde" with the caret at 3,
                    // the join point.
                    preEditText.setText(TextUtils.concat(preText, richText));
                    preEditText.setSelection(preText.length(), preText.length());
                    preEditText.requestFocus();
                    mCurrentFocusEdit = preEditText;
                } else {
                    // An image or link preview above is deleted outright while the current edit
                    // text and its caret stay.
                    removeView(preChildView); // delete the previous view directly.
                }
            }
            return true;
        }
        return false;
    }

    private boolean handleEnterPressed(RichEditText et) {
        // The Enter key is consumed only when a link was found before the caret.
        return parseLinkToLinkPreview(et);
    }

    /**
     * Parse url in editor to link preview.
     *
     * @param richEditText rich edit text which contains links.
     */
    private boolean parseLinkToLinkPreview(final RichEditText richEditText) {
        // Walks every URL before the caret, putting each one into a link preview and spreading the
        // text between URLs over edit texts around those previews.
        String content = richEditText.getText().toString();
        int position = richEditText.getSelectionStart();

        // Only text before the caret is scanned; endContent is appended back to the last edit text
        // at the end.
        String sourceContent = content.substring(0, position);
        String endContent = content.substring(position, content.length());

        Matcher matcher = URL_PATTERN.matcher(sourceContent);

        mCurrentFocusEdit = richEditText;

        // With no URL, false is returned and Enter inserts its newline normally; reset rescans
        // from the start after this test.
        if (matcher.find()) {
            int currentStart = 0;

            matcher.reset();
            while (matcher.find()) {
                // Recomputed for every match because mCurrentFocusEdit moves to a new edit text in
                // the non-empty branch.
                int index = indexOfChild(mCurrentFocusEdit);
                String section = sourceContent.substring(currentStart, matcher.start());

                // Drops one newline at each end of the text between the previous URL and this one.
                if (!TextUtils.isEmpty(section)) {
                    if (section.endsWith("\n")) {
                        section = section.substring(0, section.length() - 1);
                    }
                    if (section.startsWith("\n")) {
                        section = section.substring(1, section.length());
                    }
                }

                currentStart = matcher.end();
                // An empty section means the URL opens the text or follows the previous one,
                // ignoring one newline; the preview goes above the current edit text, which keeps
                // the text after the URL, since sourceContent is a prefix of content and offsets
                // agree.
                if (TextUtils.isEmpty(section)) {
                    RichLinkPreview linkView = new RichLinkPreview(getContext());
                    linkView.setMargin(mTextMargin);
                    linkView.setEditMode(true);
                    linkView.loadUrl(matcher.group());

                    addRichView(linkView, index);
                    mCurrentFocusEdit.setText(content.subSequence(currentStart, content.length()));
                } else {
                    // Text before the URL stays here, the preview goes below it, and a new empty
                    // edit text below that becomes current for the next match.
                    mCurrentFocusEdit.setText(section);

                    RichLinkPreview linkView = new RichLinkPreview(getContext());
                    linkView.setMargin(mTextMargin);
                    linkView.setEditMode(true);
                    linkView.loadUrl(matcher.group());

                    addRichView(linkView, index + 1);

                    RichEditText newView = createEditText();
                    addRichView(newView, index + 2);
                    mCurrentFocusEdit = newView;
                }
            }

            mCurrentFocusEdit.requestFocus();

            String lastSection = sourceContent.substring(currentStart, sourceContent.length());
            if (lastSection.startsWith("\n")) {
                // remove "\n"
                lastSection = lastSection.substring(1, lastSection.length());
            }

            if (!TextUtils.isEmpty(lastSection)) {
                // add "\n"
                lastSection = lastSection + "\n";
            }

            lastSection += endContent;

            // When both parts are empty, the text set in the loop is kept.
            if (!TextUtils.isEmpty(lastSection)) {
                mCurrentFocusEdit.setText(lastSection);
                mCurrentFocusEdit.setSelection(lastSection.length() - endContent.length());
            }

            return true;
        }

        return false;
    }

    public void insertImage(String imagePath) {
        String richEditTextContent = mCurrentFocusEdit.getText().toString();
        int position = mCurrentFocusEdit.getSelectionStart();

        // Text before the caret, trimmed, stays above the image.
        String prevText = richEditTextContent.substring(0, position).trim();

        int index = indexOfChild(mCurrentFocusEdit);

        // The load callback scrolls to whatever mCurrentFocusEdit is when the posted runnable
        // runs, and does nothing without a parent scroll view.
        RichImageView imageViewWithProgress = new RichImageView(getContext());
        imageViewWithProgress.setMargin(mTextMargin);
        imageViewWithProgress.loadLocalImage(imagePath, new RichImageView.Callback() {

            @Override
            public void onLoaded() {
                if (mParentScrollView == null) {
                    return;
                }
                mParentScrollView.post(new Runnable() {

                    @Override
                    public void run() {

                        scrollToView(mCurrentFocusEdit);
                    }
                });
            }
        });

        // When only 1 editText exists and nothing precedes the cursor.
        if (getChildCount() == 1 && (richEditTextContent.length() == 0 || prevText.length() == 0)) {
            // The image goes above the sole edit text, which keeps all its text.
            addRichView(imageViewWithProgress, index);
            mCurrentFocusEdit.requestFocus();
        } else {
            // Example: "abc|def" with more than one child becomes "abc", then a new edit text
            // "def", with the image placed between them.
            mCurrentFocusEdit.setText(prevText);

            String nextText = richEditTextContent.substring(position).trim();
            // Check if the image is inserted in the end.
            if (getChildCount() - 1 == index || nextText.length() > 0 || nextViewIsImage(index)) {
                RichEditText nextEt = createEditText();
                nextEt.setText(nextText);
                insertRichView(nextEt, mCurrentFocusEdit);
                mCurrentFocusEdit = nextEt;
                nextEt.requestFocus();
            } else {
                // edit text move to the last position.
                mCurrentFocusEdit.setSelection(mCurrentFocusEdit.length());
            }

            // Inserting at index + 1 puts the image between the current edit text and any new one,
            // which moves to index + 2.
            addRichView(imageViewWithProgress, index + 1);
        }
    }

    /**
     * Shows the first editText's hint only while the editor contains a
     * single view; otherwise the hint is cleared.
     */
    private void enableFirstTextHint(boolean enable) {
        if (mFirstEditText != null) {
            if (enable) {
                if (!TextUtils.isEmpty(mTextHint)) {
                    mFirstEditText.setHint(mTextHint);
                } else {
                    mFirstEditText.setHint(R.string.hint_enter_article);
                }
            } else {
                mFirstEditText.setHint(null);
            }
        }
    }

    private boolean nextViewIsImage(int index) {
        int count = getChildCount();
        // Bounds check, since getChildAt past the end is not an image.
        if (count > (index + 1)) {
            View view = getChildAt(index + 1);
            if (view instanceof RichImageView) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scrolls the parent scroll view to the given view.
     */
    public void scrollToView(final View view) {
        // Does nothing until setParentScrollView has been called.
        if (mParentScrollView != null) {
            Point p = new Point();
            ViewParent parent = view.getParent();
            getDeepChildOffset(mParentScrollView, parent, view, p);
            mParentScrollView.smoothScrollTo(0, p.y);
        }
    }

    /**
     * Get deep child offset. This method would calculate the offset of the
     * child item relative to the parent item.
     */
    private void getDeepChildOffset(final ViewGroup mainParent, final ViewParent parent, final View child,
                                    final Point accumulatedOffset) {
        // Sums left and top offsets from the view upward; the scroll view must be an ancestor, as
        // the recursion stops only on reaching it.
        ViewGroup tmpParent = (ViewGroup) parent;
        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();
        if (tmpParent.equals(mainParent)) {
            return;
        }
        getDeepChildOffset(mainParent, tmpParent.getParent(), tmpParent, accumulatedOffset);
    }

    public Editable getText() {
        // Every child must implement RichViewContract.RichView, or the cast fails.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            RichViewContract.RichView item = (RichViewContract.RichView) getChildAt(index);
            ssb.append(item.getContentString());
        }
        return ssb;
    }

    public Editable getEscapedText() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            RichViewContract.RichView item = (RichViewContract.RichView) getChildAt(index);
            ssb.append(item.getEscapedString());
        }
        return ssb;
    }

    /**
     * True only when every child reports ready; with no children it is true.
     */
    public boolean isContentReady() {
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            RichViewContract.RichView item = (RichViewContract.RichView) getChildAt(index);
            if (!item.isReady()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only edit text content is joined; images and link previews add nothing.
     */
    public Editable getPureText() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            RichViewContract.RichView item = (RichViewContract.RichView) getChildAt(index);
            if (item instanceof RichEditText) {
                ssb.append(item.getContentString());
            }
        }
        return ssb;
    }

    public boolean includingImages() {
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            if (getChildAt(index) instanceof RichImageView) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            // Empty when there are no children, or when every child is an editText with no text.
            View child = getChildAt(index);
            if (!(child instanceof RichEditText) || ((RichEditText) child).getText().length() > 0) {
                return false;
            }
        }

        return true;
    }

}
