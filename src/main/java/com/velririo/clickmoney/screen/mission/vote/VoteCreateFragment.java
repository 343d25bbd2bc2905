/*
 * Grows a column of option inputs on demand, then validates the form and submits it in the
 * background while a progress dialog is shown. The background result leads to one of three
 * outcomes: a success toast and finish, the server's reason, or a network error.
 */
package com.velririo.clickmoney.screen.mission.vote;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.VoteItemUpdated;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.model.VoteOperation;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.BaseFragment;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 任務-問卷調查-建立
 * Hosted in CommonLightActivity from VoteListFragment's publish menu. The user writes a question,
 * how many people may answer and at least two options; the vote is sent for review through
 * VoteOperation.createVote and the vote lists reload through VoteItemUpdated.
 */
public class VoteCreateFragment extends BaseFragment {

    /**
     * This is both the starting number of option inputs and the fewest filled options a submit
     * accepts.
     */
    private static final int MIN_OPTION_COUNT = 2;

    private EditText etQuestion;
    private EditText etPeople;
    /**
     * Holds only option EditTexts, so its child count is the option count and index order is
     * option order.
     */
    private LinearLayout optionsContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_vote_create, container, false);
        etQuestion = (EditText) root.findViewById(R.id.question);
        etPeople = (EditText) root.findViewById(R.id.people);
        optionsContainer = (LinearLayout) root.findViewById(R.id.options_container);

        // The form starts with exactly the minimum, so the user fills two options before needing
        // the add button.
        for (int i = 0; i < MIN_OPTION_COUNT; i++) {
            addOptionInput();
        }

        root.findViewById(R.id.btnAddOption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addOptionInput();
            }
        });
        root.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmitClicked();
            }
        });
        return root;
    }

    private void addOptionInput() {
        EditText option = new EditText(getActivity());
        option.setInputType(InputType.TYPE_CLASS_TEXT);
        // Options are lettered A, B, C... as the detail page shows them.
        option.setHint(getString(R.string.vote_create_option_hint, (char) ('A' + optionsContainer.getChildCount())));
        // The hint was computed before this add, so with two inputs already present the new one is
        // lettered 'A' + 2 = C.
        optionsContainer.addView(option, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Empty option inputs are skipped, so the options sent are the filled ones in order.
     */
    private List<String> getOptions() {
        List<String> options = new ArrayList<>();
        // Walks every input, so blanks in the middle close up: filled A and C become a two-item
        // list.
        for (int i = 0; i < optionsContainer.getChildCount(); i++) {
            String option = ((EditText) optionsContainer.getChildAt(i)).getText().toString().trim();
            if (!TextUtils.isEmpty(option)) {
                options.add(option);
            }
        }
        return options;
    }

    private void onSubmitClicked() {
        String question = etQuestion.getText().toString().trim();
        List<String> options = getOptions();
        // Defaults to 0 so unparseable text, such as an empty field or letters, fails the people
        // check.
        int people = 0;
        try {
            people = Integer.parseInt(etPeople.getText().toString().trim());
        } catch (NumberFormatException e) {
            // stays 0 and is refused below
        }

        // Checks run in order and only the first failure is shown, so a blank question hides any
        // option or people error.
        if (TextUtils.isEmpty(question)) {
            showToast(R.string.vote_create_error_no_question);
        } else if (options.size() < MIN_OPTION_COUNT) {
            showToast(R.string.vote_create_error_few_options);
        } else if (people <= 0) {
            showToast(R.string.vote_create_error_no_people);
        } else {
            doCreateVote(question, options, people);
        }
    }

    private void doCreateVote(final String question, final List<String> options, final int people) {
        // Created here and captured by both callbacks, and each callback dismisses it first.
        final MaterialDialog progressDialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
        progressDialog.show();
        // The completion callbacks cast their Context to Activity to show toasts and to finish.
        Tasks.executeInBackground(getActivity(), new BackgroundWork<Base>() {
            @Override
            public Base doInBackground() throws Exception {
                // Runs in the background; an exception thrown here arrives in onError.
                return VoteOperation.createVote(PrefsHelper.getAccessToken(getActivity()), question, options, null, people);
            }
        }, new Completion<Base>() {
            @Override
            public void onSuccess(Context context, Base result) {
                progressDialog.dismiss();
                if (result != null) {
                    // Status 1 is the only accepted outcome; any other status shows the server's
                    // reason text.
                    if (result.getStatus() == 1) {
                        // The new vote waits for review; the lists reload to show it.
                        CommonUtils.showToast(R.string.vote_create_submitted, (Activity) context);
                        EventBus.getDefault().post(new VoteItemUpdated(null));
                        ((Activity) context).finish();
                    } else {
                        CommonUtils.showToast(result.getReason(), (Activity) context);
                    }
                } else {
                    // A null result is treated as a network failure.
                    CommonUtils.showToast(R.string.msg_error_network_error, (Activity) context);
                }
            }

            @Override
            public void onError(Context context, Exception e) {
                // The exception's message is shown as it is.
                progressDialog.dismiss();
                CommonUtils.showToast(e.getMessage(), (Activity) context);
            }
        });
    }
}
