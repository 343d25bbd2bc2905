package com.velririo.clickmoney.screen.forum.lock;

import com.velririo.clickmoney.screen.forum.ForumBaseActivity;

/**
 * Hosts ForumLockInputFragment, named in key_fragment_name; the fragment sets the result.
 */
public class ForumLockInputActivity extends ForumBaseActivity {
}
