/*
 * Shows a full-screen, non-cancelable dialog that renders a declaration text from its arguments as
 * HTML with tappable links and, depending on role_id, asks for a name and address before the user
 * accepts. The accept button's listener reaches validateAndSubmit, which checks the fields and,
 * when online, sends the declaration through ApiRequest.saveDeclaration while the buttons are
 * dimmed and a progress bar shows. On success the callback given to setCallback is notified and
 * the dialog closes. Declining re-enables the hosting login screen and closes the dialog. The
 * arguments must hold role_id, user_id, school_code and declaration, and setCallback must be
 * called before a save can succeed.
 */
package app.declaration;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.networkOperations.ApiRequest;

import network.NetworkUtils;
import app.util.ToastUtils;
import app.util.ViewUtils2;
import login.LoginView;

public class DeclarationDialog extends DialogFragment {
    private DeclarationCallback callback;

    /**
     * Static entry point used by DeclarationClickListener; it only delegates to the instance
     * method.
     */
    public static void onSubmitClick(DeclarationDialog dialog, MyTextView declineButton, MyTextView acceptButton, ProgressBar progressBar, MyTextView declarationText, EditText nameInput, EditText addressInput, TextInputLayout addressLayout, TextInputLayout nameLayout, View view) {
        dialog.validateAndSubmit(declineButton, acceptButton, progressBar, declarationText, nameInput, addressInput, addressLayout, nameLayout, view);
    }

    /**
     * Lets the anonymous response listener reach the private callback field.
     */
    static DeclarationCallback getCallback(DeclarationDialog dialog) {
        return dialog.callback;
    }

    private void onDeclineClick(View view) {
        // Disabling the tapped view stops a second decline from firing while the dialog is being
        // dismissed.
        view.setClickable(false);
        // LoginPresenter locked the login form while signing in; declining makes it usable again.
        ((LoginView) requireActivity()).setLoading(View.GONE);
        ((LoginView) requireActivity()).getActivity().enableEvents();
        dismiss();
    }

    /**
     * Returns at the first empty field, so only one error shows at a time; the address is checked
     * only once the name passes.
     */
    private void validateAndSubmit(final MyTextView declineButton, final MyTextView acceptButton, final ProgressBar progressBar, MyTextView declarationText, EditText nameInput, EditText addressInput, TextInputLayout addressLayout, TextInputLayout nameLayout, View view) {
        String name;
        String address;
        // Roles 5 and 9 submit without name and address
        if (getArguments().getInt("role_id") == 5 || getArguments().getInt("role_id") == 9) {
            name = "";
            address = name;
        } else {
            // Whitespace-only input fails as well, because the trimmed text is measured: "   " has
            // length 3 but trims to length 0.
            if (nameInput.length() <= 0 || nameInput.getText().toString().trim().length() <= 0) {
                nameLayout.setError("Name required");
                return;
            }
            if (addressInput.length() <= 0 || addressInput.getText().toString().trim().length() <= 0) {
                addressLayout.setError("Address required");
                return;
            }
            // The values sent are trimmed, matching what was validated.
            name = nameInput.getText().toString().trim();
            address = addressInput.getText().toString().trim();
        }
        // This is the rendered text of the view, so HTML tags and link targets from the raw
        // argument are already gone.
        String declaration = declarationText.getText().toString().trim();

        // regNo is sent as an empty string from this path.
        submitDeclaration(declineButton, acceptButton, progressBar, name, address, "", declaration);
    }

    private void submitDeclaration(final MyTextView declineButton, final MyTextView acceptButton, final ProgressBar progressBar, String name, String address, String regNo, String declaration) {
        // Offline, nothing is sent and only a toast appears; the buttons stay enabled so the user
        // can try again.
        if (NetworkUtils.isConnected(getContext())) {
            // Dimming and disabling both buttons blocks a duplicate save or a decline while the
            // request is pending.
            declineButton.setAlpha(0.3f);
            declineButton.setClickable(false);
            acceptButton.setAlpha(0.3f);
            acceptButton.setClickable(false);
            progressBar.setVisibility(View.VISIBLE);
            ApiRequest.saveDeclaration(getActivity(), name, address, regNo, declaration, getArguments().getInt("user_id"), getArguments().getInt("role_id"), getArguments().getString("school_code"), new ApiRequest.ApiRequestListener() {
                @Override
                public void result(boolean success, Object data) {
                    // Buttons are restored on every response, so after a failure the user can
                    // retry; only a successful save notifies the callback and dismisses.
                    declineButton.setAlpha(1.0f);
                    declineButton.setClickable(true);
                    acceptButton.setAlpha(1.0f);
                    acceptButton.setClickable(true);
                    progressBar.setVisibility(View.GONE);
                    if (success) {
                        DeclarationDialog.getCallback(DeclarationDialog.this).onAccepted();
                        DeclarationDialog.this.dismiss();
                    }
                }
            });
            return;
        }
        ToastUtils.showToast(getContext(), R.string.internet);
    }

    @Override
    public int getTheme() {
        return R.style.AppTheme;
    }

    /**
     * Swaps a URLSpan for a ClickableSpan covering the same range with the same flags, so a tap
     * opens the URL through an ACTION_VIEW intent; if no app can handle it, the exception is
     * printed and the tap has no effect.
     */
    protected void makeLinkClickable(SpannableStringBuilder spannableStringBuilder, final URLSpan uRLSpan) {
        int spanStart = spannableStringBuilder.getSpanStart(uRLSpan);
        int spanEnd = spannableStringBuilder.getSpanEnd(uRLSpan);
        int spanFlags = spannableStringBuilder.getSpanFlags(uRLSpan);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(uRLSpan.getURL())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, spanStart, spanEnd, spanFlags);
        // Removing the original span leaves the new handler as the only one reacting to taps on
        // that range.
        spannableStringBuilder.removeSpan(uRLSpan);
    }

    public void setCallback(DeclarationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Applies the theme returned by getTheme to a normal-style dialog.
        setStyle(STYLE_NORMAL, getTheme());
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle bundle) {
        Dialog onCreateDialog = super.onCreateDialog(bundle);
        Window window = onCreateDialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#DC000000")));
        }
        return onCreateDialog;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return layoutInflater.inflate(R.layout.dialog_declaration, viewGroup, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // With cancel disabled, back presses and outside taps do nothing, so the user has to
        // accept or decline.
        setCancelable(false);
        MyTextView declarationText = view.findViewById(R.id.tvDeclaration);
        // Newlines become <br> because HTML parsing collapses them into spaces; "A\nB" would
        // otherwise render as "A B" on one line.
        setHtmlText(declarationText, getArguments().getString("declaration").replaceAll("\n", "<br>"));
        final MyTextView declineButton = view.findViewById(R.id.tvDecline);
        final MyTextView acceptButton = view.findViewById(R.id.tvAccept);
        final ProgressBar progressBar = view.findViewById(R.id.mProgressBar);
        EditText nameInput = view.findViewById(R.id.name);
        EditText addressInput = view.findViewById(R.id.address);
        final TextInputLayout nameLayout = view.findViewById(R.id.nameLay);
        final TextInputLayout addressLayout = view.findViewById(R.id.addressLay);
        // Roles 5 and 9 hide both fields, matching validateAndSubmit, which skips their checks for
        // the same roles.
        if (getArguments().getInt("role_id") == 5) {
            nameLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.GONE);
        } else if (getArguments().getInt("role_id") == 9) {
            nameLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.GONE);
        }
        declineButton.setOnClickListener(view2 -> onDeclineClick(view2));
        acceptButton.setOnClickListener(new DeclarationClickListener(DeclarationDialog.this, declineButton, acceptButton, progressBar, declarationText, nameInput, addressInput, addressLayout, nameLayout));
        // Editing either field clears its own error, so a message set by validation disappears as
        // soon as the user types.
        nameInput.addTextChangedListener(new ViewUtils2.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nameLayout.setError(null);
            }
        });
        addressInput.addTextChangedListener(new ViewUtils2.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addressLayout.setError(null);
            }
        });
    }

    /**
     * Parses in compact mode on API 24 and later and with the single-argument call below that,
     * then rewrites every link span so taps go through makeLinkClickable.
     */
    protected void setHtmlText(TextView textView, String str) {
        CharSequence fromHtml;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fromHtml = Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT);
        } else {
            fromHtml = Html.fromHtml(str);
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fromHtml);
        for (URLSpan uRLSpan : spannableStringBuilder.getSpans(0, fromHtml.length(), URLSpan.class)) {
            makeLinkClickable(spannableStringBuilder, uRLSpan);
        }
        textView.setText(spannableStringBuilder);
        // LinkMovementMethod dispatches taps to the ClickableSpans; without it the links would not
        // respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Implemented by the host to learn that the declaration was saved.
     */
    public interface DeclarationCallback {
        void onAccepted();
    }
}
