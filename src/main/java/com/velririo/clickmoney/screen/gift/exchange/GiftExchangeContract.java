package com.velririo.clickmoney.screen.gift.exchange;

import com.velririo.clickmoney.rest.model.Serial;
import com.velririo.clickmoney.screen.base.IBaseView;

/**
 * One gift: its description, the exchange, and the serial, password or link it hands out.
 * GiftRecordDetailFragment/Presenter reuse it to show a past exchange.
 */
public interface GiftExchangeContract {

    interface View extends IBaseView {

        void hideContent(boolean animate);

        boolean displayContent();

        /** Name, thumbnail and cost (or "unavailable") from the launch arguments. */
        void setupGiftInfo();

        void setGiftThumbnail(String url);

        void setGiftName(String name);

        void setGiftPoints(String points);

        /** true and false must alternate. */
        void showDescriptionProgress(boolean show);

        /** desc is HTML. */
        void setupDescription(String desc);

        /** time in seconds; 0 = never expires. */
        void setupExpireDate(long time);

        /** Shows once where the user finds the gift later. */
        void handleGiftHint();

        /** The link if the serial has one, else its serial and password. */
        void setupGiftSerial(Serial serial);

        void setupGiftInReview();

        void hideAllButtons();

        void showPurchaseCompleteMessage();

        void setButtonExchange();
    }

    interface Presenter {

        void start();

        void getGiftDescription(String gno);

        void redeem();
    }
}
