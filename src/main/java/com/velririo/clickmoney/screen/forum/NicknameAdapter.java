/*
 * Feeds a two-row dropdown that lets the poster choose between an anonymous name and the signed-in
 * forum user's nickname, and measures how wide a popup must be to show both rows. The user is read
 * once in the constructor and shared by getItem and getView, so it must be non-null for position 1
 * and for every row's gender icon. measureContentWidth renders each row through getView into a
 * throwaway parent to find the widest one.
 */
package com.velririo.clickmoney.screen.forum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.model.ForumUser;

public class NicknameAdapter extends BaseAdapter {

    LayoutInflater mInflater;
    ForumUser currentUser;

    public NicknameAdapter(Context context) {
        mInflater = LayoutInflater.from(context);

        currentUser = ForumManager.getUser(context);
    }

    @Override
    public int getCount() {
        // The count is fixed: position 0 is the anonymous name and position 1 is the user's
        // nickname. getItem and getView rely on this order.
        return 2;
    }

    @Override
    public String getItem(int i) {
        if (i == 0) {
            return mInflater.getContext().getString(R.string.text_anonymous_name);
        } else {
            return currentUser.nickname;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int pos, View recycled, ViewGroup parent) {
        if (recycled == null) {
            recycled = mInflater.inflate(R.layout.list_item_forum_nickname_dropdown,
                    parent, false);
        }
        // The gender icon reflects the current user on both rows, including the anonymous one. A
        // user who is neither male nor female gets the neutral icon.
        final ImageView ivGender = (ImageView) recycled.findViewById(R.id.ic_gender);
        if (currentUser.isMale()) {
            ivGender.setImageResource(R.drawable.ic_avatar_male_circle_bg);
        } else if (currentUser.isFemale()) {
            ivGender.setImageResource(R.drawable.ic_avatar_female_circle_bg);
        } else {
            ivGender.setImageResource(R.drawable.ic_avatar_any_gender_circle_bg);
        }

        final TextView tvName = (TextView) recycled.findViewById(R.id.name);
        final View vCrown = recycled.findViewById(R.id.crown);
        // Only the nickname row shows the crown. Setting GONE and VISIBLE explicitly matters
        // because a recycled view may still carry the other row's state.
        if (pos == 0) {
            tvName.setText(R.string.text_anonymous_name);
            vCrown.setVisibility(View.GONE);
        } else {
            tvName.setText(currentUser.nickname);
            vCrown.setVisibility(View.VISIBLE);
        }

        return recycled;
    }

    /**
     * This method returns the maximum width needed to set a popup window so all content items
     * will display completely.
     *
     * @return the max width
     */
    public int measureContentWidth(){
        int maxWidth = 0;
        // UNSPECIFIED specs let each row report its natural size without any limit from a parent.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = getCount();
        FrameLayout tempParent = null;
        View recycledView = null;
        for (int i = 0; i < count; i++) {
            // The temporary FrameLayout is created once and reused, giving inflate a parent for
            // layout params without attaching anything to it.
            if (tempParent == null) {
                tempParent = new FrameLayout(mInflater.getContext());
            }

            // Passing the previous view back in means the layout is inflated only on the first
            // pass, and the second row just rebinds it. For example, row widths of 120 and 180
            // give 180.
            recycledView = getView(i, recycledView, tempParent);
            recycledView.measure(widthSpec, heightSpec);

            final int itemWidth = recycledView.getMeasuredWidth();
            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }

        return maxWidth;
    }
}
