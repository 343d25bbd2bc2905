/*
 * Shows one forum article and its comments in a recycler list. The article is the header row at
 * adapter position 0, and each comment sits one row below its data index, with a placeholder item
 * for rows still loading. The fragment is the view side of a presenter: it forwards posting,
 * liking, bookmarking, following, reporting, removal and sorting to the presenter, then redraws
 * rows from the presenter's current article and preference data. Two rich-text editors share the
 * bottom bar, one for plain comments and one for author replies, and a keyboard watcher switches
 * which one is shown. Edit, image-pick and per-user comment screens report back through
 * onActivityResult, keyed by the request codes.
 */
package com.velririo.clickmoney.screen.forum.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.ForumNotificationChanged;
import com.velririo.clickmoney.rest.model.Article;
import com.velririo.clickmoney.rest.model.ArticleComment;
import com.velririo.clickmoney.rest.model.ForumBoard;
import com.velririo.clickmoney.rest.model.ForumUser;
import com.velririo.clickmoney.screen.base.IBaseListPresenter;
import com.velririo.clickmoney.screen.forum.ForumBaseActivity;
import com.velririo.clickmoney.screen.forum.ForumManager;
import com.velririo.clickmoney.screen.forum.ForumStandAloneHelper;
import com.velririo.clickmoney.screen.forum.NicknameAdapter;
import com.velririo.clickmoney.screen.forum.compose.ForumComposeFragment;
import com.velririo.clickmoney.screen.forum.editcomment.ForumEditCommentFragment;
import com.velririo.clickmoney.screen.forum.list.article.ForumProfileArticleActivity;
import com.velririo.clickmoney.screen.forum.usercomments.ForumUserCommentsFragment;
import com.velririo.common.AdapterItem;
import com.velririo.common.HeaderPreloadRecyclerViewFragment;
import com.velririo.common.KeyboardWatcher;
import com.velririo.common.Utils;
import com.velririo.common.editor.RichTextEditor;
import com.velririo.common.editor.RichTextView;
import com.velririo.common.editor.RichViewContract;
import com.velririo.common.editor.RichViewer;
import com.velririo.common.imagepicker.ImagePicker;
import com.velririo.common.span.Spanny;
import com.velririo.common.widget.heart.HeartLayout;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ocpsoft.prettytime.PrettyTime;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ForumDetailFragment extends HeaderPreloadRecyclerViewFragment<Article, ArticleComment> implements
        ForumDetailContract.View {

    /**
     * Request codes for startActivityForResult. onActivityResult branches on these values, so each
     * screen launched for a result needs a distinct code.
     */
    private static final int REQUEST_CODE_EDIT_ARTICLE = 100;
    private static final int REQUEST_CODE_EDIT_COMMENT = 200;
    private static final int REQUEST_CODE_SHOW_USER_COMMENTS = 300;
    private static final int REQUEST_CODE_PICK_IMAGE = 400;

    /**
     * Format for the shared article address. The first positional argument is the board name and
     * the second is the article id, filled in by shareArticle.
     */
    private static final String FORUM_WEB_URL = "http://%1$s.forum.example/articles/%2$s";
    /**
     * Finds web addresses in plain article and comment text so they can be wrapped in link spans.
     * A match needs http or https, a run of word characters, a dot, another run of word
     * characters, and at least one more character from the allowed set. Because both the second
     * label and the trailing set need a character, at least two characters must follow the first
     * dot.
     */
    private static Pattern WEB_URL = Pattern.compile("https?://[\\w]+\\.[\\w]+[\\w_&=?%$();:./\\[\\]\\-]+");

    /**
     * Used as the anchor view for the deletion-reason snackbar.
     */
    @BindView(R.id.root) protected View rootView;
    @BindView(R.id.ic_gender) protected ImageView ivGender;
    @BindView(R.id.btnAction) protected TextView btnAction;
    @BindView(R.id.btnAuthorReply) protected TextView btnAuthorReply;
    @BindView(R.id.inputLayout) protected View inputLayout;
    @BindView(R.id.reply_name) protected TextView tvReplyName;
    @BindView(R.id.msgInput) protected RichTextEditor msgInput;
    @BindView(R.id.msgScroller) protected  ScrollView msgScroller;
    @BindView(R.id.authorReplyInput) protected RichTextEditor authorReplyInput;
    @BindView(R.id.authorReplyScroller) protected ScrollView authorReplyScroller;
    @BindView(R.id.input_container) protected View inputContainer;
    @BindView(R.id.heartLayout) protected HeartLayout mHeartLayout;
    /**
     * The editor part of the comment bar. The keyboard-closed path hides it, so only the collapsed
     * label shows.
     */
    @BindView(R.id.realInputContent) protected View realInputContent;
    @BindView(R.id.empty_text) protected TextView tvEmpty;
    @BindView(R.id.crown) protected View vCrown;
    @BindView(R.id.nameContainer) protected View vNameContainer;
    @BindView(R.id.bottomBtnFlag) protected ImageView bottomBtnFlag;
    @BindView(R.id.bottomBtnHeart) protected ImageView bottomBtnHeart;
    @BindView(R.id.floor) protected TextView tvFloor;
    @BindView(R.id.tvLabelAuthorReply) protected TextView tvLabelAuthorReply;
    @BindView(R.id.inputLabel) protected TextView inputLabel;
    @BindView(R.id.authorReplyContainer) protected View authorReplyContainer;
    @BindView(R.id.controls) protected View controls;

    public static final String KEY_ARTICLE_ID = "key_id";
    public static final String KEY_CLEAR_NOTIFICATION_COUNT = "key_clear_noti";
    private static final String KEY_TARGET_SCROLL_POSITION = "key_target_scroll_position";
    /**
     * Handed to ArticleDetailItem, which formats the article timestamp with it in the device's
     * default locale.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());

    /**
     * Created on the first scrollToPosition call and reused afterwards. Its target is set again
     * before each scroll.
     */
    RecyclerView.SmoothScroller mSmoothScroller;
    @BindView(R.id.labelLayout) View labelLayout;
    /**
     * Heart-hint popup that is currently shown. It is kept so that a new hint or onDestroy can
     * dismiss it.
     */
    PopupWindow popupHint;
    /**
     * Built by initNicknamePopup only when the viewer is not the article author. The name
     * container's click listener shows it.
     */
    private ListPopupWindow mNicknamePopup;
    /**
     * Created lazily in setupKeyboardListener and released and nulled in onDestroy.
     */
    private KeyboardWatcher mKeyboardWatcher;

    /**
     * Builds an intent for the generic forum host activity, which is told by class name to show
     * this fragment. The title extra supplies the initial screen title, and the article id travels
     * under KEY_ARTICLE_ID.
     */
    public static Intent getLaunchIntent(Context context, String articleId, String articleTitle) {
        Intent intent = new Intent(context, ForumBaseActivity.class);
        intent.putExtra("key_fragment_name", ForumDetailFragment.class.getName());
        intent.putExtra("key_title", articleTitle);
        intent.putExtra(KEY_ARTICLE_ID, articleId);
        return intent;
    }

    /**
     * Adds a row for the list to scroll to. getIntentScrollTargetPosition reads it back with a
     * default of 0, and clearTargetScrollPosition removes it so that later reads fall back to 0.
     */
    public static Intent getLaunchIntent(Context context, String articleId, String articleTitle, int targetScrollPosition) {
        Intent intent = getLaunchIntent(context, articleId, articleTitle);
        intent.putExtra(KEY_TARGET_SCROLL_POSITION, targetScrollPosition);
        return intent;
    }

    /**
     * For notification launches. The title is empty because onHeaderDataObtained sets the activity
     * title from the loaded article. The clear flag makes onActivityCreated reset the stored
     * notification count.
     */
    public static Intent getLaunchIntentFromGcm(Context context, String articleId, int targetScrollPosition) {
        Intent intent = getLaunchIntent(context, articleId, "", targetScrollPosition);
        intent.putExtra(KEY_CLEAR_NOTIFICATION_COUNT, true);
        return intent;
    }

    /**
     * The base list fragment creates its presenter here. getPresenter casts it back to the detail
     * contract, so the type returned here must implement ForumDetailContract.Presenter.
     */
    @Override
    protected IBaseListPresenter initPresenter() {
        return new ForumDetailPresenter(this);
    }

    @Override
    protected ForumDetailContract.Presenter getPresenter() {
        return (ForumDetailContract.Presenter) super.getPresenter();
    }

    /**
     * ButterKnife must bind the fields before the listeners and scroll parents below use them. The
     * animator cast expects mRecyclerView's item animator to be a SimpleItemAnimator.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum_article_detail, container, false);
        ButterKnife.bind(this, view);
        setupContentReference(view);
        setupInputContentChangedListener();
        setAuthorReplyContentChangedListener();
        msgInput.setParentScrollView(msgScroller);
        authorReplyInput.setParentScrollView(authorReplyScroller);
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false); // for avoiding blinking
        return view;
    }

    /**
     * Chat like message input
     */
    private void setupInputContentChangedListener() {
        msgInput.contentChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // Runs on every content change. An empty editor turns the action button
                        // into a grey cancel label, and any content turns it into a visible send
                        // label in the forum colour. A click hides the keyboard in both cases, but
                        // only non-blank text is posted, so cancel only closes the keyboard.
                        if (msgInput.isEmpty()) {
                            btnAction.setText(R.string.text_cancel);
                            btnAction.setTextColor(ContextCompat.getColor(btnAction.getContext(), R.color.text_grey));
                        } else {
                            btnAction.setVisibility(View.VISIBLE);
                            btnAction.setText(R.string.text_action_send);
                            btnAction.setTextColor(ContextCompat.getColor(btnAction.getContext(), R.color.forumPrimary));
                        }
                    }
                });
    }

    /**
     * Applies the same cancel/send switch as the comment editor, but to the author-reply button
     * and editor. Errors and completion of the change stream are ignored.
     */
    private void setAuthorReplyContentChangedListener() {
        authorReplyInput.contentChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Void aVoid) {
                        if (authorReplyInput.isEmpty()) {
                            btnAuthorReply.setText(R.string.text_cancel);
                            btnAuthorReply.setTextColor(ContextCompat.getColor(btnAuthorReply.getContext(), R.color.text_grey));
                        } else {
                            btnAuthorReply.setVisibility(View.VISIBLE);
                            btnAuthorReply.setText(R.string.text_action_send);
                            btnAuthorReply.setTextColor(ContextCompat.getColor(btnAuthorReply.getContext(), R.color.forumPrimary));
                        }
                    }
                });
    }

    /**
     * Sends a screen view with a fixed screen name to the analytics tracker, then wires the
     * keyboard watcher and the collapsed input label.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            Tracker t = ((Application) getActivity().getApplication()).getTracker();
            t.setScreenName("\u95b1\u8b80\u6587\u7ae0");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }

        setupKeyboardListener();
        // A tap on the label opens the editor only while the editor is enabled. setInputGirlOnly
        // disables it, and handleAppStandAlone replaces this listener with one that shows a
        // redirect dialog.
        inputLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgInput.isEnabled()) {
                    msgInput.requestFocus();
                    showSoftKeyboard();
                }
            }
        });

        // This flag is only set by getLaunchIntentFromGcm. The stored count is reset to zero and
        // the change is posted on the default event bus so that subscribers can react.
        if (getArguments().getBoolean(KEY_CLEAR_NOTIFICATION_COUNT, false)) {
            ForumManager.storeCurrentNotificationCount(getActivity(), 0);
            EventBus.getDefault().post(new ForumNotificationChanged());
        }
    }

    /**
     * Restricted-board case: the label shows the restriction text and the editor is disabled.
     * invalidateOptionsMenu re-runs onPrepareOptionsMenu so the repost action is checked again.
     */
    private void setInputGirlOnly() {
        inputLabel.setText(R.string.dialog_content_girl_board_girl_only);
        msgInput.setEnabled(false);
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * For boards that ForumStandAloneHelper reports as stand-alone, commenting is disabled. A tap
     * on the label shows the helper's redirect dialog instead of opening an editor.
     */
    private void handleAppStandAlone(final String boardId) {
        inputLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRedirectDialog(boardId);
            }
        });
        msgInput.setEnabled(false);
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    private void showRedirectDialog(String boardId) {
        ForumStandAloneHelper.getRedirectDialog(getActivity(), boardId).show();
    }

    /**
     * When the keyboard opens, the author-reply area opens if its editor has focus, and the
     * comment area opens otherwise. When it closes, both calls run in this order. The comment
     * layout ends visible with its editor part hidden, the label visible, the controls hidden and
     * the author-reply container gone.
     */
    private void setupKeyboardListener() {
        if (mKeyboardWatcher == null) {
            mKeyboardWatcher = new KeyboardWatcher(getActivity());
        }
        mKeyboardWatcher.setListener(new KeyboardWatcher.OnKeyboardToggleListener() {
            @Override
            public void onKeyboardShown(int keyboardSize) {
                if (authorReplyInput.hasFocus()) {
                    showAuthorReplyContent(true);
                } else {
                    showInputContent(true);
                }
            }

            @Override
            public void onKeyboardClosed() {
                showInputContent(false);
                showAuthorReplyContent(false);
            }
        });
    }

    /**
     * The expanded state shows the editor part and controls and hides the collapsed label, and the
     * collapsed state reverses this. This method does not touch the author-reply container.
     */
    private void showInputContent(boolean enable) {
        inputLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
        realInputContent.setVisibility(enable ? View.VISIBLE : View.GONE);
        labelLayout.setVisibility(enable ? View.GONE: View.VISIBLE);
        controls.setVisibility(enable ? View.VISIBLE: View.GONE);
    }

    /**
     * Mirror of showInputContent for the author reply. While it is enabled, the comment layout is
     * hidden so that the reply container takes its place.
     */
    private void showAuthorReplyContent(boolean enable) {
        authorReplyContainer.setVisibility(enable ? View.VISIBLE : View.GONE);
        inputLayout.setVisibility(enable ? View.GONE : View.VISIBLE);
        labelLayout.setVisibility(enable ? View.GONE: View.VISIBLE);
        controls.setVisibility(enable ? View.VISIBLE: View.GONE);
    }

    /**
     * Swaps the visible editors without waiting for the keyboard watcher. Focus moves to the reply
     * editor, so later keyboard and image-pick handling, which test authorReplyInput.hasFocus(),
     * targets it.
     */
    protected void switchToReplyInput() {
        authorReplyContainer.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.GONE);
        authorReplyInput.requestFocus();
    }

    /**
     * Also shows realInputContent again, because the keyboard-closed path hides it.
     */
    protected void switchToMsgInput() {
        authorReplyContainer.setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        realInputContent.setVisibility(View.VISIBLE);
        msgInput.requestFocus();
    }

    /**
     * toggleSoftInput with SHOW_FORCED opens the keyboard even without an implicit request.
     * Callers focus the editor first.
     */
    private void showSoftKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }

    /**
     * Hiding needs the focused view's window token. If no view has focus, the keyboard is left as
     * it is.
     */
    private void hideSoftKeyboard() {
        if (getActivity() != null) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Whitespace-only text, checked on the escaped form, is not posted. postComment repeats the
     * check after confirming that image uploads are done.
     */
    @OnClick(R.id.btnAction)
    protected void onBtnActionClicked() {
        hideSoftKeyboard();
        if (!TextUtils.isEmpty(msgInput.getEscapedText().toString().trim())) {
            postComment();
        }
    }

    @OnClick(R.id.btnAuthorReply)
    protected void onAuthorReplyButtonClicked() {
        hideSoftKeyboard();
        if (!TextUtils.isEmpty(authorReplyInput.getEscapedText().toString().trim())) {
            postAuthorReply();
        }
    }

    /**
     * Closing the author-reply box discards its text and returns focus to the comment editor.
     */
    @OnClick(R.id.authorReplyCrossBtn)
    protected void onAuthorReplyCloseBtnClicked() {
        resetAuthorReplyInput();
        switchToMsgInput();
    }

    /**
     * Linear scan by id. An id that is not found returns -1, so onReplyClick's index + 1 becomes
     * row 0, the article header.
     */
    private int indexOfComment(String commentId) {
        List<ArticleComment> data = getData();
        for (int i = 0; i < data.size(); i++) {
            // Rows not loaded yet are null placeholders.
            if (data.get(i) != null && TextUtils.equals(commentId, data.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when the signed-in user's id equals the current article's authorId. False when no one
     * is signed in.
     */
    private boolean isArticleAuthor() {
        ForumUser user = ForumManager.getUser(getActivity());
        if (user != null) {
            Article article = getPresenter().getCurrentArticle();
            if (article.authorId.equals(user.id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Receives the comment being answered. The label shows its floor, and if the comment already
     * has an author reply, that text is loaded into the editor for editing. Without an earlier
     * reply, the editor text is left unchanged.
     */
    @Override
    public void setCurrentReplyView(ArticleComment comment) {
        if (!TextUtils.isEmpty(comment.authorReply)) {
            tvLabelAuthorReply.setText(String.format(getString(R.string.text_action_edit_author_reply_floor), comment.floor));
            authorReplyInput.setText(comment.authorReply);
        } else {
            tvLabelAuthorReply.setText(String.format(getString(R.string.text_author_reply_floor), comment.floor));
        }
    }

    /**
     * Dismisses any heart hint still showing and releases the keyboard watcher. Nulling the
     * watcher makes setupKeyboardListener create a new one if it runs again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (popupHint != null) {
            popupHint.dismiss();
        }
        if (mKeyboardWatcher != null) {
            mKeyboardWatcher.destroy();
            mKeyboardWatcher = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_forum_article_detail, menu);
    }

    /**
     * The article author sees edit and remove but not report. Edit is hidden, together with share,
     * once the article has a deletion reason. Other signed-in users see report only. Admins also
     * get admin delete and feature, and signed-out users get none of these.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (ForumManager.getUser(getActivity()) != null) {
            if (ForumManager.getUser(getActivity()).id != null && getPresenter().getCurrentArticle() != null
                    && ForumManager.getUser(getActivity()).id.equals(getPresenter().getCurrentArticle().authorId)) {
                if (TextUtils.isEmpty(getPresenter().getCurrentArticle().reasonDeleted)) {
                    menu.findItem(R.id.action_edit_article).setVisible(true);
                } else {
                    menu.findItem(R.id.action_share_article).setVisible(false);
                    menu.findItem(R.id.action_edit_article).setVisible(false);
                }
                menu.findItem(R.id.action_remove_article).setVisible(true);
                menu.findItem(R.id.action_report_illegal).setVisible(false);
            } else {
                menu.findItem(R.id.action_edit_article).setVisible(false);
                menu.findItem(R.id.action_remove_article).setVisible(false);
                menu.findItem(R.id.action_report_illegal).setVisible(true);
            }

            boolean isAdmin = ForumManager.getUser(getActivity()).isAdmin();
            menu.findItem(R.id.action_admin_delete_article).setVisible(isAdmin);
            menu.findItem(R.id.action_admin_feature_article).setVisible(isAdmin);

        } else {
            menu.findItem(R.id.action_edit_article).setVisible(false);
            menu.findItem(R.id.action_remove_article).setVisible(false);
            menu.findItem(R.id.action_report_illegal).setVisible(false);
            menu.findItem(R.id.action_admin_delete_article).setVisible(false);
            menu.findItem(R.id.action_admin_feature_article).setVisible(false);
        }

        // Repost is hidden for board id "1" when the signed-in user is not female, and for
        // stand-alone boards. Otherwise it is shown, including for signed-out users on board "1".
        if (getPresenter() != null && getPresenter().getCurrentArticle() != null
                && "1".equals(getPresenter().getCurrentArticle().boardId) && ForumManager.getUser(getActivity()) != null
                && !ForumManager.getUser(getActivity()).isFemale()) {
            menu.findItem(R.id.action_repost_article).setVisible(false);
        } else if (getPresenter() != null && getPresenter().getCurrentArticle() != null
                && ForumStandAloneHelper.isBoardStandAlone(getPresenter().getCurrentArticle().boardId)) {
            menu.findItem(R.id.action_repost_article).setVisible(false);
        } else {
            menu.findItem(R.id.action_repost_article).setVisible(true);
        }
    }

    /**
     * Most actions pass the stored access token and the current article id to the presenter. Edit
     * and repost open the compose screen instead, and edit waits for a result so the article can
     * be reloaded.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit_article:
                // Opens compose in edit mode with the article's fields. The repost source is sent
                // as JSON or null, and the last flag is true when the article has a nickname.
                startActivityForResult(ForumComposeFragment.getEditModeLaunchIntent(getActivity(), getPresenter().getCurrentArticle().id,
                        getPresenter().getCurrentArticle().timestamp, getPresenter().getCurrentArticle().title,
                        getPresenter().getCurrentArticle().context,
                        getPresenter().getCurrentArticle().rePostArticle == null ? null : getPresenter().getCurrentArticle().rePostArticle.toJson(),
                        !TextUtils.isEmpty(getPresenter().getCurrentArticle().nickname)), REQUEST_CODE_EDIT_ARTICLE);
                return true;

            case R.id.action_remove_article:
                getPresenter().handleRemoveArticle(ForumManager.getAccessToken(getActivity()), 
                        getPresenter().getCurrentArticle().id);
                return true;

            case R.id.action_share_article:
                if (getPresenter().getCurrentArticle() != null) {
                    shareArticle(getPresenter().getCurrentArticle().id, getPresenter().getCurrentArticle().boardName);
                }
                return true;

            case R.id.action_report_illegal:
                showReportDialog(getPresenter().getCurrentArticle().id, true);
                return true;

            case R.id.action_admin_delete_article:
                getPresenter().handleAdminRemoveArticle(ForumManager.getAccessToken(getActivity()),
                        getPresenter().getCurrentArticle().id);
                return true;

            case R.id.action_admin_feature_article:
                getPresenter().handleAdminFeatureArticle(ForumManager.getAccessToken(getActivity()),
                        getPresenter().getCurrentArticle().id);
                return true;

            case R.id.action_repost_article:
                onRePostClicked();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shares the article address as plain text through the system chooser. The address is built
     * from FORUM_WEB_URL with the board name and the article id.
     */
    private void shareArticle(String articleId, String boardName) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.getDefault(), FORUM_WEB_URL, boardName, articleId));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.text_share_article)));
    }

    /**
     * Runs the presenter's callback only when the remove button is pressed. Cancel only closes the
     * dialog.
     */
    @Override
    public void showRemoveArticleConfirmDialog(String title, String content, final ForumDetailContract.DialogCallback callback) {
        new MaterialDialog.Builder(getActivity())
                .content(R.string.dialog_content_remove_article_confirm)
                .negativeText(android.R.string.cancel)
                .positiveText(R.string.dialog_text_remove)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callback.onPositive();
                    }
                })
                .show();
    }

    /**
     * Picks a single image. The path comes back through onActivityResult under
     * REQUEST_CODE_PICK_IMAGE.
     */
    @OnClick(R.id.btnAttachImage)
    protected void onAttachImageClicked() {
        ImagePicker.from(this)
                .singleChoice()
                .forResult(REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful article edit, the whole article and comment list reload.
        if (requestCode == REQUEST_CODE_EDIT_ARTICLE) {
            if (resultCode == Activity.RESULT_OK) {
                doRefresh();
            }
        } else if (requestCode == REQUEST_CODE_EDIT_COMMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // The value from parseFloor, minus one, indexes the data list. Adding one back
                // gives the adapter row, because the header occupies row 0: a returned 3 edits
                // data[2] and redraws row 3. Content and nickname are overwritten in place.
                String editedContent = ForumEditCommentFragment.parseContent(data);
                int targetToEdit = ForumEditCommentFragment.parseFloor(data) - 1;
                String nickname = ForumEditCommentFragment.parseNickname(data);
                ArticleComment commentEdited = getData().get(targetToEdit);
                commentEdited.content = editedContent;
                commentEdited.nickname = nickname;
                getData().set(targetToEdit, commentEdited);
                notifyItemChanged(targetToEdit + 1);
            }
        } else if (requestCode == REQUEST_CODE_SHOW_USER_COMMENTS) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned liked ids replace the local set rather than being merged, so
                // unlikes made on that screen are kept as well.
                ArrayList<String> likedCommentIds = data.getStringArrayListExtra("key_liked_article_ids");
                if (likedCommentIds != null) {
                    getPresenter().getArticlePreference().likedCommentIds.clear();
                    getPresenter().getArticlePreference().likedCommentIds.addAll(likedCommentIds);
                }

                ArrayList<ArticleComment> editedComments = data.getParcelableArrayListExtra("key_updated_comments");
                if (editedComments != null) {
                    for (ArticleComment comment : editedComments) {
                        // Only the like counts are copied from each returned comment, located by
                        // id. Other fields keep their local values.
                        int targetToEdit = indexOfComment(comment.id);
                        if (targetToEdit >= 0) {
                            ArticleComment commentEdited = getData().get(targetToEdit);
                            commentEdited.likes = comment.likes;
                        }
                    }
                }

                // Redraws every row, including the header, since any number of comments may have
                // changed.
                notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked image goes to the reply editor when that editor has focus, and to the
                // comment editor otherwise.
                String filePath = ImagePicker.getPickedImagePath(data);
                if (authorReplyInput.hasFocus()) {
                    authorReplyInput.insertImage(filePath);
                } else {
                    msgInput.insertImage(filePath);
                }
            }
        }
    }

    /**
     * Draws dividers between rows with side margins and one after the last row. Position 0, the
     * article header, gets no divider.
     */
    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new HorizontalDividerItemDecoration.Builder(getActivity())
                .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                    @Override
                    public boolean shouldHideDivider(int position, RecyclerView parent) {
                        return position == 0;
                    }
                })
                .margin(getResources().getDimensionPixelSize(R.dimen.item_content_padding))
                .showLastDivider()
                .build();
    }

    /**
     * Runs when the article arrives: it sets the unescaped title and enables the options menu. It
     * then either shows a persistent deletion-reason snackbar or sets up the input area. A deleted
     * article skips setupInputArea, so the input container keeps the visibility the layout gave
     * it.
     */
    @Override
    public void onHeaderDataObtained(Article article) {
        super.onHeaderDataObtained(article);

        if (getActivity() != null) {
            getActivity().setTitle(Utils.unescapeHtml(article.title));
        }

        setHasOptionsMenu(true);

        if (!TextUtils.isEmpty(article.reasonDeleted)) {
            showDeleteReasonNotify(article.reasonDeleted);
        } else {
            setupInputArea();
        }
    }

    /**
     * LENGTH_INDEFINITE keeps the notice until it is dismissed. The text is white on the
     * points_red background, reached through the snackbar's own text view id.
     */
    private void showDeleteReasonNotify(String reason) {
        String toptip = String.format(Locale.getDefault(), getString(R.string.text_reason_article_deleted), reason);
        Snackbar snackbar = Snackbar.make(rootView, toptip, Snackbar.LENGTH_INDEFINITE);
        View snackbarView = snackbar.getView();
        TextView txtvGoods = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        txtvGoods.setTextColor(Color.WHITE);
        snackbarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.points_red));
        snackbar.show();
    }

    /**
     * Switches the screen to the removed state. The empty view shows the reason, and the input bar
     * and options menu go away. Header and list data are both cleared before the redraw, so the
     * list has no rows left.
     */
    @Override
    public void showArticleRemoveError(String reason) {
        tvEmpty.setText(String.format(getString(R.string.text_article_removed), reason));

        if (getActivity() != null) {
            getActivity().setTitle(R.string.title_article_removed);
        }

        inputContainer.setVisibility(View.GONE);
        setHasOptionsMenu(false);
        clearData();
        clearHeaderData();
        notifyDataSetChanged();
    }

    @Override
    public void showImageUploadNotCompleted() {
        showToast(R.string.toast_error_image_uploading);
    }

    /**
     * Images still uploading block the post and show a toast. Otherwise the raw editor text, not
     * the escaped form used for the blank check, goes to the presenter with the access token and
     * the article id.
     */
    protected void postComment() {
        if (!msgInput.isContentReady()) {
            showImageUploadNotCompleted();
        } else {
            if (!TextUtils.isEmpty(msgInput.getEscapedText().toString().trim())) {
                getPresenter().postComment(ForumManager.getAccessToken(getActivity()), getPresenter().getCurrentArticle().id, msgInput.getText().toString());
            }
        }
    }

    /**
     * Uses the same checks as postComment. The comment being answered was given to the presenter
     * earlier through setCurrentReplyComment in onReplyClick.
     */
    protected void postAuthorReply() {
        if (!authorReplyInput.isContentReady()) {
            showImageUploadNotCompleted();
        } else {
            if (!TextUtils.isEmpty(authorReplyInput.getEscapedText().toString().trim())) {
                getPresenter().postAuthorReply(authorReplyInput.getText().toString());
            }
        }
    }

    @Override
    public void resetInput() {
        msgInput.setText("");
    }

    @Override
    public void resetAuthorReplyInput() {
        authorReplyInput.setText("");
    }

    /**
     * Liking needs a non-empty token. The presenter call runs first. The header row and bottom
     * heart icon are then redrawn from the preference's liked flag as it stands after that call.
     */
    private void handleLikeArticle() {
        String token = ForumManager.getAccessToken(getActivity());
        if (!TextUtils.isEmpty(token)) {
            if (getPresenter().getArticlePreference().liked) {
                getPresenter().unlikeArticle(token, getPresenter().getCurrentArticle().id);
            } else {
                getPresenter().likeArticle(token, getPresenter().getCurrentArticle().id);
            }
            notifyItemChanged(0);
            bottomBtnHeart.setImageResource(getPresenter().getArticlePreference().liked ? R.drawable.ic_heart_red : R.drawable.ic_heart_holo_red);
        }
    }

    @OnClick(R.id.bottomBtnHeart)
    protected void onBottomBtnHeartClicked() {
        handleLikeArticle();
    }

    /**
     * Toggles the bookmark through the presenter, then picks the flag icon from the bookmarked
     * flag as read afterwards. Nothing happens without a token or a loaded preference.
     */
    private void handleBookMarkArticle() {
        String token = ForumManager.getAccessToken(getActivity());
        if (!TextUtils.isEmpty(token) && getPresenter().getArticlePreference() != null) {
            if (getPresenter().getArticlePreference().bookmarked) {
                getPresenter().unBookmarkArticle(token, getPresenter().getCurrentArticle().id);
            } else {
                getPresenter().bookmarkArticle(token, getPresenter().getCurrentArticle().id);
            }
            bottomBtnFlag.setImageResource(getPresenter().getArticlePreference().bookmarked ? R.drawable.ic_forum_flag : R.drawable.ic_forum_flag_grey_holo);
        }
    }

    /**
     * Bookmarking goes through the login flow first. handleBookMarkArticle runs from its
     * completion callback, and login errors are ignored.
     */
    @OnClick(R.id.bottomBtnFlag)
    protected void onBottomBtnFlagClicked() {
        ForumManager.handleForumLogin(getActivity(), this, new ForumManager.LoginCallback() {
            @Override
            public void onLoginComplete() {
                handleBookMarkArticle();
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void showBookmarkedMessage() {
        showToast(R.string.text_article_bookmarked);
    }

    /**
     * Adds count floating hearts to the heart layout.
     */
    @Override
    public void showFloatHeart(int count) {
        mHeartLayout.addHeart(count);
    }

    /**
     * Reposting opens compose for the current board, with this article passed as JSON as the
     * repost source.
     */
    protected void onRePostClicked() {
        ForumBoard board = new ForumBoard(getPresenter().getCurrentArticle().boardId, getPresenter().getCurrentArticle().board);
        startActivity(ForumComposeFragment.getLaunchIntent(getActivity(), board, getPresenter().getCurrentArticle().toJson()));
    }

    /**
     * Signed-in users get the input bar with an avatar for their gender, the next-floor label, any
     * board restriction, and heart and flag icons from the stored preference. Signed-out users get
     * no input bar. handleNameDropdown runs in both cases and hides the name control when no one
     * is signed in.
     */
    private void setupInputArea() {
        ForumUser user = ForumManager.getUser(getActivity());
        if (user != null) {
            inputContainer.setVisibility(View.VISIBLE);

            if (user.isMale()) {
                ivGender.setImageResource(R.drawable.ic_avatar_male_circle_bg);
            } else if (user.isFemale()) {
                ivGender.setImageResource(R.drawable.ic_avatar_female_circle_bg);
            } else {
                ivGender.setImageResource(R.drawable.ic_avatar_any_gender_circle_bg);
            }

            setupCurrentInputFloor();

            // The branches are exclusive, so board "1" with a non-female user takes the restricted
            // path even if the board is also stand-alone.
            if ("1".equals(getPresenter().getCurrentArticle().boardId) && !ForumManager.getUser(getActivity()).isFemale()) {
                setInputGirlOnly();
            } else if (ForumStandAloneHelper.isBoardStandAlone(getPresenter().getCurrentArticle().boardId)) {
                handleAppStandAlone(getPresenter().getCurrentArticle().boardId);
            }

            bottomBtnHeart.setImageResource(getPresenter().getArticlePreference().liked ? R.drawable.ic_heart_red : R.drawable.ic_heart_holo_red);
            bottomBtnFlag.setImageResource(getPresenter().getArticlePreference().bookmarked ? R.drawable.ic_forum_flag : R.drawable.ic_forum_flag_grey_holo);

            // A featured article that the user has not yet liked also shows the heart hint.
            if (getPresenter().getCurrentArticle().isFeature) {
                if (!getPresenter().getArticlePreference().liked) {
                    showHeartGiveHint();
                }
            }
        } else {
            inputContainer.setVisibility(View.GONE);
        }

        handleNameDropdown();
    }

    /**
     * Shows the number the next comment will take: with 12 comments the label shows floor 13.
     */
    @Override
    public void setupCurrentInputFloor() {
        tvFloor.setText(String.format(getString(R.string.count_floors), getPresenter().getCurrentArticle().comments + 1));
    }

    /**
     * The article author replies with the article's own nickname setting; others pick a name from a popup.
     */
    private void handleNameDropdown() {
        ForumUser user = ForumManager.getUser(getActivity());
        // Only users with a nickname get the name control. For the author it is a fixed,
        // non-clickable label that follows the article: the article's nickname with the crown, or
        // the anonymous name without it. setUseNickname passes that choice to the presenter.
        if (user != null && !TextUtils.isEmpty(user.nickname)) {
            vNameContainer.setVisibility(View.VISIBLE);
            if (getPresenter().getCurrentArticle().authorId.equals(user.id)) { // for author only
                vNameContainer.setClickable(false);
                tvReplyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (!TextUtils.isEmpty(getPresenter().getCurrentArticle().nickname)) {
                    vCrown.setVisibility(View.VISIBLE);
                    tvReplyName.setText(getPresenter().getCurrentArticle().nickname);
                    getPresenter().setUseNickname(true);
                } else {
                    vCrown.setVisibility(View.GONE); // anonymous for all replies
                    tvReplyName.setText(R.string.text_anonymous_name);
                    getPresenter().setUseNickname(false);
                }
            } else { // for others
                // Other users choose a name in a popup opened by a tap on the name container,
                // whose touch area is enlarged first.
                enlargeNicknameTouchArea();
                initNicknamePopup();
                vNameContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mNicknamePopup.show();
                    }
                });
            }
        } else {
            vNameContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Waits for the first layout so getHitRect returns real bounds, and removes itself so it runs
     * only once. It then widens the rectangle by the padding dimension on every side and gives it
     * to the parent as a TouchDelegate. A 100 by 40 pixel hit area with a 16 pixel padding becomes
     * a 132 by 72 area. The delegate is set only when the parent is a View.
     */
    private void enlargeNicknameTouchArea() {
        vNameContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vNameContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                Rect delegateArea = new Rect();
                vNameContainer.getHitRect(delegateArea);
                int dp = getResources().getDimensionPixelSize(R.dimen.item_content_double_padding);
                delegateArea.top -= dp;
                delegateArea.bottom += dp;
                delegateArea.left -= dp;
                delegateArea.right += dp;
                TouchDelegate touchDelegate = new TouchDelegate(delegateArea, vNameContainer);
                if (View.class.isInstance(vNameContainer.getParent())) {
                    ((View) vNameContainer.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /**
     * The width fits the adapter's widest entry and the height is 114 dp converted to pixels. The
     * popup is modal, so touches outside close it.
     */
    private void initNicknamePopup() {
        mNicknamePopup = new ListPopupWindow(getActivity());
        final NicknameAdapter adapter = new NicknameAdapter(getActivity());
        mNicknamePopup.setAdapter(adapter);
        mNicknamePopup.setWidth(adapter.measureContentWidth());
        mNicknamePopup.setHeight(Utils.convertDpToPx(getActivity(), 114));
        mNicknamePopup.setAnchorView(tvReplyName);
        mNicknamePopup.setModal(true);
        // Row 0 selects the anonymous name, turns the nickname off and hides the crown. Row 1
        // turns the nickname on and shows the crown. The chosen text goes into the name label.
        mNicknamePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tvReplyName.setText(adapter.getItem(position));
                getPresenter().setUseNickname(position == 1);
                vCrown.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                mNicknamePopup.dismiss();
            }
        });
    }

    /**
     * Reads the scroll target from the fragment arguments. The default is 0, the header row, when
     * the value is absent or has been cleared.
     */
    @Override
    public int getIntentScrollTargetPosition() {
        return getArguments().getInt(KEY_TARGET_SCROLL_POSITION, 0);
    }

    @Override
    public void clearTargetScrollPosition() {
        if (getArguments() != null) {
            getArguments().remove(KEY_TARGET_SCROLL_POSITION);
        }
    }

    /**
     * SNAP_TO_START stops the target row at the top of the list instead of at the nearest edge.
     * Nothing scrolls while the fragment has no activity.
     */
    @Override
    public void scrollToPosition(int position) {
        if (getActivity() != null) {
            if (mSmoothScroller == null) {
                mSmoothScroller = new LinearSmoothScroller(getActivity()) {
                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    };
                };
            }
            mSmoothScroller.setTargetPosition(position);
            mRecyclerView.getLayoutManager().startSmoothScroll(mSmoothScroller);
        }
    }

    /**
     * Floor links in the header ask the presenter for that floor's comment. The follow toggle
     * follows or unfollows according to its new checked state.
     */
    @Override
    protected AdapterItem<Article> createHeaderAdapterItem() {
        return new ArticleDetailItem(getPresenter(), simpleDateFormat, new FloorClickCallback() {
            @Override
            public void onClick(int floor) {
                getPresenter().getCommentIfExists(getPresenter().getCurrentArticle().id, floor);
            }
        }, new ArticleFollowBtnCallback() {
            @Override
            public void onClick(boolean clicked) {
                if (clicked) {
                    getPresenter().followArticle(ForumManager.getAccessToken(getActivity()), getPresenter().getCurrentArticle().id);
                } else {
                    getPresenter().unfollowArticle(ForumManager.getAccessToken(getActivity()), getPresenter().getCurrentArticle().id);
                }
            }
        });
    }

    /**
     * Placeholder row shown while a page of comments is still loading.
     */
    @Override
    protected AdapterItem createDummyAdapterItem() {
        return new DummyLoadingItem();
    }

    /**
     * Each comment row receives the article author id and the viewer id, which is null when signed
     * out. These decide its floor label and which buttons and menu entries it offers. The
     * presenter is cast to LikedCommentIdsWrapper so rows can read the liked ids.
     */
    @Override
    protected AdapterItem createListItem(int position) {
        String articleAuthorId = getPresenter().getCurrentArticle().authorId;
        String myselfId = ForumManager.getUser(getActivity()) != null ? ForumManager.getUser(getActivity()).id : null;
        return new ArticleCommentItem(articleAuthorId, myselfId, (ForumDetailContract.LikedCommentIdsWrapper) getPresenter(),
                new FloorClickCallback() {
                    @Override
                    public void onClick(int floor) {
                        getPresenter().getCommentIfExists(getPresenter().getCurrentArticle().id, floor);
                    }
                },
                new CommentBtnsCallback() {
                    // Optimistic like toggle: the local liked set and count change at once, the
                    // request goes to the presenter, and the row is redrawn. position is the
                    // adapter row, so row 5 is data[4], and a comment at 7 likes goes to 8 on like
                    // or 6 on unlike.
                    @Override
                    public void onLikeClick(String commentId, int position) {
                        int indexInData = position-1;
                        ArticleComment comment = getData().get(indexInData);
                        if (getPresenter().getArticlePreference().likedCommentIds.contains(commentId)) {
                            getPresenter().getArticlePreference().likedCommentIds.remove(commentId);
                            getPresenter().unlikeComment(ForumManager.getAccessToken(getActivity()), commentId);
                            comment.likes--;
                        } else {
                            getPresenter().getArticlePreference().likedCommentIds.add(commentId);
                            getPresenter().likeComment(ForumManager.getAccessToken(getActivity()), commentId);
                            comment.likes++;
                        }
                        getData().set(indexInData, comment);
                        notifyItemChanged(position);
                    }

                    // Opens the edit screen for a result, passing the adapter row, the current
                    // content and whether the comment has a nickname.
                    @Override
                    public void editComment(String commentId, int position, String originalContent, boolean hasNickname) {
                        startActivityForResult(ForumEditCommentFragment.getLaunchIntent(getActivity(), commentId, position, originalContent, hasNickname),
                                REQUEST_CODE_EDIT_COMMENT);
                    }

                    // After confirmation, and only when the presenter reports success, the comment
                    // at position - 1 in the data is marked deleted by the author and its row is
                    // redrawn. On error the row is left unchanged.
                    @Override
                    public void removeComment(final String commentId, final int position) {
                        new MaterialDialog.Builder(getActivity())
                                .content(R.string.dialog_content_confirm_remove_comment)
                                .negativeText(android.R.string.cancel)
                                .positiveText(android.R.string.yes)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        getPresenter().removeComment(ForumManager.getAccessToken(getActivity()), commentId, new ForumDetailContract.OperationCallback() {
                                            @Override
                                            public void onComplete() {
                                                int indexInData = position-1;
                                                ArticleComment comment = getData().get(indexInData);
                                                comment.markDeletedByAuthor();
                                                getData().set(indexInData, comment);
                                                notifyItemChanged(position);
                                            }

                                            @Override
                                            public void onError(Throwable error) {

                                            }
                                        });
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void reportComment(String commentId) {
                        showReportDialog(commentId, false);
                    }

                    // Does nothing while the comment editor is disabled. Otherwise the comment
                    // becomes the presenter's reply target. If the comment editor has focus, the
                    // article author is switched directly to the reply editor. If not, the reply
                    // editor gets focus, the keyboard opens and the list scrolls to the comment.
                    @Override
                    public void onReplyClick(ArticleComment comment) {
                        if (msgInput.isEnabled()) {
                            getPresenter().setCurrentReplyComment(comment);
                            if (isArticleAuthor()) {
                                if (msgInput.hasFocus()) {
                                    switchToReplyInput();
                                } else {
                                    authorReplyInput.requestFocus();
                                    showSoftKeyboard();
                                    // Adapter positions sit one above data indexes; the comment is
                                    // looked up by id, because the list order may not follow floors.
                                    scrollToPosition(indexOfComment(comment.id) + 1);
                                }
                            } else {
                                // Non-authors get a floor reference appended to their comment
                                // text, on a new line when the editor already holds text. The
                                // editor is then focused and the keyboard opened.
                                Editable content = msgInput.getText();
                                String linebreak = TextUtils.isEmpty(content) ? "" : "\n";
                                content.append(linebreak).append(String.format(getString(R.string.count_floors), comment.floor));
                                msgInput.setText(content);
                                msgInput.requestFocus();
                                showSoftKeyboard();
                            }
                        }
                    }

                    // Only authors of more than one comment open the per-user comment list. The
                    // liked ids and like counts it returns are applied in onActivityResult.
                    @Override
                    public void onAvatarClick(ArticleComment comment) {
                        if (comment.replyCounts > 1) {
                            Intent launchIntent = ForumUserCommentsFragment.getLaunchIntent(getActivity(), getPresenter().getCurrentArticle().id,
                                    getPresenter().getCurrentArticle().authorId, (ArrayList) getPresenter().getArticlePreference().likedCommentIds,
                                    getPresenter().getCurrentArticle().comments, comment);
                            startActivityForResult(launchIntent, REQUEST_CODE_SHOW_USER_COMMENTS);
                        }
                    }

                    // Asks for a reason first, and a null selection stops there. On success the
                    // presenter's callback marks the comment at position - 1 as deleted by an
                    // admin and redraws its row.
                    @Override
                    public void adminDeleteComment(final String commentId, final int position) {
                        showAdminDeleteReasonDialog(new ForumDetailContract.DialogSingleChoiceCallback() {
                            @Override
                            public void onSelection(String selection) {
                                if (selection != null) {
                                    getPresenter().adminRemoveComment(ForumManager.getAccessToken(getActivity()), getPresenter().getCurrentArticle().id,
                                            commentId, new ForumDetailContract.OperationCallback() {
                                                @Override
                                                public void onComplete() {
                                                    int indexInData = position-1;
                                                    ArticleComment comment = getData().get(indexInData);
                                                    comment.markDeletedByAdmin();
                                                    getData().set(indexInData, comment);
                                                    notifyItemChanged(position);
                                                }

                                                @Override
                                                public void onError(Throwable error) {

                                                }
                                            });
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Single-choice list with nothing preselected (-1). Picking a reason opens a confirmation.
     * reportingArticle decides whether the confirmed report is sent for the article or for a
     * comment.
     */
    private void showReportDialog(final String id, final boolean reportingArticle) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.text_choose_reason)
                .titleColorRes(R.color.forumPrimary)
                .positiveText(R.string.text_action_send)
                .positiveColor(ForumManager.getPrimaryColor(getActivity()))
                .widgetColor(ForumManager.getPrimaryColor(getActivity()))
                .items(R.array.dialog_report_forum_illegal_reasons)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (text != null) {
                            showReportIllegalConfirmDialog(reportingArticle, id, text.toString());
                        }
                        return true;
                    }
                }
                )
                .show();
    }

    /**
     * Sends the report only on yes, with the reason text exactly as picked from the list.
     */
    private void showReportIllegalConfirmDialog(final boolean reportingArticle, final String id, final String reason) {
        new MaterialDialog.Builder(getActivity())
                .content(R.string.dialog_title_report_illegal_warning)
                .positiveText(android.R.string.yes)
                .negativeText(android.R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (reportingArticle) {
                            getPresenter().reportArticle(ForumManager.getAccessToken(getActivity()), id, reason);
                        } else {
                            getPresenter().reportComment(ForumManager.getAccessToken(getActivity()), id, reason);
                        }
                    }
                })
                .show();
    }

    /**
     * Passes the chosen reason text to the callback, or null when the selection carries no text.
     */
    @Override
    public void showAdminDeleteReasonDialog(final ForumDetailContract.DialogSingleChoiceCallback callback) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.text_choose_reason)
                .titleColorRes(R.color.colorPrimary)
                .positiveText(R.string.text_action_send)
                .positiveColor(ForumManager.getPrimaryColor(getActivity()))
                .widgetColor(ForumManager.getPrimaryColor(getActivity()))
                .items(R.array.dialog_admin_manage_forum_illegal_reasons)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (text != null) {
                            callback.onSelection(text.toString());
                        } else {
                            callback.onSelection(null);
                        }
                        return true;
                    }
                })
                .show();
    }

    /**
     * Runs the callback only on yes.
     */
    @Override
    public void showAdminFeatureArticleConfirmDialog(ForumDetailContract.DialogCallback callback) {
        new MaterialDialog.Builder(getActivity())
                .content(R.string.dialog_content_confirm_feature_article)
                .positiveText(android.R.string.yes)
                .negativeText(android.R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callback.onPositive();
                    }
                })
                .show();
    }

    /**
     * Shows a popup near the heart button. The text view is looked up, but its text is left as the
     * layout defines it.
     */
    public void showHeartGiveHint() {
        View hint = LayoutInflater.from(getActivity()).inflate(R.layout.popup_forum_hint_heart, null);
        TextView text = (TextView) hint.findViewById(R.id.text);

        // Any earlier hint is dismissed first, so popupHint only ever refers to the newest one.
        if (popupHint != null) {
            popupHint.dismiss();
        }
        final PopupWindow popup = new PopupWindow(getActivity());
        popupHint = popup;
        popupHint.setContentView(hint);
        popupHint.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupHint.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupHint.setAnimationStyle(android.R.style.Animation_Dialog);
        popupHint.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.popup_window_transparent));
        popupHint.setOutsideTouchable(true);
        popupHint.setTouchable(true);
        // A touch inside the popup dismisses it and is consumed. Touches outside also close it
        // because it is outside-touchable.
        popupHint.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                popup.dismiss();
                return true;
            }
        });

        // Placement waits for the input bar's next layout so that the heart button's screen
        // position is known. The listener removes itself so the popup is placed only once.
        inputContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                inputContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int[] locationXY = new int[2];
                bottomBtnHeart.getLocationOnScreen(locationXY);
                // Anchors the popup at the top-end of the content container, 10 dp from the end
                // edge. Its top sits above the heart: a heart with its top at y 1800, height 96
                // and bottom padding 12 gives y = 1800 - 96 - 12 = 1692.
                popup.showAtLocation(mContentContainer, Gravity.TOP | Gravity.END,
                        Utils.convertDpToPx(getActivity(), 10),
                        locationXY[1] - bottomBtnHeart.getHeight() - bottomBtnHeart.getPaddingBottom());
            }
        });
    }

    /**
     * Shows one comment, fetched by floor, in a dialog that reuses the comment row layout. Liking
     * and opening the user's comment list work here, while the menu and reply buttons are hidden.
     */
    @Override
    public void showSingleComment(final ArticleComment comment) {
        ArticleCommentItem item = new ArticleCommentItem(getPresenter().getCurrentArticle().authorId,
                                    ForumManager.getUser(getActivity()) != null ? ForumManager.getUser(getActivity()).id : null,
                                    (ForumDetailContract.LikedCommentIdsWrapper) getPresenter(), null, null);
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(item.getLayoutResId(), true)
                .build();

        // The callbacks are set before handleData binds the text, because the floor spans use the
        // floorCallback field when the text handler builds them. A floor link closes this dialog
        // and asks for that floor.
        item.setFloorCallback(new FloorClickCallback() {
            @Override
            public void onClick(int floor) {
                getPresenter().getCommentIfExists(getPresenter().getCurrentArticle().id, floor);
                dialog.dismiss();
            }
        });

        // The comment object shown in the dialog is changed directly, and the dialog's heart is
        // redrawn through toggleLikeState.
        item.setBtnsCallback(new CommentBtnsCallback() {
            @Override
            public void onLikeClick(String commentId, int position) {
                // The comment is looked up by id, because the list order may not follow floors.
                int indexInData = indexOfComment(commentId);
                if (getPresenter().getArticlePreference().likedCommentIds.contains(commentId)) {
                    getPresenter().getArticlePreference().likedCommentIds.remove(commentId);
                    getPresenter().unlikeComment(ForumManager.getAccessToken(getActivity()), commentId);
                    comment.likes--;
                    item.toggleLikeState(false, comment.likes);
                } else {
                    getPresenter().getArticlePreference().likedCommentIds.add(commentId);
                    getPresenter().likeComment(ForumManager.getAccessToken(getActivity()), commentId);
                    comment.likes++;
                    item.toggleLikeState(true, comment.likes);
                }
                // The list may not hold this comment yet, because it was fetched on its own. Only
                // the dialog is updated then.
                if (indexInData >= 0) {
                    getData().set(indexInData, comment);
                    notifyItemChanged(indexInData + 1);
                }
            }

            @Override
            public void editComment(String commentId, int position, String originalContent, boolean hasNickname) {
                // do nothing
            }

            @Override
            public void removeComment(String commentId, int position) {
                // do nothing
            }

            @Override
            public void reportComment(String commentId) {
                // do nothing
            }

            @Override
            public void onReplyClick(ArticleComment comment) {
                // do nothing
            }

            @Override
            public void onAvatarClick(ArticleComment comment) {
                if (comment.replyCounts > 1) {
                    Intent launchIntent = ForumUserCommentsFragment.getLaunchIntent(getActivity(), getPresenter().getCurrentArticle().id,
                            getPresenter().getCurrentArticle().authorId, (ArrayList) getPresenter().getArticlePreference().likedCommentIds,
                            getPresenter().getCurrentArticle().comments, comment);
                    startActivityForResult(launchIntent, REQUEST_CODE_SHOW_USER_COMMENTS);
                }
            }

            @Override
            public void adminDeleteComment(String commentId, int position) {
                // do nothing
            }
        });

        // The dialog's custom view goes through the same bind, setViews and handleData steps as a
        // list row.
        View customView = dialog.getCustomView();
        item.bindViews(customView);
        item.setViews(customView);
        // The floor is passed as the position, so a like click in this dialog reaches onLikeClick
        // with position = floor.
        item.handleData(comment, comment.floor);
        // Hides the menu and reply buttons after handleData, which would otherwise have set them
        // visible.
        item.hideControlSection();
        item.resetRootPadding();
        dialog.show();
    }

    /**
     * Binds the article header row. setViews installs listeners and text handlers once per view,
     * and handleData fills in the fields on each bind. The class implements ViewSortSwitcher so
     * the presenter can change the sort label.
     */
    static class ArticleDetailItem implements AdapterItem<Article>, ForumDetailContract.ViewSortSwitcher {

        @BindView(R.id.tag) TextView tag;
        @BindView(R.id.replySeparator) View replySeparator;
        @BindView(R.id.ic_gender) ImageView icGender;
        @BindView(R.id.tvSorter) TextView tvSorter;
        @BindView(R.id.containerRelatedArticles) LinearLayout relatedContainer;
        @BindView(R.id.tvEmptyComment) View tvEmptyComment;
        @BindView(R.id.btn_follow) ToggleButton btnFollow;
        @BindView(R.id.date) TextView date;
        @BindView(R.id.article_title) TextView articleTitle;
        @BindView(R.id.article_body) RichViewer articleBody;
        @BindView(R.id.count_read) TextView countRead;
        @BindView(R.id.count_heart) TextView countHeart;
        @BindView(R.id.count_reply) TextView countReply;
        @BindView(R.id.name) TextView tvName;
        @BindView(R.id.view_repost_article) View viewRePostArticle;
        @BindView(R.id.crown) View vCrown;
        @BindView(R.id.sectionRelatedArticles) View sectionRelatedArticles;

        private SimpleDateFormat simpleDateFormat;
        private ForumDetailContract.Presenter mPresenter;
        private FloorClickCallback mCallbackFloor;
        private ArticleFollowBtnCallback mCallbackBtnFollow;

        ArticleDetailItem(ForumDetailContract.Presenter presenter, SimpleDateFormat simpleDateFormat,
                          FloorClickCallback callbackFloor, ArticleFollowBtnCallback callbackBtnFollow) {
            mPresenter = presenter;
            this.simpleDateFormat = simpleDateFormat;
            this.mCallbackFloor = callbackFloor;
            this.mCallbackBtnFollow = callbackBtnFollow;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_forum_article_detail;
        }

        @Override
        public void bindViews(View root) {
            ButterKnife.bind(this, root);
        }

        /**
         * Follow taps reach the callback only for signed-in users. handleData also disables the
         * button when no one is signed in.
         */
        @Override
        public void setViews(View root) {
            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ForumManager.getUser(btnFollow.getContext()) != null) {
                        mCallbackBtnFollow.onClick(btnFollow.isChecked());
                    }
                }
            });

            // Plain-text runs of the rich body become text views in which floor references and web
            // addresses are links without underline in the forum colour. LinkMovementMethod is
            // needed for the spans to receive taps.
            articleBody.setPureTextHandler(new RichViewContract.ViewHandler() {
                @Override
                public RichViewContract.RichTextView handleView(CharSequence value) {
                    RichTextView textView = RichTextView.create(articleBody.getContext());
                    Spanny spanny = getFloorSpannableString(articleBody.getContext(), Utils.unescapeHtml(value.toString()), mCallbackFloor);
                    spanny.setSpan(WEB_URL.matcher(spanny.toString()), new Spanny.GetRegexSpan() {
                        @Override
                        public Object getSpan(final String regex) {
                            return new URLSpan(regex) {
                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);
                                    ds.setColor(ContextCompat.getColor(articleBody.getContext(), R.color.forumPrimary));
                                }
                            };
                        }
                    });
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(spanny);
                    return textView;
                }
            });

            enlargeNicknameTouchArea();

            // Opens the author's profile list only when the article has a nickname. The avatar is
            // chosen by testing male, female and isPig in that order, with the any-gender avatar
            // as the fallback.
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int iconRes = mPresenter.getCurrentArticle().isMale() ?
                            R.drawable.ic_avatar_male_circle_bg :
                            mPresenter.getCurrentArticle().isFemale() ?
                                    R.drawable.ic_avatar_female_circle_bg :
                                    mPresenter.getCurrentArticle().isPig() ? R.drawable.ic_avatar_pig_circle_bg :
                                            R.drawable.ic_avatar_any_gender_circle_bg;
                    if (!TextUtils.isEmpty(mPresenter.getCurrentArticle().nickname)) {
                        icGender.getContext().startActivity(ForumProfileArticleActivity.getLaunchIntent(icGender.getContext(),
                                mPresenter.getCurrentArticle().authorId, mPresenter.getCurrentArticle().nickname, iconRes));
                    }
                }
            });

            setupTvSorter();
        }

        /**
         * The chosen order goes to the presenter along with this item, which lets the presenter
         * switch the label through setSortLoading, setSortByFloor or setSortByHeart.
         */
        private void setupTvSorter() {
            tvSorter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(tvSorter.getContext(), tvSorter);
                    popupMenu.inflate(R.menu.menu_forum_comment_sort);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_sort_by_floor:
                                    mPresenter.setCommentSortByFloor(ArticleDetailItem.this);
                                    break;
                                case R.id.action_sort_by_heart:
                                    mPresenter.setCommentSortByHeart(ArticleDetailItem.this);
                                    break;
                            }
                            return true;
                        }
                    });

                    popupMenu.show();
                }
            });
        }

        /**
         * The avatar follows the article's gender checks. A nickname sets the name text and makes
         * it clickable with an arrow and the crown. Otherwise the name is the pig or anonymous
         * label and cannot be clicked.
         */
        @Override
        public void handleData(Article data, int position) {

            if (data.isMale()) {
                icGender.setImageResource(R.drawable.ic_avatar_male);
            } else if (data.isFemale()) {
                icGender.setImageResource(R.drawable.ic_avatar_female);
            } else if (data.isPig()) {
                icGender.setImageResource(R.drawable.ic_avatar_pig);
                tvName.setText(R.string.text_pig_name);
            } else {
                icGender.setImageResource(R.drawable.ic_avatar_any_gender);
            }

            if (!TextUtils.isEmpty(data.nickname)) {
                tvName.setText(data.nickname);
                tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_grey, 0);
                vCrown.setVisibility(View.VISIBLE);
                tvName.setClickable(true);
            } else {
                tvName.setText(data.isPig() ? R.string.text_pig_name : R.string.text_anonymous_name);
                tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tvName.setClickable(false);
                vCrown.setVisibility(View.GONE);
            }
            tag.setText(data.board);
            // The timestamp is in seconds and is multiplied by the long literal 1000L. Values
            // above about 2,147,483 seconds therefore do not overflow int arithmetic.
            date.setText(simpleDateFormat.format(new Date(data.timestamp * 1000L)));
            articleTitle.setText(Utils.unescapeHtml(data.title));
            articleBody.setText(data.context);
            countRead.setText(String.valueOf(data.views));
            countHeart.setText(String.valueOf(data.likes));
            countReply.setText(String.valueOf(data.comments));

            // The empty-comments hint and the follow state come from presenter data, not from the
            // article. handleSwitchView receives this item as the sort switcher.
            tvEmptyComment.setVisibility(mPresenter.getCommentCounts() == 0 ? View.VISIBLE : View.GONE);
            btnFollow.setText(mPresenter.getArticlePreference().followed ? R.string.text_followed_article : R.string.text_follow_article);
            btnFollow.setChecked(mPresenter.getArticlePreference().followed);
            btnFollow.setEnabled(ForumManager.getUser(btnFollow.getContext()) != null);
            mPresenter.handleSwitchView(this);
            disableButtonsIfDeleted();
            handleRePostSection(data);
            handleRelatedArticlesSection();
        }

        /**
         * A deleted article hides only the follow button.
         */
        private void disableButtonsIfDeleted() {
            boolean isDeleted = !TextUtils.isEmpty(mPresenter.getCurrentArticle().reasonDeleted);
            btnFollow.setVisibility(isDeleted ? View.GONE : View.VISIBLE);
        }

        /**
         * When the article reposts another, a card shows the source's avatar, title and preview,
         * and a tap opens that article in a new detail screen. Without a repost the card is
         * hidden.
         */
        private void handleRePostSection(Article data) {
            final Article rePostArticle = data.rePostArticle;
            if (rePostArticle != null) {
                viewRePostArticle.setVisibility(View.VISIBLE);
                ImageView ivIcon = (ImageView) viewRePostArticle.findViewById(android.R.id.icon);
                TextView tvTitle = (TextView) viewRePostArticle.findViewById(android.R.id.text1);
                TextView tvContent = (TextView) viewRePostArticle.findViewById(android.R.id.text2);

                if (rePostArticle.isMale()) {
                    ivIcon.setImageResource(R.drawable.ic_avatar_male_circle_bg);
                } else if (rePostArticle.isFemale()) {
                    ivIcon.setImageResource(R.drawable.ic_avatar_female_circle_bg);
                } else if (rePostArticle.isPig()) {
                    ivIcon.setImageResource(R.drawable.ic_avatar_pig_circle_bg);
                } else {
                    ivIcon.setImageResource(R.drawable.ic_avatar_any_gender_circle_bg);
                }
                tvTitle.setText(rePostArticle.title);
                tvContent.setText(rePostArticle.preview);
                viewRePostArticle.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewRePostArticle.getContext().startActivity(ForumDetailFragment.getLaunchIntent(viewRePostArticle.getContext(),
                                rePostArticle.id, rePostArticle.title));
                    }
                });
            } else {
                viewRePostArticle.setVisibility(View.GONE);
            }
        }

        /**
         * Same enlargement as the fragment's own method, applied to the author name inside the
         * header row.
         */
        private void enlargeNicknameTouchArea() {
            tvName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tvName.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    Rect delegateArea = new Rect();
                    tvName.getHitRect(delegateArea);
                    int dp = tvName.getResources().getDimensionPixelSize(R.dimen.item_content_double_padding);
                    delegateArea.top -= dp;
                    delegateArea.bottom += dp;
                    delegateArea.left -= dp;
                    delegateArea.right += dp;
                    TouchDelegate touchDelegate = new TouchDelegate(delegateArea, tvName);
                    if (View.class.isInstance(tvName.getParent())) {
                        ((View) tvName.getParent()).setTouchDelegate(touchDelegate);
                    }
                }
            });
        }

        @Override
        public void setSortByHeart() {
            tvSorter.setEnabled(true);
            tvSorter.setText(R.string.text_sort_by_heart);
        }

        @Override
        public void setSortByFloor() {
            tvSorter.setEnabled(true);
            tvSorter.setText(R.string.text_sort_by_floor);
        }

        /**
         * Disabling the sorter while sorting keeps it from taking taps. setSortByHeart and
         * setSortByFloor enable it again.
         */
        @Override
        public void setSortLoading() {
            tvSorter.setEnabled(false);
            tvSorter.setText(R.string.text_sorting);
        }

        /**
         * Views are removed before new ones are added, so rebinding the header does not stack
         * duplicate entries. A null or empty list hides the whole section.
         */
        private void handleRelatedArticlesSection() {
            final List<Article> relatedArticles = mPresenter.getRelatedArticles();
            if (relatedArticles != null && !relatedArticles.isEmpty()) {
                sectionRelatedArticles.setVisibility(View.VISIBLE);
                relatedContainer.removeAllViews();
                for (final Article article : relatedArticles) {
                    relatedContainer.addView(getItemViewWithArticle(article));
                }
            } else {
                sectionRelatedArticles.setVisibility(View.GONE);
            }
        }

        /**
         * Each related row shows the unescaped title and opens that article in a new detail
         * screen.
         */
        private View getItemViewWithArticle(final Article article) {
            View itemView = View.inflate(relatedContainer.getContext(), R.layout.item_related_articles, null);
            ((TextView) itemView.findViewById(R.id.tvRelatedArticleTitle)).setText(Utils.unescapeHtml(article.title));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    relatedContainer.getContext().startActivity(ForumDetailFragment.getLaunchIntent(
                            relatedContainer.getContext(), article.id, article.title));
                }
            });
            return itemView;
        }
    }

    static interface ArticleBtnCallback {
        void onClick();
    }

    /**
     * checked is the toggle's state after the tap: true follows and false unfollows.
     */
    static interface ArticleFollowBtnCallback {
        void onClick(boolean checked);
    }

    /**
     * Receives the floor number parsed from a tapped floor reference.
     */
    public static interface FloorClickCallback {
        void onClick(int floor);
    }

    /**
     * Row actions raised by ArticleCommentItem. position is the adapter row the item was last
     * bound at, or the floor when the row is shown in the single-comment dialog.
     */
    public static interface CommentBtnsCallback {
        void onLikeClick(String commentId, int position);
        void editComment(String commentId, int position, String originalContent, boolean hasNickname);
        void removeComment(String commentId, int position); // author deletion
        void reportComment(String commentId);
        void onReplyClick(ArticleComment comment);
        void adminDeleteComment(String commentId, int position);
        void onAvatarClick(ArticleComment comment);
    }

    /**
     * Binds one comment row; the single-comment dialog also uses it. handleData stores the bound
     * comment, its author and its position. The listeners installed by setViews read these at
     * click time, so each click acts on the most recently bound comment.
     */
    public static class ArticleCommentItem implements AdapterItem<ArticleComment> {

        @BindView(R.id.root) View root;
        @BindView(R.id.ic_gender) ImageView icGender;
        @BindView(R.id.infoContainer) View vInfoContainer;
        @BindView(R.id.nameContainer) View vNameContainer;
        @BindView(R.id.crown) View vCrown;
        @BindView(R.id.name) TextView name;
        @BindView(R.id.date) TextView date;
        @BindView(android.R.id.text1) RichViewer content;
        @BindView(R.id.btn_heart) View btnHeart;
        @BindView(R.id.btn_reply) TextView btnReply;
        @BindView(R.id.floor) TextView tvFloor;
        @BindView(R.id.containerAuthorReply) View vContainerAuthorReply;
        @BindView(R.id.tvAuthorReply) RichViewer vAuthorReply;
        @BindView(R.id.btn_menu) ImageView btnMenu;
        @BindView(R.id.ic_heart) ImageView icHeart;
        @BindView(R.id.count_heart) TextView countHeart;
        @BindView(R.id.arrow) View vArrow;
        @BindView(R.id.vHeartCount) View vHeartCount;
        @BindView(R.id.tvHot) View vHot;
        @BindView(R.id.controls) View vControls;
        @BindView(R.id.tvReplies) TextView tvReplies;

        /**
         * Null when the viewer is signed out. This gates liking, avatar and profile taps, and the
         * reply and menu buttons.
         */
        private String myselfId;
        private String articleAuthorId;
        private CommentBtnsCallback btnCallback;
        private FloorClickCallback floorCallback;
        private String currentAuthorId;
        private int currentPos;
        private ArticleComment currentComment;
        private PrettyTime prettyTime = new PrettyTime();
        private ForumDetailContract.LikedCommentIdsWrapper likedIdWrapper;

        public ArticleCommentItem(String authorId, String myselfId, ForumDetailContract.LikedCommentIdsWrapper likedIdWrapper,
                                  FloorClickCallback floorCallback, CommentBtnsCallback btnCallback) {
            this.myselfId = myselfId;
            this.articleAuthorId = authorId;
            this.btnCallback = btnCallback;
            this.floorCallback = floorCallback;
            this.likedIdWrapper = likedIdWrapper;
        }

        @Override
        public void bindViews(View root) {
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(View root) {
            btnReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnCallback.onReplyClick(currentComment);
                }
            });

            btnHeart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (myselfId != null) {
                        btnCallback.onLikeClick(currentComment.id, currentPos);
                    }
                }
            });

            // For the viewer's own comments the report entry is removed, leaving edit and remove.
            // For other users' comments edit and remove are removed, and admin delete stays only
            // for admins.
            btnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(btnMenu.getContext(), btnMenu);
                    popupMenu.inflate(R.menu.menu_forum_comment);
                    if (currentAuthorId.equals(ForumManager.getUser(btnMenu.getContext()).id)) { // only for myself
                        popupMenu.getMenu().removeItem(R.id.action_report_illegal);
                    } else {
                        if (!ForumManager.getUser(btnMenu.getContext()).isAdmin()) { // only for other users, and admins
                            popupMenu.getMenu().removeItem(R.id.action_admin_delete_comment);
                        }
                        popupMenu.getMenu().removeItem(R.id.action_edit_comment);
                        popupMenu.getMenu().removeItem(R.id.action_remove_comment);
                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_edit_comment:
                                    btnCallback.editComment(currentComment.id, currentPos, currentComment.content,
                                            !TextUtils.isEmpty(currentComment.nickname));
                                    break;
                                case R.id.action_remove_comment: // author deletion
                                    btnCallback.removeComment(currentComment.id, currentPos);
                                    break;
                                case R.id.action_report_illegal:
                                    btnCallback.reportComment(currentComment.id);
                                    break;
                                case R.id.action_admin_delete_comment:
                                    btnCallback.adminDeleteComment(currentComment.id, currentPos);
                                    break;
                            }
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });

            // Avatar taps are passed on only for signed-in viewers.
            icGender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (myselfId != null) {
                       btnCallback.onAvatarClick(currentComment);
                    }
                }
            });

            // Text handler for the comment body, built the same way as the article body's.
            content.setPureTextHandler(new RichViewContract.ViewHandler() {
                @Override
                public RichViewContract.RichTextView handleView(CharSequence value) {
                    RichTextView textView = RichTextView.create(content.getContext());
                    Spanny spanny = getFloorSpannableString(content.getContext(), Utils.unescapeHtml(value.toString()), floorCallback);
                    spanny.setSpan(WEB_URL.matcher(spanny.toString()), new Spanny.GetRegexSpan() {
                        @Override
                        public Object getSpan(final String regex) {
                            return new URLSpan(regex) {
                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);
                                    ds.setColor(ContextCompat.getColor(content.getContext(), R.color.forumPrimary));
                                }
                            };
                        }
                    });
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(spanny);
                    return textView;
                }
            });

            // Author replies use the same span handling, but their links use colorPrimary instead
            // of forumPrimary.
            vAuthorReply.setPureTextHandler(new RichViewContract.ViewHandler() {
                @Override
                public RichViewContract.RichTextView handleView(CharSequence value) {
                    RichTextView textView = RichTextView.create(vAuthorReply.getContext());
                    Spanny spanny = getFloorSpannableString(vAuthorReply.getContext(), Utils.unescapeHtml(value.toString()), floorCallback);
                    spanny.setSpan(WEB_URL.matcher(spanny.toString()), new Spanny.GetRegexSpan() {
                        @Override
                        public Object getSpan(final String regex) {
                            return new URLSpan(regex) {
                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);
                                    ds.setColor(ContextCompat.getColor(vAuthorReply.getContext(), R.color.colorPrimary));
                                }
                            };
                        }
                    });
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(spanny);
                    return textView;
                }
            });

            // Opens the commenter's profile list when the viewer is signed in and the comment has
            // a nickname. The avatar resource follows the comment's gender checks.
            vInfoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myselfId != null && !TextUtils.isEmpty(currentComment.nickname)) {
                        int iconRes = currentComment.isMale() ? R.drawable.ic_avatar_male_circle_bg :
                                currentComment.isFemale() ? R.drawable.ic_avatar_female_circle_bg :
                                        currentComment.isPig() ? R.drawable.ic_avatar_pig_circle_bg :
                                                R.drawable.ic_avatar_any_gender_circle_bg;
                        vInfoContainer.getContext().startActivity(ForumProfileArticleActivity.getLaunchIntent(vInfoContainer.getContext(),
                                currentComment.userId, currentComment.nickname, iconRes));
                    }
                }
            });
        }

        @Override
        public void handleData(ArticleComment data, int position) {
            handleAvatarViews(data, icGender, tvReplies);
            // Floor label precedence: the viewer's own comment first, then the article author's,
            // then the plain label. When the viewer is the article author, their comments get the
            // own-comment label.
            int resId = data.userId.equals(myselfId) ? R.string.count_floors_me : data.userId.equals(articleAuthorId) ? R.string.count_floors_author : R.string.count_floors;
            tvFloor.setText(String.format(tvFloor.getContext().getString(resId), data.floor));
            if (data.deletedByAuthor()) {
                vArrow.setVisibility(View.GONE);
                vCrown.setVisibility(View.GONE);
                name.setText(R.string.text_comment_deleted_by_author);
            } else if (data.deletedByAdmin()) {
                vArrow.setVisibility(View.GONE);
                vCrown.setVisibility(View.GONE);
                name.setText(R.string.text_comment_deleted_by_admin);
            } else {
                if (!TextUtils.isEmpty(data.nickname)) {
                    vArrow.setVisibility(View.VISIBLE);
                    vCrown.setVisibility(View.VISIBLE);
                    name.setText(data.nickname);
                } else {
                    vArrow.setVisibility(View.GONE);
                    vCrown.setVisibility(View.GONE);
                    name.setText(R.string.text_anonymous_name);
                }
            }

            // Relative time from PrettyTime with every space removed, so a phrase of several words
            // is shown as one run of characters.
            date.setText(prettyTime.format(new Date(data.timestamp * 1000L)).replace(" ", ""));
            content.setText(data.content);
            toggleLikeState(likedIdWrapper.getLikedCommentId().contains(data.id), data.likes);
            // On a deleted comment the heart becomes INVISIBLE, keeping its space, while content,
            // controls, reply, menu and the reply text are GONE. The author-reply container still
            // follows whether a reply exists.
            btnHeart.setVisibility(data.deleted() ? View.INVISIBLE : View.VISIBLE);
            btnReply.setVisibility((myselfId == null) || data.deleted() ? View.GONE : View.VISIBLE);
            // For the article author, the reply button offers to add or edit the author reply,
            // depending on whether one exists. Everyone else gets a plain reply label.
            if (ForumManager.getUser(btnReply.getContext()) != null && articleAuthorId.equals(ForumManager.getUser(btnReply.getContext()).id)) {
                if (TextUtils.isEmpty(data.authorReply)) {
                    btnReply.setText(R.string.text_action_author_reply);
                } else {
                    btnReply.setText(R.string.text_action_edit_author_reply);
                }
            } else {
                btnReply.setText(R.string.text_reply);
            }
            btnMenu.setVisibility((myselfId == null) || data.deleted() ? View.GONE : View.VISIBLE);
            content.setVisibility(data.deleted() ? View.GONE : View.VISIBLE);
            vControls.setVisibility(data.deleted() ? View.GONE : View.VISIBLE);
            vContainerAuthorReply.setVisibility(TextUtils.isEmpty(data.authorReply) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(data.authorReply)) {
                vAuthorReply.setText(data.authorReply);
            }
            vAuthorReply.setVisibility(data.deleted() ? View.GONE : View.VISIBLE);

            // Stored after the views are filled, for use by the click listeners from setViews.
            this.currentAuthorId = data.userId;
            this.currentPos = position;
            this.currentComment = data;
        }

        /**
         * Used by the single-comment dialog to drop the menu and reply buttons.
         */
        public void hideControlSection() {
            btnMenu.setVisibility(View.GONE);
            btnReply.setVisibility(View.GONE);
        }

        protected void hideAvatar() {
            icGender.setVisibility(View.GONE);
            tvReplies.setVisibility(View.GONE);
        }

        /**
         * Shows the deletion notice in the content view itself, with admin or author wording.
         */
        protected void showDeletedContent(boolean deletedByAdmin) {
            content.setVisibility(View.VISIBLE);
            content.setText(deletedByAdmin ? content.getResources().getString(R.string.text_comment_deleted_by_admin)
                    : content.getResources().getString(R.string.text_comment_deleted_by_author));
        }

        /**
         * Hides the name and shows the floor as a plain 14 sp label. It reads currentComment, so
         * handleData must run first.
         */
        protected void showFloorOnly() {
            vNameContainer.setVisibility(View.GONE);
            tvFloor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvFloor.setTextColor(ContextCompat.getColor(tvFloor.getContext(), R.color.text_dark_05));
            tvFloor.setText(String.format(tvFloor.getContext().getString(R.string.count_floors), currentComment.floor));
        }

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_forum_article_reply;
        }

        public void setFloorCallback(FloorClickCallback callback) {
            this.floorCallback = callback;
        }

        public void setBtnsCallback(CommentBtnsCallback btnsCallback) {
            this.btnCallback = btnsCallback;
        }

        /**
         * Sets 14 dp horizontal and 4 dp vertical padding, converted to pixels, as the
         * single-comment dialog uses.
         */
        public void resetRootPadding() {
            this.root.setPadding(Utils.convertDpToPx(root.getContext(), 14),
                    Utils.convertDpToPx(root.getContext(), 4),
                    Utils.convertDpToPx(root.getContext(), 14),
                    Utils.convertDpToPx(root.getContext(), 4));
        }

        /**
         * Red filled heart when liked and grey outline otherwise. The activated state of the hot
         * badge, counter box and count follows the liked flag. When the comment is not hot the
         * background is set to null, so a recycled row that was hot loses it.
         */
        public void toggleLikeState(boolean checked, int likes) {
            if (checked) {
                icHeart.setImageResource(R.drawable.ic_heart_red);
            } else {
                icHeart.setImageResource(R.drawable.ic_heart_holo_grey);
            }
            countHeart.setText(String.valueOf(likes));
            vHot.setActivated(checked);
            vHeartCount.setActivated(checked);
            countHeart.setActivated(checked);
            // comments with more than 4 hearts are marked as hot
            if (likes > 4) {
                vHeartCount.setBackgroundResource(R.drawable.bg_hot_comment_bottom);
                vHot.setVisibility(View.VISIBLE);
            } else {
                vHeartCount.setBackgroundDrawable(null);
                vHot.setVisibility(View.GONE);
            }
        }

        /**
         * Picks the circle avatar by gender checks, then formats the reply-count bubble next to
         * it.
         */
        public static void handleAvatarViews(ArticleComment comment, ImageView icon, TextView replies) {
            if (comment.isMale()) {
                icon.setImageResource(R.drawable.ic_avatar_male_circle_bg);
            } else if (comment.isFemale()) {
                icon.setImageResource(R.drawable.ic_avatar_female_circle_bg);
            } else if (comment.isPig()) {
                icon.setImageResource(R.drawable.ic_avatar_pig_circle_bg);
            } else {
                icon.setImageResource(R.drawable.ic_avatar_any_gender_circle_bg);
            }

            handleReplyCounts(comment, replies);
        }

        /**
         * The bubble appears only for more than one comment. Counts of 2 to 9 use the _1
         * background with 5.3 dp right padding, 10 to 99 use _2 and 100 or more use _3, both with
         * 3.3 dp. A count of 0 or 1 hides it.
         */
        private static void handleReplyCounts(ArticleComment comment, TextView replies) {
            if (comment.replyCounts > 1) {
                if (comment.replyCounts < 10) {
                    if (comment.isMale()) {
                        replies.setBackgroundResource(R.drawable.bg_reply_bubble_male_1);
                    } else if (comment.isFemale()) {
                        replies.setBackgroundResource(R.drawable.bg_reply_bubble_female_1);
                    } else if (comment.isPig()) {
                        replies.setBackgroundResource(R.drawable.bg_reply_bubble_pig_1);
                    } else {
                        replies.setBackgroundResource(R.drawable.bg_reply_bubble_any_1);
                    }
                    replies.setPadding(0, Utils.convertDpToPx(replies.getContext(), 2.7f),
                            Utils.convertDpToPx(replies.getContext(), 5.3f), 0);
                } else if (comment.replyCounts > 99) {
                    if (comment.isMale()) {
                        replies.setBackgroundResource(R.drawable.bg_reply_bubble_male_3);
                    } else if (comment.isFemale()) {
                        replies.setBackgroundResource(R.drawable.bg_reply_bubble_female_3);
                    } else if (comment.isPig()) {
                        replies.setBackgroundResource(R.drawable.bg_reply_bubble_pig_3);
                    } else {
                        replies.setBackgroundResource(R.drawable.bg_reply_bubble_any_3);
                    }
                    replies.setPadding(0, Utils.convertDpToPx(replies.getContext(), 2.7f),
                            Utils.convertDpToPx(replies.getContext(), 3.3f), 0);
                } else {
                    if (comment.isMale()) {
                        replies.setBackgroundResource(R.drawable.bg_reply_bubble_male_2);
                    } else if (comment.isFemale()) {
                        replies.setBackgroundResource(R.drawable.bg_reply_bubble_female_2);
                    } else if (comment.isPig()) {
                        replies.setBackgroundResource(R.drawable.bg_reply_bubble_pig_2);
                    } else {
                        replies.setBackgroundResource(R.drawable.bg_reply_bubble_any_2);
                    }
                    replies.setPadding(0, Utils.convertDpToPx(replies.getContext(), 2.7f),
                            Utils.convertDpToPx(replies.getContext(), 3.3f), 0);
                }

                if (comment.isMale()) {
                    setReplyColor(R.color.forum_male, replies);
                } else if (comment.isFemale()) {
                    setReplyColor(R.color.forum_female, replies);
                } else if (comment.isPig()) {
                    setReplyColor(R.color.forum_pig, replies);
                } else {
                    setReplyColor(R.color.forum_any_gender, replies);
                }
                replies.setVisibility(View.VISIBLE);
                // Counts above 999 are capped in the text, so 1500 is shown as 999.
                if (comment.replyCounts > 999) {
                    replies.setText(String.valueOf(999));
                } else {
                    replies.setText(String.valueOf(comment.replyCounts));
                }
            } else {
                replies.setVisibility(View.GONE);
            }
        }

        private static void setReplyColor(int colorId, TextView replies) {
            replies.setTextColor(ContextCompat.getColor(replies.getContext(), colorId));
        }
    }

    /**
     * Placeholder row with a fixed layout and no bound data.
     */
    private static class DummyLoadingItem implements AdapterItem {

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_forum_dummy;
        }

        @Override
        public void bindViews(View root) {

        }

        @Override
        public void setViews(View root) {

        }

        @Override
        public void handleData(Object data, int position) {

        }
    }

    /**
     * Wraps each match of the floor regex resource in a blue_2 foreground span and a clickable
     * span drawn in the forum colour without underline. The regex comes from a string resource, so
     * it can differ per locale.
     */
    private static Spanny getFloorSpannableString(final Context context, CharSequence text, final FloorClickCallback callback) {
        Spanny spanny = new Spanny(text);
        spanny.matchAndSpan(context.getString(R.string.regex_forum_floor), new Spanny.GetRegexSpan() {
            @Override
            public Object getSpan(String regex) {
                return new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue_2));
            }
        }, new Spanny.GetRegexSpan() {
            @Override
            public Object getSpan(final String regex) {
                return new ClickableSpan() {

                    // A tap takes the first run of digits in the matched text as the floor, so a
                    // match containing 15 calls back with 15. A match with no digits does nothing.
                    @Override
                    public void onClick(View widget) {
                        Pattern pattern = Pattern.compile("\\d+");
                        Matcher matcher = pattern.matcher(regex);
                        if (matcher.find()) {
                            int floor = Integer.valueOf(matcher.group());
                            callback.onClick(floor);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(ContextCompat.getColor(context, R.color.forumPrimary));
                    }
                };
            }
        });

        return spanny;
    }

}
