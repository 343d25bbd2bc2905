package com.velririo.clickmoney.screen.forum.list.article;

import android.content.Context;
import android.content.Intent;

import com.velririo.clickmoney.screen.forum.ForumBaseActivity;

/**
 * Hosts the user's own articles: ForumMyArticlePagerFragment or ForumArticleLockedFragment (named in
 * key_fragment_name), or the plain list of getUserArticleListIntent.
 */
public class ForumMyArticleActivity extends ForumBaseActivity {

    /**
     * The anonymous articles of userId in one list, for a user without a nickname.
     */
    public static Intent getUserArticleListIntent(Context context, String title, String userId) {
        Intent intent = new Intent(context, ForumMyArticleActivity.class);
        intent.putExtra("key_fragment_name", ForumListFragment.class.getName());
        intent.putExtra("key_title", title);
        intent.putExtras(ForumListFragment.getMyArticleBundle(userId, null, 0));
        return intent;
    }
}
