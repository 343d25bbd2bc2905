/*
 * Hosts the forum post editor, either for a new article or for editing an existing one, and passes
 * all data work to a ForumComposeContract.Presenter that calls back through the View methods
 * below. Launch intents carry the preset board, the article being edited and any reposted article
 * as JSON. setupViews fills the title, body and repost card from those values or from the cached
 * draft, then attaches three groups of text watchers: a debounced draft saver, a confirm-on-exit
 * flag updater and a span stripper. The board picker is a lazily built ListPopupWindow whose
 * adapter shows a single progress row until the presenter delivers the board list.
 */
package com.velririo.clickmoney.screen.forum.compose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewAfterTextChangeEvent;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.model.Article;
import com.velririo.clickmoney.rest.model.ForumBoard;
import com.velririo.clickmoney.rest.model.ForumUser;
import com.velririo.clickmoney.screen.forum.ForumManager;
import com.velririo.clickmoney.screen.forum.NicknameAdapter;
import com.velririo.clickmoney.screen.forum.detail.ForumDetailFragment;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.BaseFragment;
import com.velririo.common.Utils;
import com.velririo.common.editor.RichTextEditor;
import com.velririo.common.imagepicker.ImagePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Both onCreate and setupViews cast the host activity to ForumComposeActivity, so this fragment
 * can only live inside that activity.
 */
public class ForumComposeFragment extends BaseFragment implements ForumComposeContract.View{

    @BindView(R.id.btn_board) Button btnBoard;
    @BindView(R.id.richEditor) RichTextEditor mRichEditor;
    @BindView(R.id.edit_article_title) EditText editArticleTitle;
    @BindView(R.id.stub_repost_article) ViewStub stubRePostArticle;
    @BindView(R.id.scrollView) ScrollView scrollView;
    @BindView(R.id.name) TextView tvName;
    @BindView(R.id.ic_gender) ImageView icGender;
    @BindView(R.id.crown) View vCrown;
    @BindView(R.id.date) TextView tvDate;

    /**
     * Argument keys shared by the launch-intent builders and the getArguments() reads below.
     */
    private final static String KEY_TIMESTAMP = "article_timestamp";
    private final static String KEY_ARTICLE_TITLE = "article_title";
    private final static String KEY_ARTICLE_CONTENT = "article_content";
    private final static String KEY_ARTICLE_ID = "article_id";
    private final static String KEY_EDIT_MODE = "edit_mode";
    private final static String KEY_REPOST_ARTICLE_JSON = "repost_article_json";
    private final static String KEY_USE_NICKNAME = "key_use_nickname";
    private final static String KEY_PRESET_BOARD = "preset_board";
    private static final int REQUEST_CODE_PICK_IMAGE = 100;

    private ForumComposeContract.Presenter mPresenter;
    private PopupAdapter mPopupAdapter;
    private ListPopupWindow mBoardsPopup, mNicknamePopup;
    private boolean isInEditMode = false;

    /**
     * Watchers that live until onDestroy; the draft-saving ones are kept in the separate list
     * below so they can be stopped on their own.
     */
    List<Subscription> mSubscriptions = new ArrayList<>();
    List<Subscription> mCacheArticleSubscription = new ArrayList<>();
    /**
     * Reposted article JSON taken from the arguments or, failing that, from the cached draft; null
     * or empty means there is no repost.
     */
    private String replyArticleJson;

    /**
     * A null board adds no preset extra, and a board whose id is "all" is later ignored in
     * onActivityCreated, so in both cases the user must pick a board from the popup.
     */
    public static Intent getLaunchIntent(Context context, ForumBoard board, String repostArticleJson){
        Intent intent = new Intent(context, ForumComposeActivity.class);
        intent.putExtra("key_fragment_name", ForumComposeFragment.class.getName());
        intent.putExtra("key_title_res_id", R.string.title_forum_compose);
        intent.putExtra("key_enable_swipe_back", false);
        if (board != null){
            intent.putExtra(KEY_PRESET_BOARD, board);
        }
        intent.putExtra(KEY_REPOST_ARTICLE_JSON, repostArticleJson);
        return intent;
    }

    /**
     * Reuses the new-post intent, then overrides the title resource and adds the article fields.
     * The timestamp is multiplied by 1000 because setupViews reads it as epoch milliseconds for a
     * Date, e.g. 1700000000 becomes 1700000000000.
     */
    public static Intent getEditModeLaunchIntent(Context context, String id, long timestamp, String title, String content, String repostArticleJson, boolean useNickname){
        Intent intent = getLaunchIntent(context, null, null);
        intent.putExtra("key_title_res_id", R.string.text_edit_article);
        intent.putExtra(KEY_ARTICLE_ID, id);
        intent.putExtra(KEY_TIMESTAMP, timestamp * 1000);
        intent.putExtra(KEY_ARTICLE_TITLE, title);
        intent.putExtra(KEY_ARTICLE_CONTENT, content);
        intent.putExtra(KEY_EDIT_MODE, true);
        intent.putExtra(KEY_REPOST_ARTICLE_JSON, repostArticleJson);
        intent.putExtra(KEY_USE_NICKNAME, useNickname);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, before onCreateView, because setupViews and the nickname
        // popup already call into it.
        mPresenter = new ForumComposePresenter(this);
        ((ForumComposeActivity)getActivity()).setPresenter(mPresenter);
        isInEditMode = getArguments().getBoolean(KEY_EDIT_MODE, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum_compose, container, false);
        ButterKnife.bind(this,view);
        setupViews();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked and the send action would not
        // appear.
        setHasOptionsMenu(true);
        if (getActivity() != null) {
            Application application = (Application) getActivity().getApplication();
            Tracker tracker = application.getTracker();
            tracker.setScreenName("發表文章");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // get preset board object.
        ForumBoard presetBoard = getArguments().getParcelable(KEY_PRESET_BOARD);
        // The "all" pseudo-board is not a real target board, so it is not preselected.
        if (presetBoard != null && !presetBoard.id.equals("all")) {
            mPresenter.setCurrentBoard(presetBoard);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops every watcher, including the draft saver, so no debounced save runs after the
        // fragment is gone.
        unsubscribeSubscriptions();
    }

    /**
     * Checks isUnsubscribed first so subscriptions that already ended are left alone.
     */
    private void unsubscribeSubscriptions() {
        for (Subscription subscription : mSubscriptions){
            if (!subscription.isUnsubscribed()){
                subscription.unsubscribe();
            }
        }
        unsubscribeArticleSaveEvent();
    }

    /**
     * The order matters: fields are filled from arguments or cache first, and the watchers are
     * attached only afterwards.
     */
    private void setupViews() {
        ForumUser user = ForumManager.getUser(getActivity());
        if (user != null) {
            if (user.isMale()) {
                icGender.setImageResource(R.drawable.ic_avatar_male);
            } else if (user.isFemale()){
                icGender.setImageResource(R.drawable.ic_avatar_female);
            } else {
                icGender.setImageResource(R.drawable.ic_avatar_any_gender);
            }
        }
        handleNameDropdown();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        // The default of the current time applies to new posts; edit mode passes the article's own
        // timestamp in milliseconds.
        long timestamp = getArguments().getLong(KEY_TIMESTAMP, System.currentTimeMillis());
        tvDate.setText(simpleDateFormat.format(new Date(timestamp)));

        // bind article title passed in from edit mode, or else the cached one.
        String title = getArguments().getString(KEY_ARTICLE_TITLE);
        String cachedTitle = PrefsHelper.getCachedArticleTitle(getActivity());
        // An edit-mode title takes priority over a cached draft title. Both are HTML-unescaped
        // before display, while the content below is handed to the editor unchanged.
        if (!TextUtils.isEmpty(title)) {
            editArticleTitle.setText(Utils.unescapeHtml(title));
        } else if (!TextUtils.isEmpty(cachedTitle)) {
            editArticleTitle.setText(Utils.unescapeHtml(cachedTitle));
        }

        // bind article content passed in from edit mode, or else the cached one.
        String content = getArguments().getString(KEY_ARTICLE_CONTENT);
        String cachedContent = PrefsHelper.getCachedArticleContent(getActivity());
        if (!TextUtils.isEmpty(content)) {
            mRichEditor.setText(content);
        } else if (!TextUtils.isEmpty(cachedContent)) {
            mRichEditor.setText(cachedContent);
        }

        // bind repost section if there is a repost article.
        replyArticleJson = getArguments().getString(KEY_REPOST_ARTICLE_JSON);
        // An empty or missing argument falls back to the cached reply JSON, so a draft repost
        // survives reopening the screen.
        if (TextUtils.isEmpty(replyArticleJson)) {
            String cachedJson = PrefsHelper.getCachedReplyArticleJson(getActivity());
            replyArticleJson = cachedJson;
        }
        handleRePostSection(replyArticleJson);

        // Lets the editor coordinate with the enclosing ScrollView.
        mRichEditor.setParentScrollView(scrollView);

        ((ForumComposeActivity)getActivity()).setShouldShowConfirmDialog(!TextUtils.isEmpty(cachedTitle) ||
                !TextUtils.isEmpty(cachedContent) ||
                !TextUtils.isEmpty(replyArticleJson));

        mCacheArticleSubscription.add(registerSaveArticleTextWatcher(mRichEditor));
        mCacheArticleSubscription.add(registerSaveArticleTextWatcher(editArticleTitle));

        mSubscriptions.add(registerConfirmDialogWatcher(mRichEditor));
        mSubscriptions.add(registerConfirmDialogWatcher(editArticleTitle));

        mSubscriptions.add(registerRichFormattedWatcher(mRichEditor));
        mSubscriptions.add(registerRichFormattedWatcher(editArticleTitle));

        // INVISIBLE rather than GONE keeps the button's layout space, and it stops the board from
        // being changed while editing.
        btnBoard.setVisibility(isInEditMode ? View.INVISIBLE : View.VISIBLE);
    }

    private void handleNameDropdown() {
        // With no forum user or an empty nickname there is nothing to switch between, so the
        // dropdown drawable is removed and taps are disabled.
        if (ForumManager.getUser(getActivity()) == null || TextUtils.isEmpty(ForumManager.getUser(getActivity()).nickname)){
            tvName.setCompoundDrawables(null, null, null, null);
            tvName.setClickable(false);
        } else {
            initNicknamePopup();
            tvName.setClickable(true);
            enlargeNicknameTouchArea();
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNicknamePopup.show();
                }
            });
        }
    }

    /**
     * Hit rectangles are only valid after layout, so the work is deferred to the first global
     * layout and the listener removes itself so it runs once. Each side grows by the dimension
     * value, e.g. a 100x40 px hit rect with 16 px padding becomes 132x72 px. A parent holds only
     * one TouchDelegate, so this replaces any delegate the parent already had.
     */
    private void enlargeNicknameTouchArea() {
        tvName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tvName.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final Rect delegateArea = new Rect();
                tvName.getHitRect(delegateArea);
                final int dp2 = getResources().getDimensionPixelSize(R.dimen.item_content_double_padding);
                delegateArea.top -= dp2;
                delegateArea.bottom += dp2;
                delegateArea.left -= dp2;
                delegateArea.right += dp2;
                TouchDelegate touchDelegate = new TouchDelegate(delegateArea, tvName);
                if (View.class.isInstance(tvName.getParent())) {
                    ((View) tvName.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /**
     * Item position 1 means post under the nickname and position 0 means not; the crown icon is
     * shown only for the nickname choice. The popup is 114 dp tall, and its width comes from the
     * adapter's own measurement.
     */
    private void initNicknamePopup() {
        mNicknamePopup = new ListPopupWindow(getActivity());
        final NicknameAdapter adapter = new NicknameAdapter(getActivity());
        mNicknamePopup.setAdapter(adapter);
        mNicknamePopup.setWidth(adapter.measureContentWidth());
        mNicknamePopup.setHeight(Utils.convertDpToPx(getActivity(), 114));
        mNicknamePopup.setAnchorView(tvName);
        mNicknamePopup.setModal(true);
        mNicknamePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tvName.setText(adapter.getItem(position));
                mPresenter.setUseNickname(position == 1);
                vCrown.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                mNicknamePopup.dismiss();
            }
        });

        // set default value
        boolean useNickname = getArguments().getBoolean(KEY_USE_NICKNAME, true);
        int defaultNicknameItemPosition = useNickname ? 1 : 0;
        tvName.setText(adapter.getItem(defaultNicknameItemPosition));
        mPresenter.setUseNickname(useNickname);
        vCrown.setVisibility(useNickname ? View.VISIBLE : View.GONE);
    }

    /**
     * A ViewStub can be inflated only once, and this is called a single time from setupViews. The
     * avatar checks run in order male, female, pig, with a neutral avatar as the fallback.
     */
    private void handleRePostSection(String article_json) {
        if (!TextUtils.isEmpty(article_json)) {
            View view = stubRePostArticle.inflate();
            ImageView preview = (ImageView) view.findViewById(android.R.id.icon);
            TextView title = (TextView) view.findViewById(android.R.id.text1);
            TextView content = (TextView) view.findViewById(android.R.id.text2);
            Article article = Article.fromJson(article_json);

            if (article.isMale()) {
                preview.setImageResource(R.drawable.ic_avatar_male_circle_bg);
            } else if (article.isFemale()){
                preview.setImageResource(R.drawable.ic_avatar_female_circle_bg);
            } else if (article.isPig()) {
                preview.setImageResource(R.drawable.ic_avatar_pig_circle_bg);
            } else {
                preview.setImageResource(R.drawable.ic_avatar_any_gender_circle_bg);
            }
            title.setText(article.title);
            content.setText(article.preview);
        }
    }

    private Subscription registerSaveArticleTextWatcher(EditText target){
        return doRegisterSaveArticleSubscriber(RxTextView.afterTextChangeEvents(target));
    }

    private Subscription registerSaveArticleTextWatcher(RichTextEditor target){
        return doRegisterSaveArticleSubscriber(target.afterTextChangeEvents());
    }

    /**
     * throttleWithTimeout acts as a debounce: a save happens only after 3000 ms without a further
     * change. Typing with pauses shorter than 3 s therefore gives one save 3 s after the last
     * keystroke. observeOn moves delivery to the main thread because saveArticle reads the views.
     * Errors are swallowed and end the stream without a save.
     */
    private Subscription doRegisterSaveArticleSubscriber(Observable<TextViewAfterTextChangeEvent> event) {
        return event.throttleWithTimeout(3000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TextViewAfterTextChangeEvent>() {
                    @Override public void onCompleted() {}
                    @Override public void onError(Throwable e) {}
                    @Override public void onNext(TextViewAfterTextChangeEvent editable) {
                        mPresenter.saveArticle();
                    }
                });
    }

    private Subscription registerConfirmDialogWatcher(EditText target){
        return doRegisterConfirmDialogSubscriber(RxTextView.afterTextChangeEvents(target));
    }

    private Subscription registerConfirmDialogWatcher(RichTextEditor target){
        return doRegisterConfirmDialogSubscriber(target.afterTextChangeEvents());
    }

    /**
     * Recomputes whether leaving the screen should ask for confirmation. Text is trimmed, so
     * whitespace alone counts as empty, and a repost keeps the flag true even when both fields are
     * blank.
     */
    private Subscription doRegisterConfirmDialogSubscriber(Observable<TextViewAfterTextChangeEvent> event) {
        return event.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TextViewAfterTextChangeEvent>() {
                    @Override public void onCompleted() {}
                    @Override public void onError(Throwable e) {}
                    @Override public void onNext(TextViewAfterTextChangeEvent editable) {
                        if (editable.editable() != null) {
                            ((ForumComposeActivity)getActivity()).setShouldShowConfirmDialog(
                                    !TextUtils.isEmpty(mRichEditor.getText().toString().trim()) ||
                                    !TextUtils.isEmpty(editArticleTitle.getText().toString().trim()) ||
                                    !TextUtils.isEmpty(replyArticleJson));
                        }
                    }
                });
    }

    private Subscription registerRichFormattedWatcher(EditText target) {
        return doRegisterRichFormatSubscriber(RxTextView.afterTextChangeEvents(target));
    }

    private Subscription registerRichFormattedWatcher(RichTextEditor target) {
        return doRegisterRichFormatSubscriber(target.afterTextChangeEvents());
    }

    /**
     * Removes every CharacterStyle span after each change, so styled text pasted into the title or
     * body loses its formatting, e.g. bold or colour.
     */
    private Subscription doRegisterRichFormatSubscriber(Observable<TextViewAfterTextChangeEvent> event) {
        return event.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TextViewAfterTextChangeEvent>() {
                    @Override public void onCompleted() {}
                    @Override public void onError(Throwable e) {}
                    @Override public void onNext(TextViewAfterTextChangeEvent afterTextChangeEvent) {
                        Editable editable = afterTextChangeEvent.editable();
                        if (editable != null) {
                            // The spans are collected into an array before any are removed, so
                            // removal does not disturb the iteration.
                            CharacterStyle[] spanList = editable.getSpans(0, editable.length(), CharacterStyle.class);
                            for (CharacterStyle CharacterStyle : spanList) {
                                editable.removeSpan(CharacterStyle);
                            }
                        }
                    }
                });
    }

    /**
     * Caches the draft: the title is trimmed, the body is stored in the editor's escaped form and
     * then trimmed, and the reply JSON is stored as is, which may be null.
     */
    @Override
    public void saveArticle() {
        PrefsHelper.storeArticleTitle(getActivity(), editArticleTitle.getText().toString().trim());
        PrefsHelper.storeArticleContent(getActivity(), mRichEditor.getEscapedText().toString().trim());
        PrefsHelper.storeReplyArticleJson(getActivity(), replyArticleJson);
    }

    /**
     * Passes null for all three draft entries; what the store does with null is left to
     * PrefsHelper.
     */
    @Override
    public void removeCachedArticle() {
        PrefsHelper.storeArticleTitle(getActivity(), null);
        PrefsHelper.storeArticleContent(getActivity(), null);
        PrefsHelper.storeReplyArticleJson(getActivity(), null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_forum_compose, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the send action is handled here; every other item goes to the superclass.
        switch (item.getItemId()){
            case R.id.action_send:
                if (isInEditMode) {
                    doEdit();
                } else {
                    // Sends both the editor's full text and its plain-text form, plus the id of
                    // any reposted article.
                    mPresenter.handleCompose(ForumManager.getAccessToken(getActivity()),
                            editArticleTitle.getText().toString(),
                            mRichEditor.getText().toString(),
                            mRichEditor.getPureText().toString(),
                            getReplyId());
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses the reply JSON on every call and returns the article id, or null when there is no
     * repost.
     */
    private String getReplyId() {
        if (!TextUtils.isEmpty(replyArticleJson)) {
            Article article = Article.fromJson(replyArticleJson);
            return article.id;
        }
        return null;
    }

    @Override
    public void showComposeRuleDialog(final ForumComposeContract.DialogCallback callback) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title_forum_compose_rule)
                .content(R.string.dialog_content_forum_compose_rule)
                .positiveText(R.string.text_agree)
                .positiveColorRes(R.color.forumPrimary)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        callback.onPositive();
                    }
                }).show();
    }

    /**
     * Edit mode uses the article id from the arguments and sends no reply id, so a repost cannot
     * be changed while editing.
     */
    private void doEdit() {
        mPresenter.edit(ForumManager.getAccessToken(getActivity()),
                getArguments().getString(KEY_ARTICLE_ID),
                editArticleTitle.getText().toString(),
                mRichEditor.getText().toString(),
                mRichEditor.getPureText().toString());
    }

    @Override
    public void completeEdit() {
        // RESULT_OK signals to the caller that the article was changed before this screen closes.
        getActivity().setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void unsubscribeArticleSaveEvent() {
        for (Subscription subscription : mCacheArticleSubscription){
            if (!subscription.isUnsubscribed()){
                subscription.unsubscribe();
            }
        }
    }

    @Override
    public void showMinCharacterLimitError(int min) {
        // The resource string is a format pattern that receives the minimum, e.g. 10.
        showToast(String.format(getString(R.string.toast_error_min_character), min));
    }

    @Override
    public void showNoContentError() {
        showToast(R.string.toast_error_article_no_content);
    }

    @Override
    public void showNoTitleError() {
        showToast(R.string.toast_error_article_no_title);
    }

    /**
     * The popup is built on the first tap, and then the presenter starts a load that drives the
     * loading and list callbacks below.
     */
    @OnClick(R.id.btn_board)
    protected void onBtnBoardClicked() {
        showBoardListPopup();
    }

    private void initBoardListPopup() {
        mBoardsPopup = new ListPopupWindow(getActivity());
        mBoardsPopup.setWidth(Utils.convertDpToPx(getActivity(), 215));
        mBoardsPopup.setHeight(Utils.convertDpToPx(getActivity(), 378));
        mBoardsPopup.setAnchorView(btnBoard);
        mPopupAdapter = new PopupAdapter(getActivity());
        mBoardsPopup.setAdapter(mPopupAdapter);
        mBoardsPopup.setModal(true);
        mBoardsPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While loading, the single progress row has no board behind it, so taps on it are
                // ignored and the popup stays open.
                if (!mPopupAdapter.isLoading()) {
                    ForumBoard selectedBoard = mPopupAdapter.getItem(position);
                    mPresenter.setCurrentBoard(selectedBoard);
                    mBoardsPopup.dismiss();
                }
            }
        });
    }

    private void showBoardListPopup() {
        if (mBoardsPopup == null) {
            initBoardListPopup();
        }
        mPresenter.loadBoardList(getActivity());
    }

    @Override
    public void setCurrentBoardName(String forumName) {
        btnBoard.setText(forumName);
    }

    @Override
    public void setCurrentBoardRule(String rule) {
        mRichEditor.setHint(rule);
    }

    @Override
    public void setDefaultHint() {
        mRichEditor.setHint(getString(R.string.hint_enter_article));
    }

    /**
     * Needs mBoardsPopup and mPopupAdapter, which exist only after showBoardListPopup has run.
     * true shows the popup with its progress row; false only clears the flag and does not redraw,
     * since showBoardListDropdown notifies the adapter.
     */
    @Override
    public void setLoadingDropdownList(boolean isLoading) {
        if (isLoading) {
            mPopupAdapter.setIsLoading(true);
            mBoardsPopup.show();
        } else {
            mPopupAdapter.setIsLoading(false);
        }
    }

    @Override
    public void showBoardListDropdown(List<ForumBoard> list) {
        // The adapter keeps a reference to this list rather than copying it.
        mPopupAdapter.setData(list);
        mPopupAdapter.notifyDataSetChanged();
        mBoardsPopup.show();
    }

    @Override
    public void onLoadBoardError(String errorMsg) {
        // Closes the popup, including one still showing the progress row, before the message is
        // shown.
        mBoardsPopup.dismiss();
        showToast(errorMsg);
    }

    @Override
    public void showNoBoardSelectError() {
        showToast(R.string.toast_error_please_select_a_board);
    }

    @OnClick(R.id.btn_attach_image)
    protected void onAttachImageClicked() {
        ImagePicker.from(this).forResult(REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * Each picked image path is inserted into the editor in the order the picker returns them;
     * other request codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    List<String> pickedImages = ImagePicker.getPickedMultipleImagesPath(data);
                    if (pickedImages != null && !pickedImages.isEmpty()) {
                        for (String image : pickedImages) {
                            mRichEditor.insertImage(image);
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showImageUploadNotCompleted() {
        showToast(R.string.toast_error_image_uploading);
    }

    /**
     * Delegates to the editor's isContentReady, which decides whether every inserted image has
     * finished uploading.
     */
    @Override
    public boolean allImagesUploaded() {
        return mRichEditor.isContentReady();
    }

    @Override
    public boolean includingImages() {
        return mRichEditor.includingImages();
    }

    /**
     * Adds the image prefix at most once: with a prefix P, "Hi" becomes "P Hi", while "P Hi" is
     * returned unchanged because it already starts with P.
     */
    @Override
    public String handleTitlePrefix(String oldTitle) {
        String imagePrefix = getString(R.string.text_prefix_forum_title_images);
        if (oldTitle.startsWith(imagePrefix)) {
            return oldTitle;
        } else {
            return imagePrefix + " " + oldTitle;
        }
    }

    @Override
    public void showComposeIntervalTooShort() {
        showToast(R.string.text_compose_interval_too_short);
    }

    /**
     * Opens the new article with an empty third argument and closes this editor, so pressing back
     * does not return to the compose screen.
     */
    @Override
    public void launchDetailPageAndFinish(String articleId) {
        Intent detailIntent = ForumDetailFragment.getLaunchIntent(getContext(), articleId, "");
        startActivity(detailIntent);
        getActivity().finish();
    }

    /**
     * Has two modes: while isLoading it reports one item, a progress row, and otherwise one row
     * per board. isLoading starts true, so the first show before any data displays the spinner.
     */
    private class PopupAdapter extends BaseAdapter {

        private List<ForumBoard> boardList = new ArrayList<>();
        private boolean isLoading = true;
        LayoutInflater mInflater;
        private static final int VIEW_TYPE_LOADING = 0;
        private static final int VIEW_TYPE_ITEM = 1;

        PopupAdapter(Context context){
            mInflater = LayoutInflater.from(context);
        }
        public boolean isLoading() {
            return isLoading;
        }

        public void setIsLoading(boolean isLoading) {
            this.isLoading = isLoading;
        }

        public void setData(List<ForumBoard> boardList) {
            this.boardList = boardList;
        }

        @Override
        public int getCount() {
            if (isLoading){
                return 1;
            } else if (boardList != null) {
                // A null list, which setData allows, yields zero rows instead of failing.
                return boardList.size();
            } else {
                return 0;
            }
        }

        @Override
        public ForumBoard getItem(int position) {
            return boardList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position is used as the id.
            return position;
        }

        /**
         * The two view types keep the progress row and the board rows from being recycled into
         * each other.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (isLoading){
                return VIEW_TYPE_LOADING;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // The progress row is always freshly inflated; board rows reuse convertView when the
            // list offers one.
            if (isLoading) {
                view = mInflater.inflate(R.layout.list_item_progress, parent, false);
            } else {
                if (convertView == null) {
                    view = mInflater.inflate(R.layout.list_item_forum_dropdown, parent, false);
                } else {
                    view = convertView;
                }
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setText(getItem(position).title);
            }
            return view;
        }

    }
}
