package com.velririo.clickmoney;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.velririo.clickmoney.event.CpaMissionComplete;
import com.velririo.clickmoney.model.CpaMission;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Started by OfferDetailFragment with ACTION_CPA_CHECK_TOP_PKG just before it opens the mission's
 * app. Every CHECK_INTERVAL_IN_SEC seconds it checks that this app is still in the foreground; once
 * it has been for the step's required seconds, the step is completed through
 * CpaMission.OfferOperation.complete and CpaMissionComplete is posted. Leaving the app earlier
 * ends the check without completing. One check runs per offer; a new start for the same offer
 * replaces it.
 */
public class MissionHelperService extends Service {

    private Handler mHandler;

    private Map<String, TopPkgCheck> mChecks = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && CpaMission.ACTION_CPA_CHECK_TOP_PKG.equals(intent.getAction())
                && intent.getExtras() != null) {
            TopPkgCheck check = new TopPkgCheck(intent.getExtras());
            TopPkgCheck previous = mChecks.put(check.offerNo, check);
            if (previous != null) {
                mHandler.removeCallbacks(previous);
            }
            mHandler.postDelayed(check, TimeUnit.SECONDS.toMillis(CpaMission.CHECK_INTERVAL_IN_SEC));
        }
        stopIfIdle();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void stopIfIdle() {
        if (mChecks.isEmpty()) {
            stopSelf();
        }
    }

    private void finishCheck(TopPkgCheck check) {
        // A newer start for the same offer may have replaced this check already.
        if (mChecks.get(check.offerNo) == check) {
            mChecks.remove(check.offerNo);
        }
        stopIfIdle();
    }

    private void showMsg(TopPkgCheck check, String msg) {
        if (check.showMsg && !TextUtils.isEmpty(msg)) {
            CommonUtils.showToast(msg, getApplicationContext());
        }
    }

    /**
     * One offer step's check. Runs on the main thread; the completion request runs on its own
     * thread and reports back here.
     */
    private class TopPkgCheck implements Runnable {
        final String packageName;
        final long requiredSec;
        final String toastMsg;
        final String hash;
        final String factory;
        final String dayNo;
        final boolean showMsg;
        final String offerNo;
        final String offerName;
        boolean retried;

        long foregroundSec = 0;

        TopPkgCheck(Bundle extras) {
            packageName = extras.getString(CpaMission.KEY_PACKAGE_NAME);
            requiredSec = extras.getLong(CpaMission.KEY_REQUIRED_SECONDS);
            toastMsg = extras.getString(CpaMission.KEY_TOAST_MSG);
            hash = extras.getString(CpaMission.KEY_HASH);
            factory = extras.getString(CpaMission.KEY_FACTORY);
            dayNo = extras.getString(CpaMission.KEY_OFFER_STEP_NO);
            retried = extras.getBoolean(CpaMission.KEY_RETRIED, false);
            showMsg = extras.getBoolean(CpaMission.KEY_SHOW_MSG, true);
            offerNo = String.valueOf(extras.getString(CpaMission.KEY_OFFER_NO));
            offerName = extras.getString(CpaMission.KEY_OFFER_NAME);
        }

        @Override
        public void run() {
            // null when the usage access was withdrawn: the check cannot go on either.
            if (!packageName.equals(Utils.getTopPkgM(MissionHelperService.this))) {
                showMsg(this, getString(R.string.toast_cpa_mission_left_early, offerName));
                finishCheck(this);
                return;
            }

            foregroundSec += CpaMission.CHECK_INTERVAL_IN_SEC;
            if (foregroundSec >= requiredSec) {
                complete();
            } else {
                mHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(CpaMission.CHECK_INTERVAL_IN_SEC));
            }
        }

        private void complete() {
            final String token = PrefsHelper.getAccessToken(getApplicationContext());
            // The signature's time is the moment of the request, in seconds.
            final long requestTime = System.currentTimeMillis() / 1000L;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final CpaMission.OfferOperation result =
                            CpaMission.OfferOperation.complete(token, factory, hash, dayNo, requestTime);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCompleted(result);
                        }
                    });
                }
            }).start();
        }

        private void onCompleted(CpaMission.OfferOperation result) {
            if (result == null) {
                // A network failure is tried once more after one interval.
                if (!retried) {
                    retried = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            complete();
                        }
                    }, TimeUnit.SECONDS.toMillis(CpaMission.CHECK_INTERVAL_IN_SEC));
                    return;
                }
                showMsg(this, getString(R.string.toast_error_network));
            } else if (result.getStatus() == 1) {
                showMsg(this, getString(R.string.toast_cpa_mission_completed, offerName,
                        toastMsg != null ? toastMsg : "", result.points));
                CommonUtils.sendReloadUserIntent(getApplicationContext());
                EventBus.getDefault().post(new CpaMissionComplete());
            } else {
                showMsg(this, result.getReason());
            }
            finishCheck(this);
        }
    }
}
