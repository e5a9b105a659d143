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

/**
 * Reads the "declaration", "role_id", "user_id" and "school_code" arguments. setCallback must be
 * called before a submit succeeds, because the result handler calls the callback without a null
 * check.
 */
public class DeclarationDialog extends DialogFragment {
    private DeclarationCallback callback;

    public static void onSubmitClick(DeclarationDialog dialog, MyTextView myTextView, MyTextView myTextView2, ProgressBar progressBar, MyTextView myTextView3, EditText editText, EditText editText2, TextInputLayout textInputLayout, TextInputLayout textInputLayout2, View view) {
        dialog.validateAndSubmit(myTextView, myTextView2, progressBar, myTextView3, editText, editText2, textInputLayout, textInputLayout2, view);
    }

    static DeclarationCallback getCallback(DeclarationDialog dialog) {
        return dialog.callback;
    }

    private void onDeclineClick(View view) {
        view.setClickable(false);
        // LoginPresenter locked the login form while signing in; declining makes it usable again.
        ((LoginView) requireActivity()).setLoading(View.GONE);
        ((LoginView) requireActivity()).getActivity().enableEvents();
        dismiss();
    }

    private void validateAndSubmit(final MyTextView mTextView, final MyTextView myTextView, final ProgressBar progressBar, MyTextView myTextView2, EditText editText, EditText editText2, TextInputLayout textInputLayout, TextInputLayout textInputLayout2, View view) {
        String trim;
        String str2;
        // Roles 5 and 9 submit without name and address
        if (getArguments().getInt("role_id") == 5 || getArguments().getInt("role_id") == 9) {
            trim = "";
            str2 = trim;
        } else {
            // Whitespace-only input is rejected. The name is checked first, and only one error is
            // shown per tap.
            if (editText.length() <= 0 || editText.getText().toString().trim().length() <= 0) {
                textInputLayout2.setError("Name required");
                return;
            }
            if (editText2.length() <= 0 || editText2.getText().toString().trim().length() <= 0) {
                textInputLayout.setError("Address required");
                return;
            }
            trim = editText.getText().toString().trim();
            str2 = editText2.getText().toString().trim();
        }
        // The rendered declaration text is read back from the view and sent as the last value. The
        // third value is always empty.
        String trim2 = myTextView2.getText().toString().trim();

        submitDeclaration(mTextView, myTextView, progressBar, trim, str2, "", trim2);
    }

    private void submitDeclaration(final MyTextView mTextView, final MyTextView myTextView, final ProgressBar progressBar, String str, String str2, String str3, String str4) {
        // When offline, only a toast is shown and the buttons stay enabled.
        if (NetworkUtils.isConnected(getContext())) {
            // Both buttons are dimmed and disabled while the request runs to block repeat submits.
            // They are re-enabled in the result whatever the outcome, so a failed submit can be
            // retried.
            mTextView.setAlpha(0.3f);
            mTextView.setClickable(false);
            myTextView.setAlpha(0.3f);
            myTextView.setClickable(false);
            progressBar.setVisibility(View.VISIBLE);
            ApiRequest.saveDeclaration(getActivity(), str, str2, str3, str4, getArguments().getInt("user_id"), getArguments().getInt("role_id"), getArguments().getString("school_code"), new ApiRequest.ApiRequestListener() {
                @Override
                public void result(boolean z, Object obj) {
                    mTextView.setAlpha(1.0f);
                    mTextView.setClickable(true);
                    myTextView.setAlpha(1.0f);
                    myTextView.setClickable(true);
                    progressBar.setVisibility(View.GONE);
                    if (z) {
                        // The callback runs before dismiss, while the fragment is still attached.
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

    protected void makeLinkClickable(SpannableStringBuilder spannableStringBuilder, final URLSpan uRLSpan) {
        int spanStart = spannableStringBuilder.getSpanStart(uRLSpan);
        int spanEnd = spannableStringBuilder.getSpanEnd(uRLSpan);
        int spanFlags = spannableStringBuilder.getSpanFlags(uRLSpan);
        // Replaces the URLSpan with a ClickableSpan over the same range and flags. Failures to
        // open the link, such as no app handling the VIEW intent, are caught and only printed.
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
        // The original span is removed so only one span handles the tap.
        spannableStringBuilder.removeSpan(uRLSpan);
    }

    public void setCallback(DeclarationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NORMAL, getTheme());
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle bundle) {
        Dialog onCreateDialog = super.onCreateDialog(bundle);
        Window window = onCreateDialog.getWindow();
        if (window != null) {
            // requestFeature must run before content is set, which holds here because the view is
            // attached later.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // Alpha 0xDC is 220/255, so the background is about 86% opaque black.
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
        // Back press and outside touches do nothing. Only decline or a successful accept closes
        // the dialog.
        setCancelable(false);
        MyTextView mTextView = view.findViewById(R.id.tvDeclaration);
        // Html.fromHtml collapses plain newlines, so they become <br>. The "declaration" argument
        // must be non-null.
        setHtmlText(mTextView, getArguments().getString("declaration").replaceAll("\n", "<br>"));
        final MyTextView mTextView2 = view.findViewById(R.id.tvDecline);
        final MyTextView mTextView3 = view.findViewById(R.id.tvAccept);
        final ProgressBar progressBar = view.findViewById(R.id.mProgressBar);
        EditText editText = view.findViewById(R.id.name);
        EditText editText2 = view.findViewById(R.id.address);
        final TextInputLayout textInputLayout = view.findViewById(R.id.nameLay);
        final TextInputLayout textInputLayout2 = view.findViewById(R.id.addressLay);
        // Roles 5 and 9 hide both inputs, matching validateAndSubmit, which skips them.
        if (getArguments().getInt("role_id") == 5) {
            textInputLayout.setVisibility(View.GONE);
            textInputLayout2.setVisibility(View.GONE);
        } else if (getArguments().getInt("role_id") == 9) {
            textInputLayout.setVisibility(View.GONE);
            textInputLayout2.setVisibility(View.GONE);
        }
        // The decline view disables itself first so a second tap during dismissal does nothing.
        mTextView2.setOnClickListener(view2 -> onDeclineClick(view2));
        mTextView3.setOnClickListener(new DeclarationClickListener(DeclarationDialog.this, mTextView2, mTextView3, progressBar, mTextView, editText, editText2, textInputLayout2, textInputLayout));
        // Typing clears the field's error.
        editText.addTextChangedListener(new ViewUtils2.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                textInputLayout.setError(null);
            }
        });
        editText2.addTextChangedListener(new ViewUtils2.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                textInputLayout2.setError(null);
            }
        });
    }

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
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface DeclarationCallback {
        void onAccepted();
    }
}
