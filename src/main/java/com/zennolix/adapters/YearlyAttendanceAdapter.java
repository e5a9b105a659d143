/*
 * Shows rows from ExpenseView's data list with a tinted indicator. Each row is a map with
 * "income_head", "amount", "month" and "color" entries. A null host gives an empty list, and
 * binding then does nothing. The holder hides the absent and hleave views once, when the row is
 * created.
 */
package com.zennolix.adapters;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;

import java.util.HashMap;

import app.expense.ExpenseView;

public class YearlyAttendanceAdapter extends RecyclerView.Adapter<YearlyAttendanceAdapter.YearlyAttendanceViewHolder>
{
    private ExpenseView dataSource;

    public YearlyAttendanceAdapter(final ExpenseView dataSource)
    {
        this.dataSource = dataSource;
    }

    /**
     * Builds a one-entry ColorStateList that maps the enabled state to the given colour and sets
     * it as the indicator's background tint.
     */
    private void setTint(YearlyAttendanceViewHolder holder, int color) {
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}
        };

        final int[] colors = new int[]{
                color
        };

        ColorStateList myList = new ColorStateList(states, colors);
        holder.indicatorView.setSupportBackgroundTintList(myList);
    }

    @Override
    public void onBindViewHolder(YearlyAttendanceViewHolder holder, int position)
    {
        if (this.dataSource == null)
            return;

        final HashMap<String, String> item = dataSource.getDataList().get(position);
        // The view fields have attendance names, but monthView shows the income head, presentView
        // the amount and leaveView the month.
        holder.monthView.setText(item.get("income_head"));
        holder.presentView.setText(item.get("amount"));
        holder.leaveView.setText(item.get("month"));
        // The color value is a decimal ARGB int, so "-16777216" is opaque black (0xFF000000). A
        // missing or non-numeric value makes Integer.parseInt throw NumberFormatException.
        setTint(holder, Integer.parseInt(item.get("color")));
    }

    @Override
    public YearlyAttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.yearly_attendance_items_row, parent, false);
        return new YearlyAttendanceViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return (this.dataSource == null) ? 0 : this.dataSource.getDataList().size();
    }

    protected static class YearlyAttendanceViewHolder extends RecyclerView.ViewHolder
    {
        protected View itemView;
        protected MyTextView monthView;
        protected MyTextView presentView;
        protected MyTextView leaveView;
        protected MyTextView indicatorView;

        public YearlyAttendanceViewHolder(View v)
        {
            super(v);
            itemView = v;
            monthView = v.findViewById(R.id.month);
            presentView = v.findViewById(R.id.present);
            v.findViewById(R.id.absent).setVisibility(View.GONE);
            leaveView = v.findViewById(R.id.leave);
            v.findViewById(R.id.hleave).setVisibility(View.GONE);
            indicatorView = v.findViewById(R.id.indicator);
        }
    }
}
