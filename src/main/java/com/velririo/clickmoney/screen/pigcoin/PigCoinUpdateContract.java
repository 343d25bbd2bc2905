package com.velririo.clickmoney.screen.pigcoin;

import com.velririo.clickmoney.screen.base.IBaseView;

/**
 * Contract for the screens that show the pig-coin balance and refresh it from the server.
 */
public interface PigCoinUpdateContract {

    interface View extends IBaseView {

        void updatePoints(int currentPoints);
    }

    interface Presenter {

        void getLatestPoints();
    }
}
