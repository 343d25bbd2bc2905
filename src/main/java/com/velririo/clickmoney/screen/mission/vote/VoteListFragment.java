/*
 * Shows a paged list of vote missions under a flexible header and opens a mission's detail screen
 * when its row is tapped. The base list asks doGetDataInBg for data, which reaches getVoteList;
 * that method fetches from the custom URL argument or the default endpoint using the stored access
 * token. Each row is drawn by setupItemView through a cached ViewHolder, and the mission status
 * picks its subtitle, right-hand text and icon tint. The fragment registers on EventBus in
 * onCreate and unregisters in onDestroy, and a VoteItemUpdated event reloads the list. The
 * arguments can pass a user number, a custom URL and a flag that shows the add menu.
 */
package com.velririo.clickmoney.screen.mission.vote;

import com.velririo.clickmoney.Constants;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.VoteItemUpdated;
import com.velririo.clickmoney.model.MissionList;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.auction.profile.ProfilePagerActivity;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.flexiable.FlexibleSpaceWithImageListFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class VoteListFragment extends FlexibleSpaceWithImageListFragment {
    public static final String KEY_USER_NO          = "user_no";
    public static final String KEY_CUSTOM_URL       = "key_custom_url";
    public static final String KEY_SHOW_ADD_MENU    = "key_show_add";

    /**
     * Recomputed in onActivityCreated; setupItemView reads it to decide whether rows show the
     * "voted" or reward text on the right.
     */
    private boolean shouldShowIHaveVoted = true;
    /**
     * Null or empty means the default endpoint is used and the default empty message is set.
     */
    private String customURL;

    protected int getLayoutResId() {
        return R.layout.base_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View radioListView = inflater.inflate(getLayoutResId(), container, false);
        setupEmptyView(radioListView);
        setupContentReference(radioListView);

        // The list is padded for the collapsing header only inside ProfilePagerActivity; anywhere
        // else the layout is used as inflated.
        if (getActivity() instanceof ProfilePagerActivity) {
            int flexibleSpaceHeight = ((ProfilePagerActivity) getActivity()).getFlexibleSpaceHeight();
            flexibleStuffInject(radioListView, flexibleSpaceHeight);
        }
        return radioListView;
    }

    /**
     * OK opens the verification method list; cancel or back just dismisses the dialog.
     */
    private void showAccountAuthenticationRequiredDialog(Context context, int msg) {
        new MaterialDialog.Builder(context)
                .content(msg)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        LaunchUtils.launchVerifyMethodListActivity(getActivity());
                    }
                })
                .cancelable(true)
                .show();
    }

    protected void setupEmptyView(View view) {
        View emptyView = view.findViewById(android.R.id.empty);
        // The "no mission" message is set only without a custom URL; with one, the layout's own
        // empty text stays.
        if (emptyView != null && TextUtils.isEmpty(customURL)) {
            if (emptyView instanceof TextView) {
                ((TextView) emptyView).setText(R.string.msg_no_mission);
            }
            else {
                // Otherwise the empty view is a container and the message goes to its empty_text
                // child.
                TextView message = (TextView) emptyView.findViewById(R.id.empty_text);
                message.setText(R.string.msg_no_mission);
            }
        }
    }

    /**
     * Opens VoteCreateFragment inside a CommonLightActivity, with swipe-back turned off and a
     * confirm dialog on exit.
     */
    protected void launchAddContentPage() {
        Intent intent = new Intent(getActivity(), CommonLightActivity.class);
        intent.putExtra("key_title_res_id", R.string.title_create_mission);
        intent.putExtra("key_enable_swipe_back", false);
        intent.putExtra("key_fragment_name", VoteCreateFragment.class.getName());
        intent.putExtra("key_confirm_dialog_when_exit", true);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here because onCreate runs before onCreateView, whose setupEmptyView checks
        // customURL.
        customURL = getCustomUrl();
        // Paired with the unregister in onDestroy; while registered, every VoteItemUpdated posted
        // to the default bus reloads the list.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing argument bundle or key gives 0, which means no specific user. For example,
        // user_no 42 sets shouldShowIHaveVoted to false and hides the right-hand text on every
        // row.
        long userNo = 0;

        if (getArguments() != null) {
            userNo = getArguments().getLong(KEY_USER_NO, 0);
        }

        // the "voted" marker is only shown when listing without a specific user
        shouldShowIHaveVoted    = userNo == 0;

        // onCreateOptionsMenu inflates the add action only when the arguments set
        // KEY_SHOW_ADD_MENU to true.
        setHasOptionsMenu(getArguments() != null && getArguments().getBoolean(KEY_SHOW_ADD_MENU, false));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_action_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The publish action is consumed either way: an account that is bound goes to the create
        // page, and any other account gets the verification prompt.
        if (item.getItemId() == R.id.action_publish) {
            if (PrefsHelper.isUserAccountBound(getActivity())) {
                launchAddContentPage();
            } else {
                showAccountAuthenticationRequiredDialog(getActivity(), R.string.dialog_content_upgrade_account_required);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected String getCustomUrl() {
        if (getArguments() != null) {
            return getArguments().getString(KEY_CUSTOM_URL, null);
        }
        return null;
    }

    @Override
    protected View getView(int position, View convertView, ViewGroup parent) {
        // Every item in this adapter is expected to be a PromotedMission; a convertView passed in
        // is reused by setupItemView.
        MissionList.PromotedMission item = (MissionList.PromotedMission) getItem(position);
        return setupItemView(convertView, item);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super keeps the bus from delivering events to a fragment that is
        // being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected boolean supportLoadMore() {
        return true;
    }

    @Override
    protected ArrayList<?> doGetDataInBg(Bundle bundle, int offset) {
        // The offset from the base list is passed through unchanged as the page argument.
        return getVoteList(offset);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail screen gets the mission number and the same user number the list was built
        // with, or 0 when none was given.
        MissionList.PromotedMission object = (MissionList.PromotedMission) mListView.getItemAtPosition(position);

        long userNo = 0;
        if (getArguments() != null) {
            userNo = getArguments().getLong(KEY_USER_NO, 0);
        }

        Intent intent = VoteDetailFragment.getLaunchIntent(getActivity(), object.no, userNo);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        triggerGetData();
    }

    /**
     * Returns null when the fragment has no activity, when the request yields no object, or when
     * the status is anything other than 1. Otherwise it returns the missions of that page.
     */
    private ArrayList<MissionList.PromotedMission> getVoteList(int page) {
        if (getActivity() != null) {
            long userNo = 0;
            if (getArguments() != null) {
                userNo = getArguments().getLong(KEY_USER_NO, 0);
            }

            String url;
            if (!TextUtils.isEmpty(customURL)) {
                url = customURL;
            }
            else {
                // The default endpoint appends /api/task to the host that Constants resolves for
                // "main".
                url = Constants.host("main", "http://server.example") + "/api/task";
            }

            String accessToken = PrefsHelper.getAccessToken(getActivity());
            MissionList missionList = MissionList.getVoteListObject(accessToken, userNo, url, page);

            if (missionList != null && missionList.getStatus() == 1) {
                // A new ArrayList is built from the missions to match the ArrayList return type of
                // doGetDataInBg.
                return new ArrayList<>(missionList.getMissionList());
            }
        }

        return null;
    }

    /**
     * EventBus calls this by its onEvent name; any update to a vote item simply reloads the whole
     * list.
     */
    public void onEvent(VoteItemUpdated updated){
        onRefresh();
    }

    /**
     * A recycled row already carries its ViewHolder in the tag, so the views are bound only when a
     * row is first inflated.
     */
    private View setupItemView(View view, MissionList.PromotedMission item) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(getActivity(), R.layout.list_item_vote, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Html.fromHtml turns entities and tags in the title into plain text before it is shown.
        holder.title.setText(Html.fromHtml(item.title).toString());
        // The icon tint is reset to grey on every bind because a recycled row may still carry the
        // yellow tint of a live mission. SRC mode replaces the background colour outright.
        holder.icon.getBackground().setColorFilter(ContextCompat.getColor(holder.icon.getContext(), R.color.grey_03), PorterDuff.Mode.SRC);
        // A recycled draft row had its subtitle hidden, so it is made visible again before the
        // status switch.
        holder.subtitle.setVisibility(View.VISIBLE);
        // 2: ended, 1: alive, -1: in review, -2: rejected, 0: draft
        switch (item.status) {
            // Ended: the subtitle shows peopleCount. The "voted" text appears only when the user
            // has an answer and no specific user was given.
            case 2:
                holder.subtitle.setText(getString(R.string.people_voted_end, item.peopleCount));
                holder.subtitle.setTextColor(getResources().getColor(R.color.text_grey_04));
                if (!TextUtils.isEmpty(item.answer) && shouldShowIHaveVoted) {
                    holder.rightText.setVisibility(View.VISIBLE);
                    holder.rightText.setText(R.string.i_have_voted);
                    holder.rightText.setTextColor(getResources().getColor(R.color.text_grey_04));
                } else {
                    holder.rightText.setVisibility(View.GONE);
                }
                break;
            // Live: with the marker enabled, a non-empty answer shows "voted" in grey. Otherwise
            // the reward formatted with item.points shows in yellow, so 10 points fills
            // text_reward with 10.
            case 1:
                holder.subtitle.setText(getString(R.string.people_voted_alive, item.peopleCount));
                holder.subtitle.setTextColor(getResources().getColor(R.color.text_grey_04));
                if (shouldShowIHaveVoted) {
                    holder.rightText.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(item.answer)) {
                        holder.rightText.setText(R.string.i_have_voted);
                        holder.rightText.setTextColor(getResources().getColor(R.color.text_grey_04));
                    }
                    else {
                        holder.rightText.setText(String.format(getString(R.string.text_reward), item.points));
                        holder.rightText.setTextColor(getResources().getColor(R.color.yellow));
                    }
                } else {
                    holder.rightText.setVisibility(View.GONE);
                }
                holder.icon.getBackground().setColorFilter(ContextCompat.getColor(holder.icon.getContext(), R.color.yellow), PorterDuff.Mode.SRC);
                break;
            // In review or rejected: a fixed coloured status text and no right-hand text.
            case -1:
                holder.subtitle.setText(R.string.text_in_review);
                holder.subtitle.setTextColor(getResources().getColor(R.color.green_300));
                holder.rightText.setVisibility(View.GONE);
                break;
            case -2:
                holder.subtitle.setText(R.string.text_poll_reject);
                holder.subtitle.setTextColor(getResources().getColor(R.color.red_700));
                holder.rightText.setVisibility(View.GONE);
                break;
            // Draft: only the title and the grey icon remain.
            case 0:
                holder.subtitle.setVisibility(View.GONE);
                holder.rightText.setVisibility(View.GONE);
                break;
        }

        return view;
    }

    /**
     * Each field is filled by ButterKnife.bind through the matching ViewBinding class; one
     * instance is stored in each row's tag.
     */
    static class ViewHolder {
        @BindView(android.R.id.icon) ImageView icon;
        @BindView(android.R.id.text1) TextView title;
        @BindView(android.R.id.text2) TextView subtitle;
        @BindView(R.id.text3) TextView rightText;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
