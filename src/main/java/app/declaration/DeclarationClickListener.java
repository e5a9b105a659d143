/*
 * Captures the declaration dialog and its form views when the accept button is wired up, and on
 * each click forwards all of them, plus the clicked view, to DeclarationDialog.onSubmitClick,
 * which validates and submits. It keeps no state beyond these references.
 */
package app.declaration;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.android.material.textfield.TextInputLayout;
import com.zennolix.customViews.MyTextView;

public final class DeclarationClickListener implements View.OnClickListener {
    public final DeclarationDialog fragment;
    public final MyTextView declineBtn;
    public final MyTextView acceptBtn;
    public final ProgressBar pb;
    public final MyTextView declarationHtml;
    public final EditText name;
    public final EditText address;
    public final TextInputLayout addressLay;
    public final TextInputLayout nameLay;

    public DeclarationClickListener(DeclarationDialog dialog, MyTextView declineBtn, MyTextView acceptBtn, ProgressBar progressBar, MyTextView declarationHtml, EditText name, EditText address, TextInputLayout addressLay, TextInputLayout nameLay) {
        this.fragment = dialog;
        this.declineBtn = declineBtn;
        this.acceptBtn = acceptBtn;
        this.pb = progressBar;
        this.declarationHtml = declarationHtml;
        this.name = name;
        this.address = address;
        this.addressLay = addressLay;
        this.nameLay = nameLay;
    }

    @Override
    public final void onClick(View view) {
        // The views are passed along rather than looked up again, so validation reads exactly the
        // instances found in onViewCreated.
        DeclarationDialog.onSubmitClick(this.fragment, this.declineBtn, this.acceptBtn, this.pb, this.declarationHtml, this.name, this.address, this.addressLay, this.nameLay, view);
    }
}
