/*
 * Hosts a pager with two VoteListFragment tabs, answered history and asked history. Each tab gets
 * its own list endpoint through the key_custom_url argument. Back and the home button both finish
 * the activity with a swipe-back transition.
 */
package com.velririo.clickmoney.screen.mission.vote;

import com.velririo.clickmoney.Constants;

import android.os.Bundle;
import android.view.MenuItem;

import com.velririo.clickmoney.R;
import com.velririo.common.BasePagerActivity;
import com.velririo.common.FragmentItemInfo;

import java.util.ArrayList;
import java.util.List;

public class VotePagerActivity extends BasePagerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_vote_asked_and_answered);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_base_pager;
    }

    @Override
    protected List<FragmentItemInfo> getFragmentItemInfoList() {
        List<FragmentItemInfo> fragmentItemInfoList = new ArrayList<>();

        Bundle answeredBundle = new Bundle();
        // Both tabs build their URL from Constants.host with the same arguments and differ only in
        // the path.
        answeredBundle.putString("key_custom_url", Constants.host("main", "http://vote-api.example") + "/api/task/answered");
        fragmentItemInfoList
                .add(new FragmentItemInfo(R.string.title_answered_history, VoteListFragment.class.getName(), answeredBundle));

        Bundle askedBundle = new Bundle();
        askedBundle.putString("key_custom_url", Constants.host("main", "http://vote-api.example") + "/api/task/asked");
        fragmentItemInfoList
                .add(new FragmentItemInfo(R.string.title_asked_history, VoteListFragment.class.getName(), askedBundle));

        return fragmentItemInfoList;
    }

    @Override
    public void onBackPressed() {
        // Calls finish directly instead of the default back handling, so the custom exit animation
        // can be applied right after it.
        super.finish();
        overridePendingTransition(R.anim.swipeback_stack_to_front, R.anim.swipeback_stack_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The home button reuses the back path, so both exits share the same animation.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
