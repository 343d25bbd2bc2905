/*
 * Shows a paged list of the users invited by one user number. doGetDataInBg fetches one page at a
 * time through InvitedListOperation, using the stored access token. The base list class then asks
 * getView for each row. Rows are reused through ViewHolder tags and filled with the avatar, the
 * name and the last login time. Clicking a row opens that user's profile. The user number travels
 * in the fragment arguments that getLaunchArguments builds.
 */
package com.velririo.clickmoney.screen.auction.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.InvitedListOperation;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.flexiable.FlexibleSpaceWithImageListFragment;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class InvitedUserListFragment extends FlexibleSpaceWithImageListFragment {

	/**
	 * Callers pass this bundle as the fragment arguments, and doGetDataInBg reads the same
	 * "user_no" key back from them.
	 */
	public static Bundle getLaunchArguments(long userNo) {
		Bundle bundle = new Bundle();
		bundle.putLong("user_no", userNo);
		return bundle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.base_list, container, false);
		setupContentReference(rootView);
		// Only a ProfilePagerActivity host supplies the flexible header height; under any other
		// host the view is returned without that injection.
		if (getActivity() instanceof ProfilePagerActivity) {
			flexibleStuffInject(rootView, ((ProfilePagerActivity) getActivity()).getFlexibleSpaceHeight());
		}
		return rootView;
	}

	@Override
	protected ArrayList<?> doGetDataInBg(Bundle args, int page) {
		// Without arguments, the request goes out with user number 0.
		long userNo = 0;
		if (getArguments() != null) {
			userNo = getArguments().getLong("user_no", 0);
		}
		InvitedListOperation operation = InvitedListOperation.getInvitedUsers(
				PrefsHelper.getAccessToken(getActivity()), userNo, page);
		// A response whose status is not 1 returns null, just as a missing response does, but only
		// a missing response shows the error toast.
		if (operation != null) {
			if (operation.getStatus() == 1) {
				return new ArrayList<>(operation.userList);
			}
		} else if (getActivity() != null) {
			// The fetch runs off the UI thread, so the toast is posted to it. The activity is
			// checked again inside the runnable, because the fragment may have been detached by
			// the time it runs.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), R.string.msg_error_network_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		return null;
	}

	@Override
	protected View getView(int position, View convertView, ViewGroup parent) {
		return setupItemView(convertView, (InvitedListOperation.InvitedUser) getItem(position));
	}

	private View setupItemView(View cv, InvitedListOperation.InvitedUser user) {
		ViewHolder holder;
		if (cv == null) {
			cv = View.inflate(getActivity(), R.layout.list_item_friend, null);
			holder = new ViewHolder(cv);
			cv.setTag(holder);
		} else {
			holder = (ViewHolder) cv.getTag();
		}

		// 头像
		if (!TextUtils.isEmpty(user.avatarUrl)) {
			Picasso.with(getActivity()).load(user.avatarUrl).noFade().into(holder.avatar);
		} else {
			// Cancelling first stops a load that is still pending for this recycled view's
			// previous row from replacing the default icon.
			Picasso.with(getActivity()).cancelRequest(holder.avatar);
			holder.avatar.setImageResource(R.drawable.icon_avatar);
		}
		// 名字
		holder.title.setText(user.userName);
		// 时间
		holder.subtitle.setText(String.format(getString(R.string.text_label_recent_login),
				new PrettyTime(Locale.getDefault()).format(new Date(user.lastLoginTime * 1000L))));

		return cv;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		InvitedListOperation.InvitedUser user = (InvitedListOperation.InvitedUser) mListView
				.getItemAtPosition(position);
		LaunchUtils.launchProfileActivity(getActivity(), Long.parseLong(user.no));
	}

	@Override
	protected boolean supportLoadMore() {
		return true;
	}

	static class ViewHolder {
		@BindView(android.R.id.icon)
		public CircleImageView avatar;
		@BindView(android.R.id.text1)
		public TextView title;
		@BindView(android.R.id.text2)
		public TextView subtitle;
		@BindView(R.id.text3)
		public TextView text3;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
			// This list never fills the row layout's third text, so it is hidden once when the
			// holder is created.
			text3.setVisibility(View.GONE);
		}
	}
}
