/*
 * Full-screen dialog for editing one student's skill grades. It adds one EditText per skill. Each
 * field's watcher writes its trimmed text back into that skill's subjectName, so skills always
 * holds what is typed. saveSkills sends that list, locks the button until the answer comes, and
 * closes the dialog only when the server's JSON reports success. The destroyed flag, set in
 * onDestroyView, stops a late answer from touching released views.
 */
package com.zennolix.activities.AddMark;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zennolix.ho.R;
import com.zennolix.models.ClassStudent;
import com.zennolix.models.ExamSkill;
import com.zennolix.networkOperations.ApiRequest;

import java.util.ArrayList;

import org.json.JSONObject;

import app.util.ToastUtils;

/**
 * Edits one student's skill grades. Arguments: the ClassStudent under its class name and the
 * skills under "Fields"; each skill's obtained grade is held in ExamSkill.subjectName, which
 * ApiRequest.updateExamSkills sends back.
 */
public class UpdateExamSkillDialog extends DialogFragment {

    private ClassStudent student;
    private ArrayList<ExamSkill> skills;
    private ProgressBar progressBar;
    private TextView updateButton;
    private boolean destroyed = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // setStyle takes effect only before the dialog is created, hence onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppFullScreenDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update_exam_skill, container, false);
        // Both argument keys must be present; the loop below needs a non-null skills list.
        student = getArguments().getParcelable(ClassStudent.class.getName());
        skills = getArguments().getParcelableArrayList("Fields");
        progressBar = view.findViewById(R.id.progressBar);
        updateButton = view.findViewById(R.id.tvUpdate);
        ((TextView) view.findViewById(R.id.tvName)).setText(student.getBloodGroup());
        // dismissAllowingStateLoss also closes the dialog after the state has been saved, where
        // dismiss would throw.
        view.findViewById(R.id.ivBack).setOnClickListener(v -> dismissAllowingStateLoss());

        LinearLayout fieldsContainer = view.findViewById(R.id.llFields);
        for (ExamSkill skill : skills) {
            EditText editText = new EditText(requireContext());
            editText.setTextColor(Color.BLACK);
            editText.setSingleLine(true);
            // A skill named "Reading" with description "Oral" gets the hint "Reading (Oral)"; with
            // an empty description, just "Reading".
            editText.setHint(TextUtils.isEmpty(skill.skillDescription) ? skill.skillName : skill.skillName + " (" + skill.skillDescription + ")");
            // A stored "null" in any case counts as no grade, so the field stays empty and shows
            // its hint.
            if (!TextUtils.isEmpty(skill.subjectName) && !skill.subjectName.equalsIgnoreCase("null"))
                editText.setText(skill.subjectName);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typing " A+ " stores "A+" in this skill. An emptied field stores "", which
                    // is then sent as it is.
                    skill.subjectName = s.toString().trim();
                }
            });
            // Fields appear in the same order as skills.
            fieldsContainer.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        updateButton.setOnClickListener(v -> saveSkills());
        return view;
    }

    @Override
    public void onDestroyView() {
        destroyed = true;
        super.onDestroyView();
    }

    private void saveSkills() {
        // The button stays dimmed and unclickable until the answer arrives, so one tap sends one
        // request.
        updateButton.setClickable(false);
        updateButton.setAlpha(0.5f);
        progressBar.setVisibility(View.VISIBLE);
        ApiRequest.updateExamSkills(requireActivity(), skills, student, (success, result) -> {
            // The answer can arrive after the dialog closed.
            if (destroyed) return;
            progressBar.setVisibility(View.GONE);
            updateButton.setClickable(true);
            updateButton.setAlpha(1f);
            // A failed request keeps the dialog open with the typed grades, so the user can tap
            // update again.
            if (!success) {
                ToastUtils.showToast(getContext(), R.string.internet_error);
                return;
            }
            try {
                // The answer must be JSON with "message" and "success". The message is shown in
                // either case, and the dialog closes only when success is true.
                JSONObject jsonObject = new JSONObject((String) result);
                ToastUtils.showToast(getContext(), jsonObject.getString("message"));
                if (jsonObject.getBoolean("success"))
                    dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(getContext(), R.string.internet_error);
            }
        });
    }
}
