/*
 * Lists leave requests held by the presenter, one row each with date, status, reason and the
 * admin's reply, and colours the status text by its value. The list is read again on every count
 * and bind, and rows have no click handling.
 */
package com.zennolix.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.LeaveRequest;

import leave.LeaveView;

public class LeaveRequestAdapter extends RecyclerView.Adapter<LeaveRequestAdapter.LeaveViewHolder> {
    LeaveView presenter;

    public LeaveRequestAdapter(LeaveView presenter) {
        super();
        this.presenter = presenter;
    }

    @Override
    public int getItemCount() {
        // A null presenter gives zero rows.
        return presenter == null ? 0 : presenter.getLeaves().size();
    }

    @Override
    public void onBindViewHolder(LeaveViewHolder holder, final int position) {
        // With no presenter there is no list to read.
        if (presenter == null) return;
        final LeaveRequest leaveRequest = presenter.getLeaves().get(position);
        holder.dateView.setText(leaveRequest.getDate());
        holder.statusView.setText(leaveRequest.getStatus());
        holder.reasonView.setText(leaveRequest.getReason());
        // An empty reply or the literal text "null" is shown as empty text, which also clears a
        // reply left by a recycled row.
        holder.adminReasonView.setText(!TextUtils.isEmpty(leaveRequest.adminReason) && !leaveRequest.adminReason.equalsIgnoreCase("null") ? leaveRequest.adminReason : "");
        // Compared ignoring case: "Pending" gets the leave colour, "Approved" the present colour,
        // and any other status the absent colour; getStatus must not be null.
        if (leaveRequest.getStatus().equalsIgnoreCase("Pending")) {
            holder.statusView.setTextColor(ContextCompat.getColor(holder.statusView.getContext(), R.color.leave));
        } else if (leaveRequest.getStatus().equalsIgnoreCase("Approved")) {
            holder.statusView.setTextColor(ContextCompat.getColor(holder.statusView.getContext(), R.color.present));
        } else {
            holder.statusView.setTextColor(ContextCompat.getColor(holder.statusView.getContext(), R.color.absent));
        }
    }


    @Override
    public LeaveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mleave_items_row, parent, false);
        return new LeaveViewHolder(view);
    }

    protected static class LeaveViewHolder extends RecyclerView.ViewHolder {

        protected MyTextView dateView;
        protected MyTextView reasonView;
        protected MyTextView statusView;
        protected MyTextView adminReasonView;
        protected View itemView;

        public LeaveViewHolder(View view) {
            super(view);
            itemView = view;
            dateView = (MyTextView) view.findViewById(R.id.date);
            reasonView = (MyTextView) view.findViewById(R.id.reason);
            statusView = (MyTextView) view.findViewById(R.id.status);
            adminReasonView = (MyTextView) view.findViewById(R.id.adminReason);
        }
    }
}
