/*
 * Shows the signed-in user's notifications as a paged list and opens the matching screen when a
 * row is tapped. Opening the screen resets the stored unread-notification count and logs a screen
 * view. The base fragment fetches each page through getListResponse and creates rows with
 * createListItem. Each ViewHolder then shows the title, a relative time from the shared PrettyTime
 * and an icon. The type string is switched on twice: once to pick the icon and once to pick the
 * click destination.
 */
package com.velririo.clickmoney.screen;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.User;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.Notification;
import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.screen.auction.product.AuctionDetailActivity;
import com.velririo.clickmoney.screen.auction.wish.detail.AuctionWishDetailFragment;
import com.velririo.clickmoney.screen.gift.exchange.record.GiftRecordDetailFragment;
import com.velririo.clickmoney.screen.mission.vote.VoteDetailFragment;
import com.velririo.clickmoney.screen.webview.WebViewActivity;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.AdapterItem;
import com.velririo.common.BaseRecyclerViewFragment;

import java.util.Date;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

import rx.Observable;

public class NotificationListFragment extends BaseRecyclerViewFragment<Notification, ListResponse<Notification>> {

	/**
	 * A single formatter is created per fragment and passed to every ViewHolder, so all rows
	 * format relative times with the same default locale.
	 */
	PrettyTime prettyTime = new PrettyTime(Locale.getDefault());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.base_recyclerview, container, false);
		setupContentReference(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The user is read, changed and written back, so the reset count survives beyond this
		// screen.
		User user = PrefsHelper.getUserInfo(getActivity());
		user.resetNotificationCount();
		PrefsHelper.storeUserInfo(getActivity(), user);

		if (getActivity() != null) {
			Tracker tracker = ((Application) getActivity().getApplication()).getTracker();
			tracker.setScreenName("通知中心");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	@Override
	protected boolean supportLoadMore() {
		return true;
	}

	@Override
	protected AdapterItem createListItem(int viewType) {
		return new ViewHolder(prettyTime);
	}

	@Override
	protected Observable<ListResponse<Notification>> getListResponse(int page) {
		// Negative page numbers are clamped to zero, e.g. page -1 requests page 0, while any
		// positive page is sent unchanged.
		return RetrofitManager.getUserService().getNotificationList(
				PrefsHelper.getAccessToken(getActivity()), page > 0 ? page : 0);
	}

	@Override
	protected void onItemClicked(int position, Notification notification) {
		onItemClick(notification);
	}

	private void onItemClick(Notification notification) {
		// Types not listed fall through with no action, so tapping an unknown notification does
		// nothing. itemNo is passed through to the destination and is not checked here.
		switch (notification.type) {
			case "auction_sell":
			case "auction_involve":
			case "product_revoke":
			case "product_msg":
			case "product_add":
			case "product_ship":
			case "product_shipexpire":
			case "product_refuse":
			case "product_reported":
			case "product_reportcancel":
			case "product_reportok":
			case "product_refund":
			case "product_cancelship":
				// All auction and product events open the same auction detail screen for itemNo;
				// the null third argument is passed as is.
				startActivity(AuctionDetailActivity.getLaunchIntent(getActivity(), notification.itemNo, null));
				break;
			case "gift":
			case "mission_day":
			case "mission":
				LaunchUtils.launchCreditRecordActivity(getActivity());
				break;
			case "cash_purchase":
				startActivity(GiftRecordDetailFragment.getLaunchIntent(getActivity(), notification.itemNo));
				break;
			case "vote_result":
				startActivity(VoteDetailFragment.getLaunchIntent(getActivity(), notification.itemNo, 0L));
				break;
			case "friend_request":
				startActivity(LaunchUtils.getLaunchFriendRequestIntent(getActivity()));
				break;
			case "friend_accept":
				startActivity(LaunchUtils.getLaunchFriendListIntent(getActivity()));
				break;
			case "wish_register":
			case "wish_add":
			case "wish_refuse":
			case "wish_refuse_active":
				startActivity(AuctionWishDetailFragment.getLaunchIntent(getActivity(), notification.itemNo));
				break;
			case "offer_report":
				// The item number is appended as a path segment, while the news case below sends
				// it as a query parameter; both hand the URL to WebViewActivity under the extra
				// key "key_url".
				String url = "http://clickmoney.example/page/offerreport/" + notification.itemNo;
				Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
				webIntent.putExtra("key_url", url);
				startActivity(webIntent);
				break;
			case "news":
				String announcementUrl = "http://clickmoney.example/page/news?no=" + notification.itemNo;
				Intent announcement = new Intent(getActivity(), WebViewActivity.class);
				announcement.putExtra("key_url", announcementUrl);
				startActivity(announcement);
				break;
		}
	}


	/**
	 * One instance per row. bindViews must run before handleData, because handleData uses the
	 * fields that ButterKnife fills in.
	 */
	static class ViewHolder implements AdapterItem<Notification> {

		@BindView(android.R.id.text1) TextView title;
		@BindView(android.R.id.text2) TextView timestamp;
		@BindView(android.R.id.icon)  ImageView icon;

		PrettyTime prettyTime;

		public ViewHolder(PrettyTime prettyTime) {
			this.prettyTime = prettyTime;
		}

		@Override
		public void bindViews(View root) {
			ButterKnife.bind(this, root);
		}

		/**
		 * Left empty; all per-row setup happens in bindViews and handleData.
		 */
		@Override
		public void setViews(View view) {

		}

		@Override
		public int getLayoutResId() {
			return R.layout.list_item_notification;
		}

		@Override
		public void handleData(Notification data, int position) {
			// Html.fromHtml turns markup and entities in the title into text, and toString drops
			// any styling, so only plain characters are shown.
			title.setText(Html.fromHtml(data.title).toString());
			// timestamp is in seconds
			timestamp.setText(prettyTime.format(new Date(data.timestamp * 1000L)));
			setItemIconByType(this, data);
		}

		/**
		 * Called only with this holder. The groups mostly follow the click routing, but
		 * offer_report shares the mission icon even though tapping it opens a web page.
		 */
		private void setItemIconByType(ViewHolder holder, Notification data) {
			switch (data.type) {
				case "friend_accept":
				case "friend_request":
					holder.icon.setImageResource(R.drawable.ic_notification_handshake);
					break;
				case "gift":
				case "mission_day":
				case "mission":
				case "offer_report":
					holder.icon.setImageResource(R.drawable.ic_notification_mission);
					break;
				case "news":
					holder.icon.setImageResource(R.drawable.ic_notificatoin_announcement);
					break;
				case "product_reportok":
				case "product_refuse":
				case "product_msg":
				case "product_cancelship":
				case "product_refund":
				case "product_add":
				case "product_shipexpire":
				case "product_ship":
				case "product_reported":
				case "product_reportcancel":
				case "product_revoke":
				case "auction_involve":
				case "auction_sell":
				case "wish_register":
				case "wish_add":
				case "wish_refuse_active":
				case "wish_refuse":
					holder.icon.setImageResource(R.drawable.ic_notification_pig_market);
					break;
				case "vote_result":
					holder.icon.setImageResource(R.drawable.ic_notification_vote);
					break;
				default:
					// Unknown or newly added types still get an icon instead of keeping the one
					// from a recycled row.
					holder.icon.setImageResource(R.drawable.ic_notification_others);
			}
		}
	}

}
