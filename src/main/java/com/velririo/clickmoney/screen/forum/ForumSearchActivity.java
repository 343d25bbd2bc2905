/*
 * Forum search screen that hosts a ForumListFragment and drives its reloads from a floating search
 * bar. The current query lives in the fragment's arguments under key_query; typed text is
 * debounced for 500 ms while submitted searches go straight through, and either reloads the list
 * only when the text differs from the stored query. The bar takes focus once after its first
 * layout, and the home action acts as back.
 */
package com.velririo.clickmoney.screen.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.forum.list.article.ForumListFragment;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;
import rx.android.schedulers.AndroidSchedulers;

public class ForumSearchActivity extends ForumBaseActivity {

    @BindView(R.id.search_view)
    FloatingSearchView searchView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search;
    }

    @Override
    protected Fragment onCreateFragment(Intent intent) {
        mFragment = Fragment.instantiate(this, ForumListFragment.class.getName());
        getIntent().putExtra("key_query", "");
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Reports a screen view to the analytics tracker on every creation.
        Tracker t = ((Application) getApplication()).getTracker();
        t.setScreenName("論壇搜尋文章");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupSearchView();
    }

    private void setupSearchView() {
        if (mFragment != null) {
            ((ForumListFragment) mFragment).switchToSearchEmptyStyle();
        }
        searchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {
                onBackPressed();
            }
        });
        searchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so focus is requested only once, after the view is
                // laid out.
                searchView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                searchView.setSearchFocused(true);
            }
        });
        // Suggestion clicks do nothing; only the search action and typed text reload the list.
        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {

            }

            @Override
            public void onSearchAction(String query) {
                tryToReloadList(query);
            }
        });
        // throttleWithTimeout emits text only after 500 ms with nothing newer, e.g. typing "abc"
        // quickly yields a single "abc".
        rxSearchViewWrap(searchView).throttleWithTimeout(500, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String s) {
                // we process event onNext() only when this edit text are requested focus
                if (searchView.isSearchBarFocused()) {
                    tryToReloadList(s);
                }
            }
        });
    }

    /**
     * Turns query-text changes into an Observable: each subscribe installs a listener that
     * forwards the new text, and unsubscribing removes it through a main-thread subscription.
     */
    private Observable<String> rxSearchViewWrap(final FloatingSearchView searchView) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                subscriber.add(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        // always remember to clear OnQueryChangeListener of FloatingSearchView
                        searchView.setOnQueryChangeListener(null);
                    }
                });
                searchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
                    @Override
                    public void onSearchTextChanged(String oldQuery, String newQuery) {
                        // Stops emission after unsubscribe but before the listener has been
                        // cleared.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(newQuery);
                        }
                    }
                });
            }
        });
    }

    /**
     * Skipping equal queries avoids a second reload when both the debounced text and the search
     * action deliver the same string.
     */
    private void tryToReloadList(String query) {
        // compare query text
        String oldQuery = mFragment.getArguments().getString("key_query");
        if (!query.equals(oldQuery)) {
            // query changed
            mFragment.getArguments().putString("key_query", query);
            ((ForumListFragment) mFragment).hideContent(false);
            ((ForumListFragment) mFragment).doRefresh();
        }
    }

}
