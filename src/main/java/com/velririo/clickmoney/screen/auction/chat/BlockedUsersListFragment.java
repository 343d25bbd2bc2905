/*
 * Lists blocked chat users one page at a time from ChatManager and lets the user unblock them. A
 * row's unblock button passes the user id from its tag to mBtnCallback, which shows a
 * confirmation. On confirm, doUnblockUser calls ChatManager.doBlockUser with false and removes the
 * matching row when the call emits. The request and its progress dialog are stored in fields so
 * onDestroyView can cancel one and close the other. Rows use the blacklist row layout but hide its
 * reason text and block indicator.
 */
package com.velririo.clickmoney.screen.auction.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.socket.ChatManager;
import com.velririo.clickmoney.socket.model.BlockedUser;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.common.AdapterItem;
import com.velririo.common.BaseRecyclerViewFragment;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class BlockedUsersListFragment extends BaseRecyclerViewFragment<BlockedUser, ListResponse<BlockedUser>> {

  public static Intent getLaunchIntent(Context context) {
    Intent launchIntent = new Intent(context, CommonLightActivity.class);
    launchIntent.putExtra("key_fragment_name", BlockedUsersListFragment.class.getName());
    launchIntent.putExtra("key_title_res_id", R.string.text_manage_blocked_users);

    return launchIntent;
  }

  /**
   * Only the newest unblock request is kept; an earlier one is replaced without being cancelled.
   */
  private Subscription mUnblockSubscription;
  /**
   * Kept so onDestroyView can dismiss a progress dialog that is still showing when the view goes
   * away.
   */
  private MaterialDialog mUnblockDialog;

  private ButtonClickCallback mBtnCallback = new ButtonClickCallback() {
    @Override
    public void onRemoveButtonClicked(String userNo) {
      showConfirmDialog(userNo);
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.base_recyclerview, container, false);
    setupContentReference(root);
    return root;
  }

  @Override
  public void onDestroyView() {
    if(mUnblockSubscription != null) {
      mUnblockSubscription.unsubscribe();
      mUnblockSubscription = null;
    }
    // The dialog is dismissed only if it is still showing, but the field is cleared in every case.
    if(mUnblockDialog != null && mUnblockDialog.isShowing()) {
      mUnblockDialog.dismiss();
    }
    mUnblockDialog = null;
    super.onDestroyView();
  }

  @Override
  protected boolean supportLoadMore() {
    return true;
  }

  @Override
  protected Observable<ListResponse<BlockedUser>> getListResponse(int page) {
    // Only the page number is sent; no access token is passed here.
    return ChatManager.getBlockUsersList(page);
  }

  @Override
  protected AdapterItem createListItem(int viewType) {
    // viewType is ignored, so every row is a BlockedUserItem.
    return new BlockedUserItem(getActivity(), mBtnCallback);
  }

  private void showConfirmDialog(final String userNo) {
    new MaterialDialog.Builder(getActivity())
      .content(R.string.text_remove_blocked_user_confirm)
      .positiveColorRes(R.color.colorPrimary)
      .positiveText(android.R.string.yes)
      .negativeText(android.R.string.no)
      .onPositive(new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
          doUnblockUser(userNo);
        }
      })
      .show();
  }

  private void doUnblockUser(final String userNo) {
    final MaterialDialog dialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
    dialog.show();
    mUnblockDialog = dialog;
    // There is no subscribeOn here, so the work starts on whatever thread ChatManager's observable
    // uses. Only the results are moved to the main thread.
    mUnblockSubscription = ChatManager.doBlockUser(getActivity(), userNo, false)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Subscriber<Void>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
          dialog.dismiss();
          CommonUtils.showToast(e.getMessage(), getActivity());
        }

        @Override
        public void onNext(Void aVoid) {
          dialog.dismiss();
          int posByUserNo = getPosByUserNo(userNo);
          if(posByUserNo != -1) {
            removeData(posByUserNo);
          }
        }
      });
  }

  /**
   * Compares getId() and returns the first matching index, or -1. For ids ["7", "9"], userNo "9"
   * gives 1.
   */
  private int getPosByUserNo(String userNo) {
    if(!getData().isEmpty()) {
      for(int i=0; i<getData().size(); i++) {
        if(getData().get(i).getId().equals(userNo)) {
          return i;
        }
      }
    }

    return -1;
  }

  /**
   * The same kind of row holder as on the blacklist screen, but it reads BlockedUser getters.
   */
  static class BlockedUserItem implements AdapterItem<BlockedUser> {

    @BindView(R.id.circleView) CircleImageView avatar;
    @BindView(android.R.id.text1) TextView name;
    @BindView(android.R.id.text2) TextView reason;
    @BindView(R.id.btnUnblock) Button btnUnblock;
    @BindView(R.id.blockIndicator) View indicator;

    private Context context;
    private ButtonClickCallback callback;
    private String currentUserNo;

    BlockedUserItem(Context context, ButtonClickCallback callback) {
      this.context = context;
      this.callback = callback;
    }

    @Override
    public void bindViews(View root) {
      ButterKnife.bind(this, root);
    }

    @Override
    public void setViews(View target) {
      btnUnblock.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          callback.onRemoveButtonClicked((String) btnUnblock.getTag());
        }
      });


      avatar.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // currentUserNo must be a decimal string for Long.valueOf; "42" opens profile 42.
          LaunchUtils.launchProfileActivity(context, Long.valueOf(currentUserNo));
        }
      });

      // reason is hidden once, when the listeners are attached, because handleData never fills it
      // for this model.
      reason.setVisibility(View.GONE);
    }

    @Override
    public void handleData(BlockedUser model, int position) {
      if(!TextUtils.isEmpty(model.getImgUrl())) {
        Picasso.with(context)
          .load(model.getImgUrl())
          .placeholder(R.drawable.icon_avatar)
          .into(avatar);
      } else {
        // Cancelling first stops an earlier load for this recycled row from replacing the default
        // avatar after it is set.
        Picasso.with(context).cancelRequest(avatar);
        avatar.setImageResource(R.drawable.icon_avatar);
      }

      name.setText(model.getName());

      // The indicator is hidden again on every bind.
      indicator.setVisibility(View.GONE);

      // Stores the id so the unblock click above can read it.
      btnUnblock.setTag(model.getId());

      currentUserNo = model.getId();
    }

    @Override
    public int getLayoutResId() {
      return R.layout.list_item_blocked_user;
    }
  }

  interface ButtonClickCallback {
    void onRemoveButtonClicked(String userNo);
  }
}
