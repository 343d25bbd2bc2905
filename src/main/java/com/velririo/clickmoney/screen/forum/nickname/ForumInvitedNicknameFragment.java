package com.velririo.clickmoney.screen.forum.nickname;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.forum.intro.ForumNicknameIntroActivity;
import com.velririo.common.BaseFragment;

/**
 * The tab a user without a nickname sees in place of the nickname list: an invitation to create
 * one, through the nickname intro.
 */
public class ForumInvitedNicknameFragment extends BaseFragment {

    public ForumInvitedNicknameFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum_invited_nickname, container, false);
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ForumNicknameIntroActivity.getLaunchIntent(getActivity()));
            }
        });
        return view;
    }
}
