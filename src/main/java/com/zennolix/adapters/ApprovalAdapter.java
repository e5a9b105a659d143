/*
 * Shows approval requests from the presenter's data list as rows with the requester name, request
 * text, reason and a randomly tinted indicator. Each row's state comes from its remarks:
 * "Rejected" or "Approved" shows one transparent status label, and anything else shows both action
 * buttons. Tapping an action on an undecided row opens a non-cancelable reason dialog. That
 * dialog's positive button passes the row's progress bar, its position and the typed reason to the
 * presenter's onApprove or onReject. The adapter keeps no list of its own, so the presenter's list
 * must match what was last bound.
 */
package com.zennolix.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Approval;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Random;

import approval.ApprovalListView;

import app.util.Logger;

public class ApprovalAdapter extends RecyclerView.Adapter<ApprovalAdapter.ApprovalViewHolder> {
    ApprovalListView presenter;
    /**
     * Resolved once in the constructor from the home screen context. presentColor is used for
     * approve and absentColor for reject, as the button fill on pending rows and as the text color
     * on decided ones.
     */
    int presentColor;
    int absentColor;

    /**
     * The presenter must be non-null here because getHomeScreen is called for the colors; the
     * later null checks only matter if the field is cleared afterwards.
     */
    public ApprovalAdapter(ApprovalListView presenter) {
        this.presenter = presenter;
        absentColor = ContextCompat.getColor(presenter.getHomeScreen(), R.color.absent);
        presentColor = ContextCompat.getColor(presenter.getHomeScreen(), R.color.present);
    }

    /**
     * The third argument to input lets an empty reason through, and inputRange caps it at 250
     * characters. cancelable(false) means the dialog closes only through its buttons, so a tap
     * outside cannot drop the action. The negative button closes the dialog without calling the
     * presenter.
     */
    private void showReasonDialog(ProgressBar progressBar, int position, boolean forApprove) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(presenter.getHomeScreen())
                .cancelable(false)
                .inputRange(0, 250)
                .inputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .input("Enter reason", "", true, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

                    }
                })
                .negativeText(us.zoom.core.R.string.cancel);

        // One dialog serves both actions; only the positive label and the presenter call differ.
        if (forApprove) {
            builder.positiveText(R.string.approve);
        } else {
            builder.positiveText(R.string.reject);
        }

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                // The reason is read here when the positive button is pressed; the input callback
                // is empty, so this is the only place the text is used.
                EditText reasonEt = dialog.getInputEditText();
                Logger.log(reasonEt.getText().toString());
                if (forApprove) {
                    // An empty field is sent as "". position was captured at bind time, so it
                    // indexes the presenter's list as it stood then.
                    presenter.onApprove(progressBar, position, reasonEt.length() >= 1 ? reasonEt.getText().toString() : "");

                } else {
                    presenter.onReject(progressBar, position, reasonEt.length() >= 1 ? reasonEt.getText().toString() : "");
                }
            }
        }).show();
    }

    /**
     * A new Random on each call gives an opaque color (alpha 255, each channel 0..255) on every
     * bind, so a rebound row usually changes color. The tint list has a single state_enabled
     * entry.
     */
    private void applyRandomTint(ApprovalAdapter.ApprovalViewHolder viewHolder) {
        Random random = new Random();
        int randomColor = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{{android.R.attr.state_enabled}},
                new int[]{randomColor}
        );
        viewHolder.indicator.setSupportBackgroundTintList(colorStateList);
    }

    @Override
    public void onBindViewHolder(@NonNull ApprovalViewHolder viewHolder, int position) {

        if (presenter == null) {
            return;
        }

        final int pos = position;
        // position indexes the same list whose size getItemCount reports.
        Approval approval = presenter.getDataList().get(position);

        viewHolder.nameView.setText(approval.requesterName);
        // When decisionDate is non-empty and not the literal text "null" in any case, it is shown
        // after the "Reason: " label, with requestDate on the next line. For example, decisionDate
        // "null" shows only requestDate.
        viewHolder.requestForView.setText(!TextUtils.isEmpty(approval.decisionDate) && !approval.decisionDate.equalsIgnoreCase("null") ? TextUtils.concat("Reason: ", approval.decisionDate, "\n", approval.requestDate) : approval.requestDate);
        viewHolder.agoView.setText(approval.reason);
        // Apply random tint after setting the text
        applyRandomTint(viewHolder);

        // Every branch sets the visibility and colors of both views because holders are reused;
        // leaving one out would keep a previous row's state. The remarks compare ignores case, so
        // "rejected" also matches.
        if (!TextUtils.isEmpty(approval.remarks) && approval.remarks.equalsIgnoreCase("Rejected")) {
            viewHolder.rejectView.setVisibility(View.VISIBLE);
            viewHolder.approveView.setVisibility(View.GONE);

            viewHolder.rejectView.setText("Rejected");
            viewHolder.rejectView.setTextColor(absentColor);
            viewHolder.rejectView.setBackgroundColor(Color.TRANSPARENT);
        } else if (!TextUtils.isEmpty(approval.remarks) && approval.remarks.equalsIgnoreCase("Approved")) {
            viewHolder.rejectView.setVisibility(View.GONE);
            viewHolder.approveView.setVisibility(View.VISIBLE);

            viewHolder.approveView.setText("Approved");
            viewHolder.approveView.setTextColor(presentColor);
            viewHolder.approveView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // Any other remarks, including empty or null, counts as pending, and both buttons show
            // white text on filled colors.
            viewHolder.rejectView.setVisibility(View.VISIBLE);
            viewHolder.approveView.setVisibility(View.VISIBLE);

            viewHolder.rejectView.setText(R.string.reject);
            viewHolder.rejectView.setTextColor(Color.WHITE);
            viewHolder.rejectView.setBackgroundColor(absentColor);

            viewHolder.approveView.setText(R.string.approve);
            viewHolder.approveView.setTextColor(Color.WHITE);
            viewHolder.approveView.setBackgroundColor(presentColor);
        }

        // Listeners are replaced on every bind and close over this row's approval and pos.
        viewHolder.approveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Approve taps do nothing on decided rows (non-empty remarks). The view is made
                // non-clickable for 150 ms to absorb a quick second tap before the dialog opens.
                if (TextUtils.isEmpty(approval.remarks)) {
                    v.setClickable(false);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setClickable(true);
                        }
                    }, 150);
                    showReasonDialog(viewHolder.progressBar, pos, true);
                }
            }
        });

        viewHolder.rejectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reject view is disabled for 150 ms on every tap, and the dialog opens only
                // when remarks is empty.
                v.setClickable(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                }, 150);

                if (TextUtils.isEmpty(approval.remarks)) {
                    showReasonDialog(viewHolder.progressBar, pos, false);
                }
            }
        });
    }

    @NonNull
    @Override
    public ApprovalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mapprovals_item_row, parent, false);
        return new ApprovalViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Returns 0 without a presenter, so the list is empty instead of calling into null.
        return presenter == null ? 0 : presenter.getDataList().size();
    }

    /**
     * Looks up each child view once per holder so binds skip findViewById; mapprovals_item_row
     * must contain every id used here.
     */
    protected static class ApprovalViewHolder extends RecyclerView.ViewHolder {

        protected ProgressBar progressBar;
        protected MyTextView indicator;
        protected MyTextView nameView;
        protected MyTextView requestForView;
        protected MyTextView agoView;
        protected MyTextView approveView;
        protected MyTextView rejectView;
        protected View rootView;

        public ApprovalViewHolder(@NonNull View itemView) {
            super(itemView);

            rootView = itemView;
            progressBar = itemView.findViewById(R.id.progress);
            indicator = itemView.findViewById(R.id.indicator);
            nameView = itemView.findViewById(R.id.tvName);
            requestForView = itemView.findViewById(R.id.tvRequestFor);
            agoView = itemView.findViewById(R.id.tvAgo);
            approveView = itemView.findViewById(R.id.tvApprove);
            rejectView = itemView.findViewById(R.id.tvReject);

        }
    }
}
