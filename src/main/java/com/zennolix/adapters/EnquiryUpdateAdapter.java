/*
 * Shows enquiry fields as labelled inputs and writes typed text back into the field objects. The
 * mode picks which EditItemsHost list backs both the count and the binds: getAllItems for mode 1,
 * getItemsForEdit otherwise. Free-text fields are edited in place through a TextWatcher kept on
 * each holder. Dropdown and picker fields are text boxes that cannot take focus, and their select
 * view hands the field to the host.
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

import app.newsedit.EditItemsHost;
import app.util.ViewUtils2;

public class EnquiryUpdateAdapter extends RecyclerView.Adapter<EnquiryUpdateAdapter.EnquiryViewHolder>
{
    private final EditItemsHost dataSource;
    /**
     * 1 selects getAllItems; any other value selects getItemsForEdit.
     */
    private int mode;

    public EnquiryUpdateAdapter(final EditItemsHost dataSource, final int mode)
    {
        this.dataSource = dataSource;
        this.mode = mode;
    }

    /**
     * Does nothing unless editable is 1. For an editable field a dropdown goes to saveItemEdit and
     * a picker to bindItemEditor, each with the row's edit text. If both flags are 1, the dropdown
     * wins.
     */
    private void handleSelection(final EnquiryField item, final EnquiryViewHolder holder, final View view)
    {
        if(item.editable == 1)
        {
            ViewUtils2.disableTemporarily(view);

            if(item.dropdown == 1)
                dataSource.saveItemEdit(item, EnquiryViewHolder.getEditText(holder));
            else if(item.picker == 1)
                dataSource.bindItemEditor(item, EnquiryViewHolder.getEditText(holder));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final EnquiryViewHolder holder, int position)
    {
        final EnquiryField item = (mode == 1) ? this.dataSource.getAllItems().get(position) : this.dataSource.getItemsForEdit().get(position);
        EnquiryViewHolder.getEditText(holder).setHint(item.label);
        EnquiryViewHolder.getInputLayout(holder).setHint(item.label);
        EnquiryViewHolder.getInputLayout(holder).setHintEnabled(true);
        // The previous bind's watcher comes off before setText. Otherwise writing this item's text
        // into a recycled row would fire the old watcher and overwrite the earlier item's value.
        if (holder.textWatcher != null)
            EnquiryViewHolder.getEditText(holder).removeTextChangedListener(holder.textWatcher);
        EnquiryViewHolder.getEditText(holder).setText(item.textValue);
        // Dropdown and picker fields cannot be focused for typing and show a drop-down icon; their
        // select view appears only when editable is 1.
        if (item.dropdown == 1 || item.picker == 1) {
            EnquiryViewHolder.getSelectView(holder).setVisibility(item.editable == 1 ? View.VISIBLE : View.GONE);
            EnquiryViewHolder.getEditText(holder).setFocusableInTouchMode(false);
            EnquiryViewHolder.getEditText(holder).setFocusable(false);
            EnquiryViewHolder.getEditText(holder).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_icon, 0);
        } else {
            EnquiryViewHolder.getSelectView(holder).setVisibility(View.GONE);
            EnquiryViewHolder.getEditText(holder).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // Free-text fields take focus only when editable is 1.
            EnquiryViewHolder.getEditText(holder).setFocusableInTouchMode(item.editable == 1);
            EnquiryViewHolder.getEditText(holder).setFocusable(item.editable == 1);
        }

        // A new watcher on each bind captures this item. It is added only after setText, so
        // loading the stored text does not write it back.
        holder.textWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Only free-text fields are written back, trimmed, to both textValue and value, so
                // typing " abc " stores "abc". The test is editable != 0, so any value other than
                // 0 passes.
                if (item.dropdown != 1 && item.editable != 0 && item.picker != 1) {
                    item.textValue = s.toString().trim();
                    item.value = s.toString().trim();
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        };
        EnquiryViewHolder.getEditText(holder).addTextChangedListener(holder.textWatcher);

        // Replaces any earlier click listener, so the select view acts on the item bound last.
        EnquiryViewHolder.getSelectView(holder).setOnClickListener(view -> this.handleSelection(item, holder, view));
    }

    @NonNull
    @Override
    public EnquiryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EnquiryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.enquiry_update_item_row, parent, false));
    }

    @Override
    public int getItemCount() {
        return (mode == 1) ? this.dataSource.getAllItems().size() : this.dataSource.getItemsForEdit().size();
    }

    protected class EnquiryViewHolder extends RecyclerView.ViewHolder
    {
        private final MyEditText editText;
        private final TextInputLayout inputLayout;
        private final View selectView;
        private TextWatcher textWatcher;

        protected EnquiryViewHolder(@NonNull View itemView)
        {
            super(itemView);
            this.editText = itemView.findViewById(R.id.edtField);
            this.inputLayout = itemView.findViewById(R.id.txtLay);
            this.selectView = itemView.findViewById(R.id.selView);
        }

        static MyEditText getEditText(final EnquiryViewHolder holder)
        {
            return holder.editText;
        }

        static View getSelectView(final EnquiryViewHolder holder)
        {
            return holder.selectView;
        }

        static TextInputLayout getInputLayout(final EnquiryViewHolder holder)
        {
            return holder.inputLayout;
        }
    }
}
