// Replacement for RecyclerView-FlexibleDivider (com.yqritc.recyclerviewflexibledivider), which no
// registry serves: only the members this app calls.
package com.yqritc.recyclerviewflexibledivider;

import androidx.recyclerview.widget.RecyclerView;

public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    public interface VisibilityProvider {
        /**
         * True hides the divider below the item at this adapter position.
         */
        boolean shouldHideDivider(int position, RecyclerView parent);
    }
}
