/*
 * Shows the signed-in user's invite code, invite count and invite points, along with two
 * HTML-formatted instruction texts, and refreshes the user figures whenever the user-info entry in
 * the default shared preferences changes. onCreateView inflates and binds the views and fills the
 * fixed descriptions. onActivityCreated registers the fragment as a preference listener, loads the
 * user and sends a screen-view hit, and onDestroy unregisters it. updateInfo is the one path that
 * reads the stored user, and it closes the host activity when none is stored. The copy button
 * copies the code cached by the last successful updateInfo.
 */
package com.velririo.clickmoney.screen.mission.invite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.User;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.HtmlTagHandler;
import com.velririo.common.Utils;

public class ShareInviteFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener{

    @BindView(R.id.invite_code) TextView tvInviteCode;
    @BindView(R.id.text_invite_description) TextView tvInviteDescription;
    @BindView(R.id.text_invite_info) TextView tvInviteInfo;
    @BindView(R.id.invite_count) TextView tvInviteCount;
    @BindView(R.id.invite_credits) TextView tvInviteCredits;

    /**
     * Cached so the copy button needs no fresh preference read; set only when updateInfo finds a
     * user, so it stays null until then.
     */
    private String mInviteCode;

    public ShareInviteFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_share_invite_code, container, false);
        ButterKnife.bind(this, v);

        setupDescription();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered before the first updateInfo, so any later write of the user-info key
        // refreshes the figures through onSharedPreferenceChanged.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener (this);
        updateInfo();

        Tracker t = ((Application) getActivity().getApplication()).getTracker();
        t.setScreenName("我的邀請碼");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void updateInfo(){
        // With no stored user the screen has nothing to show, so it shows a network-error toast
        // and closes the whole host activity instead of leaving the fields blank.
        User me = PrefsHelper.getUserInfo(getActivity());
        if (me != null) {
            setupInviteCode(me.getInviteCode());
            setupInviteInfo(me);
            mInviteCode = me.getInviteCode();
        }
        else {
            Toast.makeText(getActivity(), R.string.msg_error_network_error, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getActivity can already be null at this point, so unregistering is skipped rather than
        // dereferencing null.
        if (getActivity() != null){
            PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener (this);
        }
    }

    private void setupInviteCode(String code) {
        tvInviteCode.setText(code);
    }

    private void setupDescription() {
        String raw = getString(R.string.description_invite_steps);
        // A null ImageGetter means no images are fetched for img tags, while HtmlTagHandler
        // receives the tags the framework parser does not handle itself.
        final Html.ImageGetter imageGetter = null;
        tvInviteDescription.setText(Html.fromHtml(raw, imageGetter, new HtmlTagHandler()));

        raw = getString(R.string.description_invite_info);
        tvInviteInfo.setText(Html.fromHtml(raw, imageGetter, new HtmlTagHandler()));
    }

    private void setupInviteInfo(User user) {
        // The ints are converted first because TextView.setText(int) would treat the number as a
        // string resource id; 3 invites shows "3".
        tvInviteCount.setText(String.valueOf(user.getInviteTimes()));
        tvInviteCredits.setText(String.valueOf(user.getInvitePoints()));
    }

    @OnClick(R.id.button_copy_invite_code)
    protected void onCopyInviteCodeButtonClick() {
        Tracker t = ((Application) getActivity().getApplication()).getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("share")
                .setLabel("copy_invite_code_button_click")
                .build());

        Utils.copyToClipboard(getActivity(), mInviteCode);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The literal goes first so a null key is simply ignored, and changes to any other
        // preference do not trigger a reload.
        if("pref_user_info" .equals(key)) {
            updateInfo();
        }
    }
}
