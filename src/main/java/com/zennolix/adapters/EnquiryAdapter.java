/*
 * Binds each enquiry row from the screen's user list, a map of string fields, into a card laid out
 * in one of two ways. When the is_new_enquiry resource flag is set and the screen supplies form
 * fields, the card's field area is rebuilt from those label/key pairs. Otherwise fixed views are
 * filled with name, mobile, date, child, class, type, address, purpose and schedule. Both paths
 * then tint the status badge by its text and wire the follow-up, view/update and message actions
 * back into the screen or its home activity. The screen is the shared source of rows, form fields,
 * inflater, context and actions.
 */
package com.zennolix.adapters;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.activities.addenquiry.ViewUpdateEnquiry;
import com.zennolix.customViews.MyTextView;
import com.zennolix.customViews.ReadMoreTextView;
import com.zennolix.ho.R;
import com.zennolix.models.KeyValue;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;

import app.enquiry.EnquiryView;
import app.uiscale.FontManager;
import app.util.ImageUtils;
import app.util.ViewUtils2;

/**
 * Keeps no list of its own: the count and every row are read from the screen at each call, so the
 * screen's list is what decides what is shown.
 */
public class EnquiryAdapter extends RecyclerView.Adapter<EnquiryAdapter.EnquiryViewHolder> {

    private final EnquiryView screen;

    public EnquiryAdapter(EnquiryView screen) {
        this.screen = screen;
    }

    @Override
    public EnquiryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.enquiry_items_row, viewGroup, false);
        return new EnquiryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final EnquiryViewHolder holder, int position) {

        if (this.screen == null) {
            return;
        }
        // Each value shown below is looked up in this map by a string key, so a key absent from
        // the row yields null rather than an error at lookup.
        final HashMap<String, String> row = this.screen.getUsersList().get(position);
        holder.getStatusText().setText(row.get("enquiry_status"));

        // Both conditions are needed for the dynamic layout; with the flag off, or an empty field
        // list, the fixed views are filled instead.
        if (holder.getFieldsLayout().getResources().getBoolean(R.bool.is_new_enquiry) &&
                this.screen.getFormFields().size() > 0) {

            // Holders are recycled, so the previous row's field views are removed first; without
            // this each bind would append another full set of fields.
            holder.getFieldsLayout().removeAllViews();
            for (KeyValue field : this.screen.getFormFields()) {

                View view = this.screen.getHomeScreen().getLayoutInflater()
                        .inflate(R.layout.item_enquiry, holder.getFieldsLayout(), false);
                TextView labelText = view.findViewById(R.id.tvLabel);
                TextView valueText = view.findViewById(R.id.tvValue);
                // The child count is checked before this view is added, so only the first field's
                // value is bold: with fields A, B, C, only A's value gets the bold font.
                if (holder.getFieldsLayout().getChildCount() == 0) {
                    valueText.setTypeface(FontManager.getInstance(this.screen.getHomeScreen()).boldFont);
                }
                // The field's value is the visible label and its key names the row entry to show;
                // a key missing from the row leaves the value text empty.
                labelText.setText(field.value);
                valueText.setText(row.get(field.key));

                // Either key name, in any letter case, marks the type field, which alone gets the
                // change icon and tap action.
                if (field.key.equalsIgnoreCase("type")
                        || field.key.equalsIgnoreCase("enquiry_type")) {

                    valueText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            (row.get("isTypeChange").equals("1")) ?
                                    ContextCompat.getDrawable(this.screen.getHomeScreen(), R.drawable.ic_change) : null, null);

                    // The listener captures this bind's row and holder, and the icon and tap both
                    // depend on the row's isTypeChange being "1".
                    valueText.setOnClickListener(v -> {
                        onTypeChangeClick(row, holder, v);
                    });
                }
                holder.getFieldsLayout().addView(view);
            }
        } else {

            // Fixed layout: each view is filled straight from its matching row key.
            holder.getNameText().setText(row.get("name"));
            holder.getMobileText().setText(row.get("mobile_no"));
            holder.getDateText().setText("Date: " + row.get("date"));
            holder.getChildNameText().setText(row.get("child_name"));
            holder.getClassSectionText().setText(row.get("class_section"));
            holder.getTypeText().setText(row.get("type"));
            holder.getTypeText().setCompoundDrawablesWithIntrinsicBounds(null, null,
                    (row.get("isTypeChange").equals("1")) ?
                            ContextCompat.getDrawable(this.screen.getHomeScreen(), R.drawable.ic_change) : null, null);
            try {
                holder.getAddressText().setText(row.get("address"));
                holder.getPurposeText().setText(row.get("purpose"));
                // A schedule shorter than four characters is treated as absent: "abc" hides the
                // schedule block, a value of four or more characters shows it.
                if (!TextUtils.isEmpty(row.get("schedule_date")) &&
                        row.get("schedule_date").length() >= 4) {
                    holder.getScheduleLayout().setVisibility(View.VISIBLE);
                    holder.getScheduleText().setText(row.get("schedule_date"));
                } else {
                    holder.getScheduleLayout().setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

            // Tapping the type lets the user change it when the row allows it
            holder.getTypeText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The flag is checked when tapped, so a row whose isTypeChange is not "1"
                    // shows no icon and the tap does nothing.
                    if (row.get("isTypeChange").equals("1")) {
                        screen.changeEnquiryType(holder.getTypeText(), row.get("id"));
                    }
                }
            });
        }


        // Status matching ignores case, so "closed" and "Close" both get orange; any status not
        // named here, such as "Pending", falls to the last colour.
        if (row.get("enquiry_status").equalsIgnoreCase("Close") ||
                row.get("enquiry_status").equalsIgnoreCase("Closed")) {
            ImageUtils.setTintedBackground(holder.getStatusText(), R.drawable.round_corner_rectangle, R.color.orange);
        } else if (row.get("enquiry_status").equalsIgnoreCase("Registered")) {
            ImageUtils.setTintedBackground(holder.getStatusText(), R.drawable.round_corner_rectangle, R.color.leave);
        } else if (row.get("enquiry_status").equalsIgnoreCase("Confirmed") ||
                row.get("enquiry_status").equalsIgnoreCase("Approved")) {
            ImageUtils.setTintedBackground(holder.getStatusText(), R.drawable.round_corner_rectangle, R.color.present);
        } else if (row.get("enquiry_status").equalsIgnoreCase("Rejected") ||
                row.get("enquiry_status").equalsIgnoreCase("Canceled")) {
            ImageUtils.setTintedBackground(holder.getStatusText(), R.drawable.round_corner_rectangle, R.color.absent);
        } else {
            ImageUtils.setTintedBackground(holder.getStatusText(), R.drawable.round_corner_rectangle, R.color.preparatory_leave);
        }

        // Listeners are set on every bind, replacing those of the row this holder showed before,
        // so each action always acts on the current row.
        holder.getFollowupIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                screen.openFollowup(holder.getFollowupIcon(), row);
            }
        });

        holder.getViewUpdateText().setOnClickListener(v -> {
            openUpdateEnquiry(row, holder, v);
        });

        holder.getSmsIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog cannot be dismissed by tapping outside; the input may be left empty
                // and is only checked when Send is pressed.
                new MaterialDialog.Builder(screen.getHomeScreen())
                        .cancelable(false)
                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                        .input(screen.getHomeScreen().getString(R.string.write_msg_to_send_email), "", true, new MaterialDialog.InputCallback() {

                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            }
                        }).negativeText(R.string.cancel).positiveText(R.string.send).positiveColor(ContextCompat.getColor(screen.getHomeScreen(), R.color.orange)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                        EditText titleEditText = dialog.getInputEditText();
                        // Blank input sends nothing: "   " has length 3 but trims to 0, so it is
                        // ignored.
                        if (titleEditText.length() > 0 && titleEditText.getText().toString().trim().length() > 0) {

                            // The text is passed untrimmed, so " hello " is sent with its spaces.
                            screen.sendMessage(holder.getSmsIcon(), row.get("id"), titleEditText.getText().toString());
                        }
                    }
                }).show();
            }
        });

    }

    /**
     * Used by the dynamic layout's type field; it applies the same isTypeChange rule as the fixed
     * layout's listener.
     */
    private void onTypeChangeClick(HashMap<String, String> row, final EnquiryViewHolder holder, View view) {

        if (row.get("isTypeChange").equals("1")) {
            screen.changeEnquiryType(holder.getTypeText(), row.get("id"));
        }
    }

    /**
     * Passes the enquiry id and the holder's current adapter position, and launches from the home
     * activity with request code 2227, so the result is delivered to that activity.
     */
    private void openUpdateEnquiry(HashMap<String, String> row, EnquiryViewHolder holder, View view) {

        // The tapped view is disabled through ViewUtils2 before the launch.
        ViewUtils2.disableTemporarily(view);
        screen.getHomeScreen().startActivityForResult(
                new Intent(screen.getHomeScreen(), ViewUpdateEnquiry.class)
                        .putExtra("enquiry_id", row.get("id"))
                        .putExtra("position", holder.getAdapterPosition()), 2227);
    }

    @Override
    public int getItemCount() {
        // Reads the screen's list live, so the count follows whatever the list holds at the time
        // of the call.
        return this.screen.getUsersList().size();
    }

    /**
     * Looks up every view of the row layout once, so binding only sets content and listeners.
     */
    public class EnquiryViewHolder extends RecyclerView.ViewHolder {

        private final MyTextView nameText, nameHintText, mobileText, dateText,
                childNameText, childNameHintText, classSectionText,
                viewUpdateText, statusText, typeText, scheduleText, sourceText;
        private final ReadMoreTextView purposeText, addressText;
        private final ImageView smsIcon, followupIcon;
        private final LinearLayout scheduleLayout, childNameLayout, fieldsLayout, sourceLayout;

        public EnquiryViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tvName);
            nameHintText = (MyTextView) itemView.findViewById(R.id.tvNameHint);
            mobileText = (MyTextView) itemView.findViewById(R.id.tvMobile);
            // The telephone icon is the same for every row, so it is set once here instead of on
            // each bind.
            mobileText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_telephone), null);
            dateText = (MyTextView) itemView.findViewById(R.id.tvDate);
            childNameText = (MyTextView) itemView.findViewById(R.id.tvChildName);
            childNameHintText = (MyTextView) itemView.findViewById(R.id.tvChildNameHint);
            classSectionText = (MyTextView) itemView.findViewById(R.id.tvClassSection);
            statusText = (MyTextView) itemView.findViewById(R.id.tvStatus);
            purposeText = (ReadMoreTextView) itemView.findViewById(R.id.tvPurpose);
            addressText = (ReadMoreTextView) itemView.findViewById(R.id.tvAddress);
            typeText = (MyTextView) itemView.findViewById(R.id.tvType);

            // Purpose and address use the regular font from the shared FontManager, set once per
            // holder.
            FontManager fontManager = FontManager.getInstance(itemView.getContext());
            purposeText.setTypeface(fontManager.regularFont);
            addressText.setTypeface(fontManager.regularFont);

            smsIcon = (ImageView) itemView.findViewById(R.id.ivSms);
            followupIcon = (ImageView) itemView.findViewById(R.id.ivFollowup);
            scheduleText = (MyTextView) itemView.findViewById(R.id.tvSchedule);
            scheduleLayout = itemView.findViewById(R.id.llSchedule);
            childNameLayout = itemView.findViewById(R.id.llChildName);
            sourceLayout = itemView.findViewById(R.id.llSource);
            fieldsLayout = itemView.findViewById(R.id.llFields);
            sourceText = (MyTextView) itemView.findViewById(R.id.tvSource);
            viewUpdateText = (MyTextView) itemView.findViewById(R.id.tvViewUpdate);

        }

        ImageView getFollowupIcon() {
            return followupIcon;
        }

        ImageView getSmsIcon() {
            return smsIcon;
        }

        LinearLayout getFieldsLayout() {
            return fieldsLayout;
        }

        LinearLayout getScheduleLayout() {
            return scheduleLayout;
        }

        ReadMoreTextView getAddressText() {
            return addressText;
        }

        MyTextView getChildNameText() {
            return childNameText;
        }

        MyTextView getClassSectionText() {
            return classSectionText;
        }

        MyTextView getDateText() {
            return dateText;
        }

        MyTextView getMobileText() {
            return mobileText;
        }

        MyTextView getNameText() {
            return nameText;
        }

        ReadMoreTextView getPurposeText() {
            return purposeText;
        }

        MyTextView getScheduleText() {
            return scheduleText;
        }

        MyTextView getStatusText() {
            return statusText;
        }

        MyTextView getTypeText() {
            return typeText;
        }

        MyTextView getViewUpdateText() {
            return viewUpdateText;
        }
    }
}
