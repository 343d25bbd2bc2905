/*
 * Shows a paged list of blacklisted users, loaded from the auction service with the stored access
 * token, and lets the user remove entries. Each row's unblock button passes the user number stored
 * in its tag to mBtnCallback, which asks for confirmation. On confirm, doUnblockUser sends the
 * removal off the main thread. On success it deletes the matching loaded row through
 * getPosByUserNo instead of reloading the list. Only the latest request is tracked, and it is
 * cancelled when the view is destroyed.
 */
package com.velririo.clickmoney.screen.auction.blacklist;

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
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.BlackListUser;
import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.AdapterItem;
import com.velririo.common.BaseRecyclerViewFragment;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BlackListFragment extends BaseRecyclerViewFragment<BlackListUser, ListResponse<BlackListUser>> {

  /**
   * Starts the shared CommonLightActivity host. The extras carry this fragment's class name and
   * the title string resource.
   */
  public static Intent getLaunchIntent(Context context) {
    Intent launchIntent = new Intent(context, CommonLightActivity.class);
    launchIntent.putExtra("key_fragment_name", BlackListFragment.class.getName());
    launchIntent.putExtra("key_title_res_id", R.string.text_manage_blacklist);

    return launchIntent;
  }

  /**
   * Holds the most recent unblock request. A second confirmation replaces it, so onDestroyView
   * cancels only the newest one.
   */
  private Subscription mUnblockSubscription;

  /**
   * One callback is shared by every row item, so a press on any row's button opens this fragment's
   * confirmation dialog.
   */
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
    // Unsubscribing stops the result callbacks in doUnblockUser from running after the view has
    // been destroyed.
    if(mUnblockSubscription != null) {
      mUnblockSubscription.unsubscribe();
      mUnblockSubscription = null;
    }
    super.onDestroyView();
  }

  @Override
  protected boolean supportLoadMore() {
    return true;
  }

  @Override
  protected Observable<ListResponse<BlackListUser>> getListResponse(int page) {
    // The access token is read from preferences on each call and sent with the page number.
    return RetrofitManager.getAuctionService().getBlackListUsers(PrefsHelper.getAccessToken(getActivity()), page);
  }

  @Override
  protected AdapterItem createListItem(int viewType) {
    // viewType is ignored: every row is a BlackListUserItem that shares mBtnCallback.
    return new BlackListUserItem(getActivity(), mBtnCallback);
  }

  private void showConfirmDialog(final String userNo) {
    new MaterialDialog.Builder(getActivity())
      .content(R.string.text_remove_from_black_list_confirm)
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
    // The progress dialog is a final local so that both onNext and onError can dismiss it.
    final MaterialDialog dialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
    dialog.show();
    mUnblockSubscription = RetrofitManager.getAuctionService()
      .removeBlackListUser(PrefsHelper.getAccessToken(getActivity()), userNo)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Subscriber<Base>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
          dialog.dismiss();
          CommonUtils.showToast(e.getMessage(), getActivity());
        }

        @Override
        public void onNext(Base blackListUserBase) {
          dialog.dismiss();
          // When success() is false, the server's reason is shown and the list stays as it is.
          if(blackListUserBase.success()) {
            // The position is looked up when the result arrives, not when the button is clicked,
            // because the loaded list can change in between.
            int posByUserNo = getPosByUserNo(userNo);
            if(posByUserNo != -1) {
              removeData(posByUserNo);
            }
          } else {
            CommonUtils.showToast(blackListUserBase.getReason(), getActivity());
          }
        }
        
      });
  }

  /**
   * Linear scan that returns the first index whose userNo matches, or -1. For data [A, B, C], B's
   * userNo gives 1. An empty list gives -1.
   */
  private int getPosByUserNo(String userNo) {
    if(!getData().isEmpty()) {
      for(int i=0; i<getData().size(); i++) {
        if(getData().get(i).userNo.equals(userNo)) {
          return i;
        }
      }
    }

    return -1;
  }

  /**
   * Row holder. bindViews must run before setViews, because the listeners read the bound fields.
   * handleData then fills the content for each model.
   */
  static class BlackListUserItem implements AdapterItem<BlackListUser> {

    @BindView(R.id.circleView) CircleImageView avatar;
    @BindView(android.R.id.text1) TextView name;
    @BindView(android.R.id.text2) TextView reason;
    @BindView(R.id.btnUnblock) Button btnUnblock;

    private Context context;
    private ButtonClickCallback callback;
    /**
     * Set in handleData and read by the avatar click, so the profile opened belongs to the user
     * this row shows right now.
     */
    private String currentUserNo;

    BlackListUserItem(Context context, ButtonClickCallback callback) {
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
          // Reads the tag at click time because the same item is rebound to different users.
          // handleData sets the tag.
          callback.onRemoveButtonClicked((String) btnUnblock.getTag());
        }
      });


      avatar.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Long.valueOf needs currentUserNo to be a decimal string; for example, "1024" opens
          // profile 1024.
          LaunchUtils.launchProfileActivity(context, Long.valueOf(currentUserNo));
        }
      });
    }

    @Override
    public void handleData(BlackListUser model, int position) {
      if(!TextUtils.isEmpty(model.avatarUrl)) {
        Picasso.with(context)
          .load(model.avatarUrl)
          .placeholder(R.drawable.icon_avatar)
          .into(avatar);
      } else {
        // Cancelling first stops an earlier load for this recycled row from replacing the default
        // avatar after it is set.
        Picasso.with(context).cancelRequest(avatar);
        avatar.setImageResource(R.drawable.icon_avatar);
      }

      name.setText(model.name);
      reason.setText(model.reason);

      btnUnblock.setTag(model.userNo);

      currentUserNo = model.userNo;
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
