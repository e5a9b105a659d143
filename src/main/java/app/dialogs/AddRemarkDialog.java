/*
 * Full-width, untitled dialog where the user types a remark about a student and hands it to a
 * listener. The arguments bundle must carry student_name, student_session_id and mobile_no. A text
 * watcher keeps the add button enabled only while the input holds a non-blank character. Tapping
 * add passes the session id, mobile number and remark text to the listener, if one is set, and
 * then dismisses the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import app.uiscale.FontManager;

public class AddRemarkDialog extends DialogFragment {

    private OnRemarkSubmitListener listener;

    public void setListener(OnRemarkSubmitListener listener){
        this.listener=listener;
    }
    public interface OnRemarkSubmitListener {
        void onRemarkAdded(String session_id,String mobileNo,String remark);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // onCreateDialog runs before any content view is attached, which is the point where
        // requestFeature is still allowed.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // Stretches the window to the full screen width. The transparent background on the
            // next line lets the inflated layout supply its own background and shape.
            window.getAttributes().width = getResources().getDisplayMetrics().widthPixels;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_remark_alert, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextInputLayout) view.findViewById(R.id.tiLay)).setTypeface(FontManager.getInstance(getContext()).regularFont);
        final TextInputEditText etRemark = view.findViewById(R.id.inputRemark);
        etRemark.setTypeface(FontManager.getInstance(getContext()).boldFont);
        MyTextView tvAdd = view.findViewById(R.id.tvAdd);
        // Arguments are required here; a missing bundle throws at the getString call two lines
        // down.
        final Bundle args = getArguments();
        MyTextView tvName = view.findViewById(R.id.tvName);
        tvName.setText(args.getString("student_name"));
        etRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               // Whitespace-only text counts as empty: "  " has length 2 but trims to "", so the
               // button stays disabled at half opacity.
               if(s.length()>0&&!s.toString().trim().isEmpty()){
                   tvAdd.setClickable(true);
                   tvAdd.setAlpha(1f);
               }else{
                   tvAdd.setClickable(false);
                   tvAdd.setAlpha(0.5f);
               }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button first blocks a second tap from sending the remark twice
                // while the dismissal is pending.
                view.setClickable(false);
                if(listener!=null)
                listener.onRemarkAdded(args.getString("student_session_id"), args.getString("mobile_no"),
                        etRemark.getText().toString());
                // The state-loss variant lets the dismissal go through even if the activity has
                // already saved its state.
                AddRemarkDialog.this.dismissAllowingStateLoss();
            }
        });
        // The watcher only fires on text changes, so the button must start disabled until the
        // first non-blank character is typed.
        tvAdd.setClickable(false);
        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddRemarkDialog.this.dismissAllowingStateLoss();
            }
        });
    }
}
