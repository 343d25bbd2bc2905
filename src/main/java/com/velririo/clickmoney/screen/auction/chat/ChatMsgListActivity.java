package com.velririo.clickmoney.screen.auction.chat;

import com.velririo.common.CommonStatusActivity;

/**
 * Host of the one-to-one chat (ChatMessageListFragment, named by key_fragment_name). The fragment
 * shows the connection state in this activity's status line.
 */
public class ChatMsgListActivity extends CommonStatusActivity {
}
