/*
 * Full-width dialog for editing four marksheet fields of a student passed as a ClassStudent
 * parcelable. It returns the four texts to a listener. The student's getBloodGroup value fills the
 * name label. Its firstName, lastName, fatherName and motherName fields prefill the four inputs in
 * that order, skipping empty values and the literal text null. When getPresentDays is 0, the
 * inputs are locked and the add button is dimmed with no click handler. Otherwise add sends all
 * four texts to the listener and dismisses.
 */
package app.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.ClassStudent;

import app.uiscale.FontManager;

public class MarksheetRemarkDialog extends DialogFragment {

    private OnMarksheetSubmitListener listener;

    public void setListener(OnMarksheetSubmitListener listener){
        this.listener=listener;
    }

    public interface OnMarksheetSubmitListener {
        void onMarksheetSaved(String remarks1, String remarks2, String remarks3, String remarks4);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Same window setup as the other dialogs: no title bar, full screen width, transparent
        // background so the layout draws its own.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.getAttributes().width = getResources().getDisplayMetrics().widthPixels;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_view_mark_remark_alert, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextInputLayout tiMR=(TextInputLayout)view.findViewById(R.id.tiMR);
        TextInputLayout tiPR=(TextInputLayout)view.findViewById(R.id.tiPR);
        TextInputLayout tiTA=(TextInputLayout)view.findViewById(R.id.tiTA);
        TextInputLayout tiTWD=(TextInputLayout)view.findViewById(R.id.tiTWD);
        tiMR.setTypeface(FontManager.getInstance(getContext()).regularFont);
        tiPR.setTypeface(FontManager.getInstance(getContext()).regularFont);
        tiTA.setTypeface(FontManager.getInstance(getContext()).regularFont);
        tiTWD.setTypeface(FontManager.getInstance(getContext()).regularFont);
        final TextInputEditText marksheetRemarks = view.findViewById(R.id.marksheet_remarks);
        final TextInputEditText promotedRemarks = view.findViewById(R.id.promoted_remarks);
        final TextInputEditText totalAttendance = view.findViewById(R.id.total_attendance);
        final TextInputEditText totalWorkingDays = view.findViewById(R.id.total_working_days);
        marksheetRemarks.setTypeface(FontManager.getInstance(getContext()).boldFont);
        promotedRemarks.setTypeface(FontManager.getInstance(getContext()).boldFont);
        totalAttendance.setTypeface(FontManager.getInstance(getContext()).boldFont);
        totalWorkingDays.setTypeface(FontManager.getInstance(getContext()).boldFont);
        final MyTextView tvAdd = view.findViewById(R.id.tvAdd);
        MyTextView tvName = view.findViewById(R.id.tvName);
        // The parcelable is stored under the ClassStudent class name as its key. If it is absent,
        // student is null and the next line throws.
        ClassStudent student=(ClassStudent)getArguments().getParcelable(ClassStudent.class.getName());
        tvName.setText(student.getBloodGroup());
        // A stored value of "NULL" or "null" matches the equalsIgnoreCase test, so the field stays
        // empty rather than showing that word. The same rule applies to the three fields below.
        if(!TextUtils.isEmpty(student.firstName)&&!student.firstName.equalsIgnoreCase("null"))
            marksheetRemarks.setText(student.firstName);
        if(!TextUtils.isEmpty(student.lastName)&&!student.lastName.equalsIgnoreCase("null"))
            promotedRemarks.setText(student.lastName);
        if(!TextUtils.isEmpty(student.fatherName)&&!student.fatherName.equalsIgnoreCase("null"))
            totalAttendance.setText(student.fatherName);
        if(!TextUtils.isEmpty(student.motherName)&&!student.motherName.equalsIgnoreCase("null"))
            totalWorkingDays.setText(student.motherName);

        // With 0 present days the form is read-only. The button is dimmed to 0.4 and gets no click
        // listener, so tapping it does nothing.
        if(student.getPresentDays()==0){
            tvAdd.setAlpha(0.4f);
            // Turning off touch focus stops taps from focusing the fields, so their prefilled text
            // cannot be edited by touch.
            marksheetRemarks.setFocusableInTouchMode(false);
            promotedRemarks.setFocusableInTouchMode(false);
            totalAttendance.setFocusableInTouchMode(false);
            totalWorkingDays.setFocusableInTouchMode(false);
        }else
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled first so a double tap cannot deliver the values twice before the
                // dismissal completes.
                view.setClickable(false);
                if(listener!=null)
                listener.onMarksheetSaved(marksheetRemarks.getText().toString(),promotedRemarks.getText().toString()
                ,totalAttendance.getText().toString(),totalWorkingDays.getText().toString());
                MarksheetRemarkDialog.this.dismissAllowingStateLoss();
            }
        });
        // Cancel is wired outside the if/else, so it works whether or not the form is locked.
        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MarksheetRemarkDialog.this.dismissAllowingStateLoss();
            }
        });
    }
}
