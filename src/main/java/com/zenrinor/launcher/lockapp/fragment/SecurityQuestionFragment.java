/*
 * Lets the user pick a security question and enter its answer, starting from the stored index (−1
 * is read as the first question) and the stored answer. Picking from the single-choice dialog only
 * updates selectedQuestion and the label; nothing is saved until the save button is pressed.
 * Saving with a non-empty answer stores the answer and the index, shows a toast and finishes the
 * activity. An empty answer instead opens a reminder dialog, whose OK button finishes without
 * saving. Both dialogs are kept in fields so that onDestroy can dismiss them if they are still
 * showing.
 */
package com.zenrinor.launcher.lockapp.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.hideapps.EnableTextView;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.themelauncher.pokemon.R;

public class SecurityQuestionFragment extends BaseFragment implements View.OnClickListener {
    private EnableTextView questionView;
    /**
     * Kept only so that onDestroy can dismiss it if it is still open.
     */
    private AlertDialog questionDialog;
    private EditText answerInput;
    private AlertDialog reminderDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_lock_security_setting_fragment, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.ll_questions).setOnClickListener(this);
        questionView = (EnableTextView) view.findViewById(R.id.question);
        answerInput = (EditText) view.findViewById(R.id.input_answer);
        view.findViewById(R.id.app_lock_save).setOnClickListener(this);

        int index = LauncherPreference.getInstance().getSecurityQuestionIndex();
        // −1 means no question has been stored, so a first visit shows questions[0] and
        // selectedQuestion starts at 0.
        if (index == -1) {
            index = 0;
        }

        String[] questions = getResources().getStringArray(R.array.security_settings_questions);
        // The stored index is used directly, so it has to lie within the bounds of the question
        // array.
        questionView.setText(questions[index]);

        // Seeded here so that saving without opening the dialog stores the question that is shown.
        selectedQuestion = index;

        String temp = LauncherPreference.getInstance().getSecurityQuestionAnswer();
        if (!TextUtils.isEmpty(temp)) {
            answerInput.setText(temp);
        }
    }

    private void showQuestionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.set_a_security_question);

        // The preselected item comes from the stored index, not from selectedQuestion, so an
        // unsaved pick is not highlighted when the dialog is reopened.
        int index = LauncherPreference.getInstance().getSecurityQuestionIndex();

        if (index == -1) {
            index = 0;
        }

        builder.setSingleChoiceItems(R.array.security_settings_questions, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Held only in memory until the save button stores it.
                selectedQuestion = which;
                dialog.dismiss();
                questionView.setText(getResources().getStringArray(R.array.security_settings_questions)[which]);
            }
        });
        builder.setNegativeButton(R.string.theme_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        questionDialog = builder.show();
    }

    private int selectedQuestion;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_questions:
                showQuestionDialog();
                break;
            case R.id.app_lock_save:
                Editable answer = answerInput.getText();
                // TextUtils.isEmpty rejects only null or zero length; an answer of spaces counts
                // as non-empty and is saved.
                if (!TextUtils.isEmpty(answer)) {
                    LauncherPreference.getInstance().setSecurityQuestionAnswer(answer.toString());
                    Toast.makeText(getActivity(), getResources().getString(R.string.security_question_answer_saved), Toast.LENGTH_SHORT).show();
                    // The index is saved together with the answer, so the two change only as a
                    // pair.
                    LauncherPreference.getInstance().setSecurityQuestionIndex(selectedQuestion);
                    getActivity().finish();
                } else {
                    showReminderDialog();
                }

                // Runs in both branches; finish() does not destroy the activity at once, so
                // getActivity is still valid here.
                ActivityLauncher.hideSoftInput((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), getView());
                break;

        }
    }

    @Override
    public void onDestroy() {
        // Dismisses any dialog still showing so that it does not outlive the fragment's window.
        if (questionDialog != null && questionDialog.isShowing()) {
            questionDialog.dismiss();
        }

        if (reminderDialog != null && reminderDialog.isShowing()) {
            reminderDialog.dismiss();
        }

        super.onDestroy();
    }

    public EditText getAnswerInput() {
        return answerInput;
    }

    public void showReminderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_lock_reminder);
        builder.setMessage(R.string.app_lock_reminder_des);
        builder.setNegativeButton(R.string.theme_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.theme_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK closes the screen without saving anything, while Cancel only closes the
                // reminder.
                getActivity().finish();
            }
        });
        reminderDialog = builder.show();
    }
}
