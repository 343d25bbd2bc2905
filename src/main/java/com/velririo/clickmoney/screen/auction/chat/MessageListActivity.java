package com.velririo.clickmoney.screen.auction.chat;

import com.velririo.clickmoney.screen.CommonLightActivity;

/**
 * Host of a public message board: MessageListFragment for an item, VoteMsgListFragment for a vote,
 * named by key_fragment_name. Started single-top, so a new board replaces the shown one through
 * onNewIntent.
 */
public class MessageListActivity extends CommonLightActivity {
}
