/*
 * Shows a paged list of mix offers on top of BaseSimpleListFragment, with each row giving the
 * cover, name, points and remaining places. Tapping a row opens MixOfferTakeDetailFragment for
 * that offer number. The fragment stays registered on EventBus from onActivityCreated until
 * onDestroy, and each MixOfferItemUpdated event posted after a verified share calls onRefresh.
 */
package com.velririo.clickmoney.screen.mission.mix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.MixOfferItemUpdated;
import com.velririo.clickmoney.model.MixOfferOperation;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.BaseSimpleListFragment;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MixOfferListFragment extends BaseSimpleListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroy; a fragment left registered would keep receiving
        // events after it is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds this handler by its onEvent name and parameter type.
     */
    public void onEvent(MixOfferItemUpdated event) {
        onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.base_list, container, false);
        TextView emptyTextView = (TextView)root.findViewById(android.R.id.empty);
        if (emptyTextView != null) {
            emptyTextView.setText(R.string.msg_no_mission);
        }

        setupContentReference(root);
        return root;
    }

    @Override
    protected ArrayList<?> doGetDataInBg(Bundle arg, int cursor) {
        ArrayList<MixOfferOperation.MixOffer> list = new ArrayList<>();

        MixOfferOperation mixOfferOperation =
                MixOfferOperation.getOfferList(PrefsHelper.getAccessToken(getActivity()), cursor);

        if (mixOfferOperation != null && mixOfferOperation.mixOfferList != null
                && mixOfferOperation.getStatus() == 1) {
            list.addAll(mixOfferOperation.mixOfferList);
        }

        return list;
    }

    static class ViewHolder {
        @BindView(android.R.id.icon)
        ImageView icon;

        @BindView(android.R.id.text1)
        TextView title;

        @BindView(android.R.id.text2)
        TextView takenCount;

        @BindView(R.id.right_text)
        TextView points;

        public ViewHolder(View root) {
            ButterKnife.bind(this, root);
        }
    }

    @Override
    protected View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Reuses a row view through the ViewHolder stored in its tag, so the binding lookup runs
        // only when a row is first inflated.
        if (convertView == null) {
            convertView = View.inflate(getActivity(), R.layout.list_mission_item_big_pic,
                    null);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MixOfferOperation.MixOffer item = (MixOfferOperation.MixOffer) getItem(position);
        // For a row with no cover, any pending load is cancelled and the image is cleared, so a
        // reused row does not show an earlier offer's cover.
        if (!TextUtils.isEmpty(item.coverUrl)) {
            Picasso.with(getActivity()).load(item.coverUrl).into(holder.icon);
        } else {
            Picasso.with(getActivity()).cancelRequest(holder.icon);
            holder.icon.setImageDrawable(null);
        }

        holder.title.setText(item.name);
        // For example, a point value of 30 shows as "+30".
        holder.points.setText("+" + String.valueOf(item.point));

        // Only a positive max_count shows the count line. For example, a max of 100 with 97 taken
        // shows 3 left, while 100 or more taken shows the out-of-stock text.
        if (item.max_count > 0) {
            holder.takenCount.setVisibility(View.VISIBLE);
            int leftCount = item.max_count - item.taken_count;

            if (leftCount > 0) {
                holder.takenCount.setText(String.format(getString(R.string.text_left_count),
                        leftCount));
            } else {
                holder.takenCount.setText(R.string.description_mission_out_of_stock);
            }
        } else {
            holder.takenCount.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        MixOfferOperation.MixOffer item = (MixOfferOperation.MixOffer) getItem(position);
        // Only the offer number is passed; the detail screen receives no other offer data.
        Intent intent = MixOfferTakeDetailFragment.getLaunchIntent(getActivity(), item.no);
        startActivity(intent);
    }
}
