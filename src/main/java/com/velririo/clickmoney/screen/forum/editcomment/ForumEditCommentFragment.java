/*
 * Hosts the screen for editing an existing forum comment. The caller builds the launch intent with
 * getLaunchIntent, and the screen reads the same keys back from getArguments() to show the floor,
 * the author line and the prefilled rich-text body. The send action hands the text to the
 * presenter, which validates it, asks this view whether images are still uploading and, on
 * success, calls completeEdit. completeEdit returns the new content, the floor and an optional
 * nickname in the activity result, and the caller reads them with the static parse helpers. Picked
 * images go straight into the editor.
 */
package com.velririo.clickmoney.screen.forum.editcomment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.model.ForumUser;
import com.velririo.clickmoney.screen.forum.ForumBaseActivity;
import com.velririo.clickmoney.screen.forum.ForumManager;
import com.velririo.common.BaseFragment;
import com.velririo.common.Utils;
import com.velririo.common.editor.RichTextEditor;
import com.velririo.common.imagepicker.ImagePicker;

public class ForumEditCommentFragment extends BaseFragment implements ForumEditCommentContract.View {

  @BindView(R.id.ic_gender)
  ImageView icGender;

  @BindView(R.id.name)
  TextView tvName;

  @BindView(R.id.edit_comment_content)
  RichTextEditor mRichEditor;

  @BindView(R.id.scrollView)
  ScrollView mScrollView;

  @BindView(R.id.infoContainer)
  View vInfoContainer;

  @BindView(R.id.nameContainer)
  View vNameContainer;

  @BindView(R.id.floor)
  TextView tvFloor;

  @BindView(R.id.crown)
  View vCrown;

  /**
   * These keys are shared by the launch intent, the fragment arguments and the result intent.
   * KEY_COMMENT_NICKNAME is written only into the result, never into the launch intent.
   */
  private static final String KEY_COMMENT_ID = "key_id";
  private static final String KEY_COMMENT_CONTENT = "key_content";
  private static final String KEY_COMMENT_NICKNAME = "key_comment_nickname";
  private static final String KEY_FLOOR = "key_floor";
  private static final String KEY_USE_NICKNAME = "key_use_nickname";
  /**
   * This value identifies the image-picker result in onActivityResult; any other request code is
   * passed to super.
   */
  private static final int REQUEST_CODE_PICK_IMAGE = 100;

  private ForumEditCommentContract.Presenter mPresenter;

  /**
   * The host activity learns from key_fragment_name which fragment to show. The intent also asks
   * the host to confirm before exiting and turns off swipe-back, so the text being edited is not
   * dropped by a stray gesture.
   */
  public static Intent getLaunchIntent(Context context, String commentId,
      int floor, String content, boolean useNickname) {
    Intent intent = new Intent(context, ForumBaseActivity.class);
    intent.putExtra("key_fragment_name", ForumEditCommentFragment.class.getName());
    intent.putExtra("key_title_res_id", R.string.text_edit_comment);
    intent.putExtra("key_confirm_dialog_when_exit", true);
    intent.putExtra("key_enable_swipe_back", false);
    intent.putExtra(KEY_FLOOR, floor);
    intent.putExtra(KEY_COMMENT_ID, commentId);
    intent.putExtra(KEY_COMMENT_CONTENT, content);
    intent.putExtra(KEY_USE_NICKNAME, useNickname);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The presenter must exist before onCreateView, because handleName, reached through
    // setupViews, calls mPresenter.setUseNickname.
    mPresenter = new ForumEditCommentPresenter(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_forum_edit_comment, container, false);
    // Binding must run before setupViews, since the @BindView fields stay null until this call.
    ButterKnife.bind(this, view);
    setupViews();
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (getActivity() != null) {
      // Obtain the shared Tracker instance.
      Application application = (Application) getActivity().getApplication();
      Tracker tracker = application.getTracker();
      tracker.setScreenName("修改文章");
      tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    // Without this call onCreateOptionsMenu never runs, so the send action that triggers doEdit
    // would not appear.
    setHasOptionsMenu(true);
  }

  private void setupViews() {
    ForumUser forumUser = ForumManager.getUser(getActivity());
    // When no forum user is stored, the gender icon keeps whatever the layout sets.
    if (forumUser != null) {
      if (forumUser.isMale()) {
        icGender.setImageResource(R.drawable.ic_avatar_male_circle_bg);
      } else if (forumUser.isFemale()) {
        icGender.setImageResource(R.drawable.ic_avatar_female_circle_bg);
      } else {
        icGender.setImageResource(R.drawable.ic_avatar_any_gender_circle_bg);
      }
    }

    // A missing floor argument shows as 0, because getInt defaults to 0.
    tvFloor.setText(String.format(getString(R.string.count_floors), getArguments().getInt(KEY_FLOOR)));

    handleName();
    // prepare content
    String Content = getArguments().getString(KEY_COMMENT_CONTENT);
    // The stored content is HTML-escaped and is unescaped before editing. A null or empty value
    // leaves the editor blank.
    if (!TextUtils.isEmpty(Content)) { // when default content is provided
      mRichEditor.setText(Utils.unescapeHtml(Content));
    }
    mRichEditor.setParentScrollView(mScrollView);
  }

  /**
   * Shows the nickname and crown only when the stored user has a non-empty nickname and the launch
   * flag is true; every other case shows the anonymous name. The presenter's flag is set in each
   * branch, so the request body matches what the screen displays.
   */
  private void handleName() {
    ForumUser forumUser = ForumManager.getUser(getActivity());
    if (forumUser == null || TextUtils.isEmpty(forumUser.nickname)) {
      // no nick name
      tvName.setText(R.string.text_anonymous_name);
      mPresenter.setUseNickname(false);
      vCrown.setVisibility(View.GONE);
    } else {
      if (getArguments().getBoolean(KEY_USE_NICKNAME, false)) {
        // use nickname
        tvName.setText(forumUser.nickname);
        mPresenter.setUseNickname(true);
        vCrown.setVisibility(View.VISIBLE);
      } else {
        // do not use nickname
        tvName.setText(R.string.text_anonymous_name);
        mPresenter.setUseNickname(false);
        vCrown.setVisibility(View.GONE);
      }
    }
  }


  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_forum_compose, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_send) {
      doEdit();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Sends the raw editor text; trimming and the empty-content and image-upload checks are done by
   * the presenter.
   */
  private void doEdit() {
    mPresenter.edit(
        ForumManager.getAccessToken(getActivity()),
        getArguments().getString(KEY_COMMENT_ID),
        mRichEditor.getText().toString());
  }

  @Override
  public void completeEdit(String newContent, boolean useNickname) {
    Intent intent = new Intent();
    intent.putExtra(KEY_COMMENT_CONTENT, newContent);
    intent.putExtra(KEY_FLOOR, getArguments().getInt(KEY_FLOOR));
    if (useNickname) {
      intent.putExtra(KEY_COMMENT_NICKNAME, ForumManager.getUser(getActivity()).nickname);
    }
    getActivity().setResult(Activity.RESULT_OK, intent);
    finish();
  }

  /**
   * Result readers for the caller's onActivityResult. The content and nickname come back null when
   * absent, and the floor comes back 0.
   */
  public static String parseContent(Intent data) {
    return data.getStringExtra(KEY_COMMENT_CONTENT);
  }

  public static String parseNickname(Intent data) {
    return data.getStringExtra(KEY_COMMENT_NICKNAME);
  }

  public static int parseFloor(Intent data) {
    return data.getIntExtra(KEY_FLOOR, 0);
  }

  @Override
  public void showNoContentError() {
    showToast(R.string.toast_error_article_no_content);
  }

  @Override
  public void showImageUploadNotCompleted() {
    showToast(R.string.toast_error_image_uploading);
  }

  @Override
  public boolean allImagesUploaded() {
    return mRichEditor.isContentReady();
  }

  @OnClick(R.id.btnAttachImage)
  protected void onAttachImageClicked() {
    ImagePicker.from(this)
        .singleChoice()
        .forResult(REQUEST_CODE_PICK_IMAGE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQUEST_CODE_PICK_IMAGE:
        // A cancelled pick leaves the editor unchanged.
        if (resultCode == Activity.RESULT_OK) {
          String feed = ImagePicker.getPickedImagePath(data);
          mRichEditor.insertImage(feed);
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }
}
