/*
 * Shows the signed-in user's friends as a list fetched page by page by offset with the stored
 * access token, and opens a friend's profile when a row is tapped. Each row is a FriendItem that
 * shows the avatar and the name. The fragment is registered with EventBus from onCreate to
 * onDestroy, and in that time any FriendOperationMsg calls onRefresh. FriendRequestListFragment
 * reuses FriendItem for its own rows.
 */
package com.velririo.clickmoney.screen.auction.chat;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.FriendOperationMsg;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.Friend;
import com.velririo.clickmoney.rest.model.response.FriendListResponse;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.AdapterItem;
import com.velririo.common.BaseRecyclerViewFragment;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import rx.Observable;

/**
 * A paged list of my friends; a row opens the friend's profile. The list reloads when a
 * friendship changes (FriendOperationMsg).
 */
public class FriendListFragment extends BaseRecyclerViewFragment<Friend, FriendListResponse> {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registering here, together with the unregister in onDestroy, keeps friendship events
    // arriving for the fragment's whole life, not only while it is on screen.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroy() {
    // Without this unregister the bus would keep a reference to the destroyed fragment and keep
    // delivering events to it.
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
  protected Observable<FriendListResponse> getListResponse(int offset) {
    // The access token is read again on every page request, so each page uses whatever token is
    // stored at that moment.
    return RetrofitManager.getUserService().getFriendList(PrefsHelper.getAccessToken(getActivity()), offset);
  }

  @Override
  protected AdapterItem createListItem(int viewType) {
    return new FriendItem(getActivity());
  }

  @Override
  protected void onItemClicked(int position, Friend item) {
    // userNo is held as a string, and Long.valueOf throws NumberFormatException if it is not
    // numeric.
    LaunchUtils.launchProfileActivity(getActivity(), Long.valueOf(item.userNo));
  }

  /**
   * EventBus finds this method by its name and calls it on the main thread, so onRefresh can touch
   * the views. The message's contents are ignored, so any friendship change reloads the list.
   */
  public void onEventMainThread(FriendOperationMsg msg) {
    onRefresh();
  }

  /**
   * A friend row: avatar and name. FriendRequestListFragment adds its accept button.
   */
  static class FriendItem implements AdapterItem<Friend> {

    ImageView avatar;
    TextView name;
    final Context context;

    FriendItem(Context context) {
      this.context = context;
    }

    @Override
    public void bindViews(View root) {
      // Uses the framework ids icon and text1, so any layout that has those ids can be bound by
      // this item.
      avatar = (ImageView) root.findViewById(android.R.id.icon);
      name = (TextView) root.findViewById(android.R.id.text1);
    }

    @Override
    public void setViews(View root) {
    }

    @Override
    public void handleData(Friend model, int position) {
      // Rows are recycled, so the else branch cancels any pending load for this ImageView. Without
      // it, an image requested for an earlier row could arrive late and replace the placeholder.
      if (!TextUtils.isEmpty(model.avatarUrl)) {
        Picasso.with(context).load(model.avatarUrl).placeholder(R.drawable.icon_avatar).into(avatar);
      } else {
        Picasso.with(context).cancelRequest(avatar);
        avatar.setImageResource(R.drawable.icon_avatar);
      }
      name.setText(model.name);
    }

    @Override
    public int getLayoutResId() {
      return R.layout.list_item_friend;
    }
  }
}
