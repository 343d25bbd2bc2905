/*
 * Base for video-ad missions that caps plays per calendar day. launch checks isVideoReady, which
 * joins the subclass's isVideoAvailable with the daily-limit check, then calls the subclass's
 * playVideo. Each mission keeps its state in default SharedPreferences under keys built from
 * getIdentityKey: the last play time and a count of plays today. The limit is read once at
 * construction from the stored user info and falls back to 10.
 */
package com.velririo.clickmoney.screen.mission.offerwall.entry;

import android.preference.PreferenceManager;

import com.velririo.clickmoney.model.User;
import com.velririo.clickmoney.screen.mission.offerwall.MissionListContract;
import com.velririo.clickmoney.util.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class AbstractVideoMission implements VideoMission {

    protected MissionListContract.Presenter mPresenter;
    private static final int DEFAULT_MAX_PLAY_LIMIT_COUNT = 10;
    /**
     * Starts at the default and is replaced in the constructor; it is never read again, so a
     * changed user limit only affects instances created later.
     */
    private int maxPlayTimes = DEFAULT_MAX_PLAY_LIMIT_COUNT;

    public AbstractVideoMission(MissionListContract.Presenter presenter) {
        mPresenter = presenter;
        // Must come after the presenter is assigned, because getMaxPlayLimitCount reaches the
        // context through mPresenter.
        maxPlayTimes = getMaxPlayLimitCount();
    }

    @Override
    public void launch() {
        if (isVideoReady()) {
            // Only the first play of a calendar day stores a timestamp; later plays on the same
            // day keep that earlier time.
            if (isVideoPlayedToday()) {
                int playedTimes = getTodayPlayedCounts();
                if (playedTimes < maxPlayTimes) {
                    playVideo();
                } else {
                    // At or over the limit nothing plays; the list is asked to redraw instead.
                    onVideoAvailabilityChanged();
                }
            } else {
                storeLastPlayTimeOfDay();
                playVideo();
            }
        } else {
            doWhenVideoNotReady();
        }
    }

    protected abstract void playVideo();

    @Override
    public void onVideoAvailabilityChanged() {
        mPresenter.getView().notifyDataSetChanged();
    }

    protected abstract boolean isVideoAvailable();

    @Override
    public boolean isVideoReady() {
        return isVideoAvailable() && !exceedLimitOfDay();
    }

    private boolean isVideoPlayedToday() {
        // Compares the calendar day of the last play with today
        long lastPlayedTime = getLastPlayedTimeOfDay();
        // Uses the device's default time zone and locale, so a play at 23:59 and a call at 00:01
        // give different day strings and count as different days. The default stored time of 0
        // formats to the epoch's day, so a mission that has never played reads as not played
        // today.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String lastPlayedDate = dateFormat.format(new Date(lastPlayedTime));
        String nowDate = dateFormat.format(new Date(System.currentTimeMillis()));
        if (lastPlayedDate.equals(nowDate)) {
            return true;
        }
        return false;
    }

    private boolean exceedLimitOfDay() {
        // When there has been no play today the stored count is ignored, so the previous day's
        // count never blocks today.
        return isVideoPlayedToday() && getTodayPlayedCounts() >= maxPlayTimes;
    }

    private void storeLastPlayTimeOfDay() {
        PreferenceManager.getDefaultSharedPreferences(mPresenter.getView().getContext()).edit()
                .putLong("video_" + getIdentityKey() + "_played_time", System.currentTimeMillis()).apply();
    }

    protected abstract String getIdentityKey();

    private long getLastPlayedTimeOfDay() {
        return PreferenceManager.getDefaultSharedPreferences(mPresenter.getView().getContext())
                .getLong("video_" + getIdentityKey() + "_played_time", 0);
    }

    private int getTodayPlayedCounts() {
        return PreferenceManager.getDefaultSharedPreferences(mPresenter.getView().getContext())
                .getInt("video_" + getIdentityKey() + "_played_counts", 0);
    }

    private int getMaxPlayLimitCount() {
        User user = PrefsHelper.getUserInfo(mPresenter.getView().getContext());
        // A missing user or a limit of 0 falls back to 10. Any other value, even a negative one,
        // is used as it is; e.g. 5 allows plays while the count is 0 to 4.
        if (user == null || user.getMaxVideoPlayTimes() == 0) {
            return DEFAULT_MAX_PLAY_LIMIT_COUNT;
        }
        return user.getMaxVideoPlayTimes();
    }
}
