/*
 * Shows a paged, load-more list of offers in a recycler fragment, with OfferListPresenter fetching
 * the pages and OfferItem rendering each row. The KEY_IS_EXTRA argument is read through
 * isExtraOffer in two places. The presenter uses it to choose which list to request, and each new
 * row uses it to add day, points and start-state details. Tapping a row passes the offer number to
 * the pay-offer detail screen or the general offer detail screen, chosen by isPayOffer.
 */
package com.velririo.clickmoney.screen.mission.api.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.MissionList;
import com.velririo.clickmoney.screen.base.IBaseListPresenter;
import com.velririo.clickmoney.screen.mission.api.detail.OfferDetailFragment;
import com.velririo.clickmoney.screen.mission.api.detail.pay.PayOfferDetailFragment;
import com.velririo.common.AbsBaseRecyclerViewFragment;
import com.velririo.common.AdapterItem;
import com.velririo.common.Utils;
import com.velririo.common.transform.RoundedTransformation;
import com.squareup.picasso.Picasso;

public class OfferListFragment extends AbsBaseRecyclerViewFragment<MissionList.Offer>
    implements OfferListContract.View {

  /**
   * Bundle key for a boolean argument. Without arguments or without this key, the list is treated
   * as a normal one.
   */
  public static final String KEY_IS_EXTRA = "key_is_extra";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    final View rootView = inflater.inflate(R.layout.base_recyclerview, container, false);
    setupContentReference(rootView);

    ((TextView) mEmptyView).setText(R.string.msg_no_mission);
    return rootView;
  }

  @Override
  protected AdapterItem createListItem(int position) {
    // The extra flag is read from the arguments each time a row is created.
    return new OfferItem(isExtraOffer());
  }

  @Override
  protected IBaseListPresenter initPresenter() {
    return new OfferListPresenter(this);
  }

  @Override
  protected void onItemClicked(int position, MissionList.Offer item) {
    if (item.isPayOffer()) {
      startActivity(PayOfferDetailFragment.getLaunchIntent(getActivity(), item.no));
    } else {
      startActivity(OfferDetailFragment.getLaunchIntent(getActivity(), item.no));
    }
  }

  @Override
  public boolean supportLoadMore() {
    return true;
  }

  @Override
  public boolean isExtraOffer() {
    return getArguments() != null && getArguments().getBoolean(KEY_IS_EXTRA, false);
  }

  /**
   * Holds the views of one row. bindViews must run before handleData, since the fields are only
   * set by ButterKnife.bind.
   */
  static class OfferItem implements AdapterItem<MissionList.Offer> {

    @BindView(android.R.id.icon) ImageView icon;
    @BindView(android.R.id.text1) TextView title;
    @BindView(android.R.id.text2) TextView subTitle;
    @BindView(R.id.text4) TextView payTag;
    @BindView(R.id.right_text) TextView points;
    @BindView(R.id.text3) TextView text3;

    private boolean isExtraOffer;

    OfferItem(boolean isExtra) {
      isExtraOffer = isExtra;
    }

    @Override
    public int getLayoutResId() {
      return R.layout.base_list_item_mission_three_line_avatar;
    }

    @Override
    public void bindViews(View root) {
      ButterKnife.bind(this, root);
    }

    @Override
    public void setViews(View view) {

    }

    @Override
    public void handleData(MissionList.Offer item, int position) {
      title.setText(item.name);

      // An empty description hides the line. The extra-offer branch below may still overwrite this
      // text.
      subTitle.setVisibility(TextUtils.isEmpty(item.description) ? View.GONE : View.VISIBLE);
      subTitle.setText(item.description);

      // Points start hidden on every row and are shown only by the extra-offer branch, so a reused
      // row does not keep them.
      points.setVisibility(View.GONE);

      if (!TextUtils.isEmpty(item.thumbnail)) {
        Picasso.with(icon.getContext())
            .load(item.thumbnail)
            .transform(new RoundedTransformation(Utils.convertDpToPx(icon.getContext(), 8), 0))
            .into(icon);
      } else {
        // Cancelling the pending load keeps an earlier thumbnail request for this reused view from
        // replacing the fallback icon.
        Picasso.with(icon.getContext()).cancelRequest(icon);
        icon.setImageResource(R.drawable.ic_mission_featured);
      }

      if (item.isPayOffer()) {
        payTag.setVisibility(View.VISIBLE);

        // The remaining count is max minus taken. For example, max 10 with taken 7 shows 3 through
        // text_left_count, while taken 10 or more shows out of stock. A max of 0 or less hides the
        // line.
        if (item.max_pay_count > 0) {
          text3.setVisibility(View.VISIBLE);

          if ((item.max_pay_count - item.taken_pay_count) > 0) {
            text3.setText(String.format(text3.getResources()
                    .getString(R.string.text_left_count),
                item.max_pay_count - item.taken_pay_count));
          } else {
            text3.setText(R.string.description_mission_out_of_stock);
          }
        } else {
          text3.setVisibility(View.GONE);
        }
      } else {
        payTag.setVisibility(View.GONE);

        // Non-pay offers follow the same rule using max_count and taken_count.
        if (item.max_count > 0) {
          text3.setVisibility(View.VISIBLE);

          if ((item.max_count - item.taken_count) > 0) {
            text3.setText(
                String.format(text3.getResources().getString(R.string.text_left_count),
                    item.max_count - item.taken_count));
          } else {
            text3.setText(R.string.description_mission_out_of_stock);
          }
        } else {
          text3.setVisibility(View.GONE);
        }
      }

      // Extra offers override the text set above. The subtitle gets a day prefix, text3 always
      // shows a start state, and points appear with a plus sign.
      if (isExtraOffer) {
        String dayNo = String.format(subTitle.getResources()
            .getString(R.string.text_day_no), item.day);
        subTitle.setText(dayNo + " " + item.description);
        text3.setVisibility(View.VISIBLE);
        points.setText("+" + String.valueOf(item.points));
        points.setVisibility(View.VISIBLE);

        // startTime is multiplied by 1000 to compare in milliseconds with the clock, and the L
        // suffix keeps the product in long arithmetic. A start still in the future greys out and
        // disables the points.
        if (item.startTime * 1000L > System.currentTimeMillis()) {
          text3.setText(R.string.text_not_start_yet);
          points.setTextColor(points.getResources()
              .getColor(R.color.text_grey_04));
          points.setEnabled(false);
        } else {
          text3.setText(R.string.text_ready_to_go);
          points.setTextColor(points.getResources()
              .getColor(R.color.red_01));
          points.setEnabled(true);
        }
      }
    }
  }
}
