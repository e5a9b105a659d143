/*
 * Binds EnquiryField entries from an EditItemsCallback to input rows, one labelled text field
 * each. The mode picks the list: mode 1 uses getAllItems and any other value uses getItemsForEdit,
 * and binding and counting make the same choice. Free-text fields write typed text back into the
 * field object. Dropdown and picker fields cannot be typed into, and a tap on their selection view
 * hands the field and its edit text to the callback.
 */
package com.zennolix.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.zennolix.customViews.MyEditText;
import com.zennolix.ho.R;
import com.zennolix.models.EnquiryField;

import app.newsedit.EditItemsCallback;
import app.util.ViewUtils2;

public class EnquiryUpdateAdapter2 extends RecyclerView.Adapter<EnquiryUpdateAdapter2.EnquiryViewHolder> {
    private EditItemsCallback dataSource;
    /**
     * Must not change while the list is shown, because the count and the bound rows both depend on
     * it.
     */
    private int mode;
    public EnquiryUpdateAdapter2(EditItemsCallback dataSource, int mode){
        this.dataSource = dataSource;
        this.mode = mode;
    }
    @NonNull
    @Override
    public EnquiryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.enquiry_update_item_row,parent,false);
        return new EnquiryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EnquiryViewHolder holder, int position) {
        EnquiryField field;

        if (mode == 1)
            field = (EnquiryField) dataSource.getAllItems().get(position);
        else
            field = (EnquiryField) dataSource.getItemsForEdit().get(position);
        EnquiryViewHolder.getFieldEdit(holder).setHint(field.label);
        EnquiryViewHolder.getInputLayout(holder).setHint(field.label);
        EnquiryViewHolder.getInputLayout(holder).setHintEnabled(true);
        // A recycled row still carries the watcher of the field it showed before; removing it
        // first stops the setText below from writing this field's text into that old field.
        if (holder.textWatcher != null)
            EnquiryViewHolder.getFieldEdit(holder).removeTextChangedListener(holder.textWatcher);
        EnquiryViewHolder.getFieldEdit(holder).setText(field.textValue);
        // A field with either flag is treated as a selection: typing is blocked, a drop-down arrow
        // is drawn, and the selection view is shown only when editable is 1.
        if (field.dropdown == 1 || field.picker == 1) {
            EnquiryViewHolder.getSelectionView(holder).setVisibility(field.editable == 1 ? View.VISIBLE : View.GONE);
            EnquiryViewHolder.getFieldEdit(holder).setFocusableInTouchMode(false);
            EnquiryViewHolder.getFieldEdit(holder).setFocusable(false);
            EnquiryViewHolder.getFieldEdit(holder).setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.drop_down_icon,0);

        }
        else {
            EnquiryViewHolder.getSelectionView(holder).setVisibility(View.GONE);
            EnquiryViewHolder.getFieldEdit(holder).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            EnquiryViewHolder.getFieldEdit(holder).setFocusableInTouchMode(field.editable == 1);
            EnquiryViewHolder.getFieldEdit(holder).setFocusable(field.editable == 1);
        }
        // The watcher is added only after setText, so binding does not fire it; otherwise every
        // bind would overwrite field.value with textValue.
        holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only free-text fields whose editable is not 0 are updated, and textValue and
                // value both get the same trimmed text, e.g. "  abc " becomes "abc".
                if ((field.dropdown != 1) && (field.editable != 0) && (field.picker != 1)) {
                    field.textValue = charSequence.toString().trim();
                    field.value = charSequence.toString().trim();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        EnquiryViewHolder.getFieldEdit(holder).addTextChangedListener(holder.textWatcher);
        // Set on every bind so that a recycled row acts on the field it shows now.
        EnquiryViewHolder.getSelectionView(holder).setOnClickListener(view -> handleSelection(field,holder,view));
    }

    @Override
    public int getItemCount() {
        return (mode == 1) ? dataSource.getAllItems().size() : dataSource.getItemsForEdit().size();
    }

    private void handleSelection(EnquiryField field,EnquiryViewHolder holder,View view){
        // disableTemporarily guards against repeated taps, and dropdown is checked before picker,
        // so a field with both flags goes to saveItemEdit.
        if (field.editable == 1) {
            ViewUtils2.disableTemporarily(view);
            if (field.dropdown == 1)
                dataSource.saveItemEdit(field,EnquiryViewHolder.getFieldEdit(holder));
            else if(field.picker == 1)
                dataSource.bindItemEditor(field,EnquiryViewHolder.getFieldEdit(holder));
        }
    }

    protected static class  EnquiryViewHolder extends RecyclerView.ViewHolder{
        private MyEditText fieldEdit;
        private TextInputLayout inputLayout;
        private View selectionView;
        private TextWatcher textWatcher;

        protected EnquiryViewHolder(@NonNull View itemView) {
            super(itemView);
            this.fieldEdit = itemView.findViewById(R.id.edtField);
            this.inputLayout = itemView.findViewById(R.id.txtLay);
            this.selectionView = itemView.findViewById(R.id.selView);
        }

        private static TextInputLayout getInputLayout(EnquiryViewHolder holder) {
            return holder.inputLayout;
        }

        private static View getSelectionView(EnquiryViewHolder holder) {
            return holder.selectionView;
        }

        private static MyEditText getFieldEdit(EnquiryViewHolder holder) {
            return holder.fieldEdit;
        }
    }
}
