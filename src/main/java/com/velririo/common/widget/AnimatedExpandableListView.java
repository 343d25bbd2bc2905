/*
 * Animates group expansion and collapse in an ExpandableListView by swapping a group's children
 * for one StandInView. The shared state is the adapter's mAnimations map, keyed by group position.
 * Starting an animation records an entry and makes the list ask for children again, so
 * getChildView builds the StandInView. The StandInView's ValueAnimator resizes it each frame. When
 * the animator ends, the entry is removed and the real rows return; for a collapse, the group is
 * then really collapsed. setAdapter must run before the animated methods, because they use
 * mAdapter.
 */
package com.velririo.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ExpandableListView whose groups can open and close with an animation. While a group animates,
 * its adapter reports one stand-in child that draws the real child rows and grows or shrinks
 * with the animation; afterwards the real rows come back. The adapter must be an
 * AnimatedExpandableListAdapter, which is asked for the real children through getReal* methods.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int ANIMATION_DURATION = 300;

    private AnimatedExpandableListAdapter mAdapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Any adapter that is not an AnimatedExpandableListAdapter fails this cast, after
        // super.setAdapter has already taken it.
        mAdapter = (AnimatedExpandableListAdapter) adapter;
        // The adapter needs the list so it can collapse the group once its collapse animation
        // ends.
        mAdapter.mParent = this;
    }

    /**
     * Expands the group, its children sliding open.
     */
    public boolean expandGroupWithAnimation(int groupPosition) {
        mAdapter.startAnimation(groupPosition, true);
        // If expandGroup reports no change, notifyDataSetChanged still makes the list ask for the
        // children again, so the animation recorded above is drawn.
        boolean expanded = expandGroup(groupPosition);
        if (!expanded) {
            mAdapter.notifyDataSetChanged();
        }
        return expanded;
    }

    /**
     * Collapses the group after its children have slid shut.
     */
    public boolean collapseGroupWithAnimation(int groupPosition) {
        if (!isGroupExpanded(groupPosition)) {
            return false;
        }
        // The group stays expanded for now; the refresh shows its single StandInView at full
        // height, shrinking toward zero.
        mAdapter.startAnimation(groupPosition, false);
        mAdapter.notifyDataSetChanged();
        return true;
    }

    private static class AnimationState {
        final boolean expanding;
        ValueAnimator animator;
        /**
         * Current height of the stand-in child.
         */
        int height;
        StandInView view;

        AnimationState(boolean expanding) {
            this.expanding = expanding;
        }
    }

    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * A group with an entry here reports exactly one child, whatever its real count.
         */
        private final SparseArray<AnimationState> mAnimations = new SparseArray<>();
        private AnimatedExpandableListView mParent;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        public int getRealChildType(int groupPosition, int childPosition) {
            return 0;
        }

        public int getRealChildTypeCount() {
            return 1;
        }

        private void startAnimation(int groupPosition, boolean expanding) {
            AnimationState old = mAnimations.get(groupPosition);
            AnimationState state = new AnimationState(expanding);
            if (old != null) {
                // Turning round mid-way starts from the height reached so far.
                state.height = old.height;
                if (old.animator != null) {
                    old.animator.cancel();
                }
            } else {
                // A height of -1 means no height yet; getChildView picks 0 or the full height once
                // the rows are measured.
                state.height = -1;
            }
            mAnimations.put(groupPosition, state);
        }

        private void stopAnimation(int groupPosition) {
            mAnimations.remove(groupPosition);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return mAnimations.get(groupPosition) != null ? 1 : getRealChildrenCount(groupPosition);
        }

        /**
         * The stand-in child has a type of its own, after the real ones.
         */
        @Override
        public final int getChildType(int groupPosition, int childPosition) {
            // For example, with one real type the real rows use type 0 and the StandInView uses
            // type 1. Recycled views of one kind are then never handed to the other.
            return mAnimations.get(groupPosition) != null ? getRealChildTypeCount() : getRealChildType(groupPosition, childPosition);
        }

        @Override
        public final int getChildTypeCount() {
            return getRealChildTypeCount() + 1;
        }

        @Override
        public final View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final AnimationState state = mAnimations.get(groupPosition);
            if (state == null) {
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }

            // A recycled view is reused only if it is already a StandInView; real rows come
            // through the other branch.
            StandInView standIn = convertView instanceof StandInView ? (StandInView) convertView : new StandInView(parent.getContext());
            // The rows are rebuilt and measured on every call, so fullHeight follows the current
            // data.
            int fullHeight = standIn.setRows(buildRows(groupPosition, parent));
            state.view = standIn;
            // This runs only on the first call for a new state. A collapse of rows totalling 400px
            // starts at 400 and animates to 0. A reversed animation keeps the height it inherited.
            if (state.animator == null && state.height < 0) {
                state.height = state.expanding ? 0 : fullHeight;
            }
            standIn.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, state.height));

            // Later layouts during the animation reach this method again; they only rebind
            // state.view and never start a second animator.
            if (state.animator == null) {
                state.animator = ValueAnimator.ofInt(state.height, state.expanding ? fullHeight : 0);
                state.animator.setDuration(ANIMATION_DURATION);
                state.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        state.height = (int) animation.getAnimatedValue();
                        if (state.view != null) {
                            // The list's current StandInView is resized each frame, so its clip
                            // reveals or hides more of the rows.
                            state.view.getLayoutParams().height = state.height;
                            state.view.requestLayout();
                        }
                    }
                });
                state.animator.addListener(new AnimatorListenerAdapter() {
                    private boolean mCancelled = false;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Animator.cancel also calls onAnimationEnd, so this flag lets the end
                        // handler tell a cancel from a finish.
                        mCancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A cancelled animation was replaced by one going the other way.
                        if (mCancelled) {
                            return;
                        }
                        // Removing the entry first makes getChildrenCount report the real children
                        // again.
                        stopAnimation(groupPosition);
                        if (state.expanding) {
                            // The group is already expanded, so a refresh swaps the StandInView
                            // for the real rows.
                            notifyDataSetChanged();
                        } else {
                            // The group is only now really collapsed, after its children have
                            // shrunk to zero height.
                            mParent.collapseGroup(groupPosition);
                        }
                    }
                });
                state.animator.start();
            }
            return standIn;
        }

        /**
         * Real child rows of the group, measured to the list's width. Rows beyond the list's
         * height are left out, since they can't be seen during the animation.
         */
        private List<View> buildRows(int groupPosition, ViewGroup parent) {
            List<View> rows = new ArrayList<>();
            // Rows are measured to the list's inner width, matching where they would be laid out.
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int count = getRealChildrenCount(groupPosition);
            int total = 0;
            // For example, a 1000px-tall list with 300px rows builds four rows (totals 0, 300, 600
            // and 900 are all below 1000) and skips the rest.
            for (int i = 0; i < count && total < parent.getHeight(); i++) {
                // A null convertView makes each row a new view, kept apart from the list's
                // recycled ones.
                View row = getRealChildView(groupPosition, i, i == count - 1, null, parent);
                ViewGroup.LayoutParams lp = row.getLayoutParams();
                // A fixed positive height is measured exactly. Otherwise the row is measured
                // unspecified and takes its natural height.
                int heightSpec = lp != null && lp.height > 0
                        ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                row.measure(widthSpec, heightSpec);
                // Each row is laid out at the origin so draw paints it at the top; onDraw shifts
                // the canvas between rows.
                row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
                total += row.getMeasuredHeight();
                rows.add(row);
            }
            return rows;
        }
    }

    /**
     * Draws the given rows one below another; its own height is set by the animation, which clips
     * them.
     */
    private static class StandInView extends View {
        private List<View> mRows = new ArrayList<>();

        StandInView(Context context) {
            super(context);
        }

        /**
         * @return the height of all rows together
         */
        int setRows(List<View> rows) {
            mRows = rows;
            int height = 0;
            for (View row : rows) {
                height += row.getMeasuredHeight();
            }
            invalidate();
            return height;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            // The clip to the view's animated height hides the rows beyond it.
            canvas.clipRect(0, 0, getWidth(), getHeight());
            for (View row : mRows) {
                row.draw(canvas);
                // Each translate moves the next row below the previous one; the restore undoes the
                // shifts and the clip.
                canvas.translate(0, row.getMeasuredHeight());
            }
            canvas.restore();
        }
    }
}
