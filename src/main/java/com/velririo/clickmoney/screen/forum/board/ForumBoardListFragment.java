/*
 * Shows the list of forum boards in a recycler view, loading them through ForumBoardListPresenter
 * and rendering each with BoardItem. Tapping a board opens that board's pager screen directly.
 * Adult-only boards first ask the user to confirm their age and open the same screen only on the
 * positive button. Paging is turned off, so the list comes from a single request.
 */
package com.velririo.clickmoney.screen.forum.board;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.model.ForumBoard;
import com.velririo.clickmoney.screen.forum.pager.board.ForumListPagerFragment;
import com.velririo.common.AbsBaseRecyclerViewFragment;
import com.velririo.common.AdapterItem;

public class ForumBoardListFragment extends AbsBaseRecyclerViewFragment<ForumBoard>
        implements ForumBoardListContract.View {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.base_recyclerview, container, false);
        setupContentReference(view);
        return view;
    }

    @Override
    protected AdapterItem createListItem(int viewType) {
        // Every view type gets the same BoardItem, so the list has a single row style.
        return new BoardItem();
    }

    @Override
    protected ForumBoardListContract.Presenter initPresenter() {
        return new ForumBoardListPresenter(this);
    }

    @Override
    protected void onItemClicked(int position, final ForumBoard board) {
        // Adult-only boards go through a dialog first. Its negative button has no callback, so
        // choosing it only closes the dialog and no screen opens.
        if (board.isAdultOnly()) {
            showAdultOnlyDialog(board);
        } else {
            startActivity(ForumListPagerFragment.getLaunchIntent(getActivity(), board));
        }
    }

    @Override
    public boolean supportLoadMore() {
        // Returning false keeps the list to one fetch; the presenter ignores the page number
        // anyway.
        return false;
    }

    private void showAdultOnlyDialog(final ForumBoard board) {
        new MaterialDialog.Builder(getContext())
                .title(R.string.dialog_title_adult_only)
                .content(R.string.dialog_content_aduly_only)
                .positiveText(R.string.text_over_18)
                .negativeText(R.string.text_leave)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        startActivity(ForumListPagerFragment.getLaunchIntent(
                                getActivity(), board));
                    }
                })
                .show();
    }

    /**
     * Row holder: bindViews wires the fields through the generated binding, then handleData fills
     * them for each board. setViews has nothing to do.
     */
    static class BoardItem implements AdapterItem<ForumBoard> {

        @BindView(R.id.name)
        TextView tvName;
        @BindView(R.id.count)
        TextView tvCount;

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_forum_board;
        }

        @Override
        public void bindViews(View root) {
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(View root) {

        }

        @Override
        public void handleData(ForumBoard board, int position) {
            tvName.setText(board.title);
            // count_articles is a format pattern and board.articles fills its placeholder. For
            // example, a pattern such as "%s articles" with a value of 12 gives "12 articles".
            tvCount.setText(String.format(
                    tvCount.getContext().getString(R.string.count_articles),
                    board.articles));
        }
    }
}
