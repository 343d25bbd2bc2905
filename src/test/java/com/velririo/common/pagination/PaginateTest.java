package com.velririo.common.pagination;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Paginate asks for the next offset (the item count) when the user nears the end of the list, not
 * while a load runs, and no more once everything is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class PaginateTest {

    private static final int ROW_HEIGHT = 100;

    private final List<Integer> offsets = new ArrayList<>();
    private boolean loading = false;
    private boolean allLoaded = false;

    @Test
    public void asksForTheNextOffsetNearTheEndAndStopsWhenAllIsLoaded() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        RowsAdapter adapter = new RowsAdapter(20);
        list.setAdapter(adapter);

        Paginate paginate = Paginate.with(list, new Paginate.Callbacks() {
            @Override
            public void onLoadMore(int offset) {
                offsets.add(offset);
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return allLoaded;
            }
        }).setLoadingTriggerThreshold(2).setLoadingListItemCreator(new LoadingListItemCreator() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RowHolder(parent.getContext());
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }
        }).build();

        // Rows 0 to 4 of 20 are on screen: far from the end, nothing is asked.
        layout(list);
        assertEquals(Arrays.<Integer>asList(), offsets);

        // Near the end the next page is asked for from offset 20.
        scrollTo(list, 19);
        assertEquals(Arrays.asList(20), offsets);

        // While that page loads, reaching the end again asks nothing.
        loading = true;
        scrollTo(list, 0);
        scrollTo(list, 19);
        assertEquals(Arrays.asList(20), offsets);

        // The page brings 10 rows; at the new end the next offset is 30.
        loading = false;
        adapter.count = 30;
        adapter.notifyItemRangeInserted(20, 10);
        scrollTo(list, 29);
        assertEquals(Arrays.asList(20, 30), offsets);

        // Everything is loaded: the end asks no more.
        allLoaded = true;
        paginate.setHasMoreDataToLoad(false);
        scrollTo(list, 0);
        scrollTo(list, 29);
        assertEquals(Arrays.asList(20, 30), offsets);
        // Only the 30 rows are left; the loading row is gone.
        assertEquals(30, list.getAdapter().getItemCount());
    }

    private static void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
    }

    /**
     * A 480 x 500 px list holds five rows.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5 * ROW_HEIGHT, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5 * ROW_HEIGHT);
    }

    private static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(Context context) {
            super(new View(context));
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT));
        }
    }

    private static class RowsAdapter extends RecyclerView.Adapter<RowHolder> {
        int count;

        RowsAdapter(int count) {
            this.count = count;
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
