package com.velririo.clickmoney.screen.auction.chat;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.CommonLightActivity;

/**
 * The chat room list. LaunchUtils starts it with no extras, so it picks its own fragment and title.
 */
public class ChatListActivity extends CommonLightActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_chat_list);
    }

    @Override
    protected Fragment onCreateFragment(Intent intent) {
        mFragment = new ChatRoomListFragment();
        return mFragment;
    }
}
