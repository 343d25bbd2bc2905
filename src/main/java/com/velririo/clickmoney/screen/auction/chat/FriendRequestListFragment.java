/*
 * Lists the friend requests the user has received, page by page, and lets the user accept one from
 * its row. Each RequestItem remembers the userNo of the request it last showed and passes it to
 * the shared mAcceptCallback when its button is clicked. doAcceptFriend then sends
 * answerFriendRequest behind a progress dialog and reports the result in a toast. On success it
 * posts a FriendOperationMsg, which this fragment and FriendListFragment both handle in
 * onEventMainThread by refreshing. The fragment is registered for events from onCreate to
 * onDestroy.
 */
package com.velririo.clickmoney.screen.auction.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.FriendOperationMsg;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.Friend;
import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.AdapterItem;
import com.velririo.common.BaseRecyclerViewFragment;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A paged list of the friend requests I received. A row opens the sender's profile; its accept
 * button answers the request as the profile's friend button does (no type).
 */
public class FriendRequestListFragment extends BaseRecyclerViewFragment<Friend, ListResponse<Friend>> {

  /**
   * Every row shares this one callback. Each row passes in its own userNo, so no row needs a
   * reference to the fragment.
   */
  private final AcceptCallback mAcceptCallback = new AcceptCallback() {
    @Override
    public void onAcceptClicked(String userNo) {
      doAcceptFriend(userNo);
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.base_recyclerview, container, false);
    setupContentReference(root);
    return root;
  }

  @Override
  protected boolean supportLoadMore() {
    return true;
  }

  @Override
  protected Observable<ListResponse<Friend>> getListResponse(int offset) {
    // Same paging as the friend list, against the friend-request endpoint and with the same token
    // lookup.
    return RetrofitManager.getUserService().getFriendRequestList(PrefsHelper.getAccessToken(getActivity()), offset);
  }

  @Override
  protected AdapterItem createListItem(int viewType) {
    return new RequestItem(getActivity(), mAcceptCallback);
  }

  @Override
  protected void onItemClicked(int position, Friend item) {
    // Long.valueOf throws NumberFormatException if the sender's userNo is not numeric.
    LaunchUtils.launchProfileActivity(getActivity(), Long.valueOf(item.userNo));
  }

  /**
   * The refresh also runs after an accept made on this screen, because doAcceptFriend posts the
   * same event. The accepted request is removed only by that reload.
   */
  public void onEventMainThread(FriendOperationMsg msg) {
    onRefresh();
  }

  /**
   * The dialog is shown before the request and dismissed in onError or in onNext. onCompleted does
   * nothing, because those two callbacks are where the request ends.
   */
  private void doAcceptFriend(final String userNo) {
    final MaterialDialog dialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
    dialog.show();
    // The request runs on the io scheduler and its callbacks run on the main thread, so the dialog
    // and the toasts are touched from the main thread.
    RetrofitManager.getUserService().answerFriendRequest(PrefsHelper.getAccessToken(getActivity()), userNo, null)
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
          public void onNext(Base response) {
            dialog.dismiss();
            // A reply that arrives but has success() false means the server refused, and its
            // reason is shown instead of the done message.
            if (response.success()) {
              CommonUtils.showToast(R.string.text_done, getActivity());
              // The friend list and this list reload through the event.
              EventBus.getDefault().post(new FriendOperationMsg(1, userNo));
            } else {
              CommonUtils.showToast(response.getReason(), getActivity());
            }
          }
        });
  }

  /**
   * Reuses FriendItem's layout, list_item_friend, since getLayoutResId is not overridden. It also
   * reuses the avatar and name binding, and adds the accept button found by R.id.btnAccept in that
   * layout.
   */
  static class RequestItem extends FriendListFragment.FriendItem {

    Button btnAccept;
    private final AcceptCallback callback;
    private String currentUserNo;

    RequestItem(Context context, AcceptCallback callback) {
      super(context);
      this.callback = callback;
    }

    @Override
    public void bindViews(View root) {
      super.bindViews(root);
      btnAccept = (Button) root.findViewById(R.id.btnAccept);
    }

    @Override
    public void setViews(View root) {
      // Only this subclass makes the button visible. FriendItem leaves it as the layout defines
      // it.
      btnAccept.setVisibility(View.VISIBLE);
      // The listener reads currentUserNo when the click happens rather than capturing a value, so
      // it follows whatever request handleData last bound to this row.
      btnAccept.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          callback.onAcceptClicked(currentUserNo);
        }
      });
    }

    @Override
    public void handleData(Friend model, int position) {
      super.handleData(model, position);
      // Set on every bind. Before the first bind it is null, and a click at that point would pass
      // null to the callback.
      currentUserNo = model.userNo;
    }
  }

  interface AcceptCallback {
    void onAcceptClicked(String userNo);
  }
}
