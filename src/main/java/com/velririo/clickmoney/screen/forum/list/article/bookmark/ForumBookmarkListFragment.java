package com.velririo.clickmoney.screen.forum.list.article.bookmark;

import android.content.Context;
import android.content.Intent;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.ForumArticleUnBookmark;
import com.velririo.clickmoney.screen.base.IBaseListPresenter;
import com.velririo.clickmoney.screen.forum.ForumBaseActivity;
import com.velririo.clickmoney.screen.forum.list.article.ForumListFragment;

/**
 * The articles the user bookmarked. An article un-bookmarked in its detail page leaves the list.
 */
public class ForumBookmarkListFragment extends ForumListFragment {

    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent(context, ForumBaseActivity.class);
        intent.putExtra("key_fragment_name", ForumBookmarkListFragment.class.getName());
        intent.putExtra("key_title_res_id", R.string.title_my_bookmarks);
        return intent;
    }

    @Override
    protected IBaseListPresenter initPresenter() {
        return new ForumBookmarkListPresenter(this);
    }

    /**
     * This fragment is the one registered on the EventBus (see ForumListFragment); the presenter's
     * class is not public, so the event is handed on from here.
     */
    public void onEvent(ForumArticleUnBookmark event) {
        ((ForumBookmarkListPresenter) getPresenter()).onEvent(event);
    }
}
