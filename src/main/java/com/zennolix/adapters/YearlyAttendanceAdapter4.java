/*
 * Shows a list of string maps from IncomeView.getDataList() in the yearly attendance row layout,
 * one row per map. Each bind copies the income_head, amount and month values into three text views
 * and tints the indicator with the map's color value. The layout's absent and hleave views are
 * hidden once per holder, so only these columns appear.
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

import income.IncomeView;

/**
 * Adapter showing income entries in the yearly attendance row layout.
 */
public class YearlyAttendanceAdapter4 extends RecyclerView.Adapter<YearlyAttendanceAdapter4.YearlyAttendanceViewHolder> {
    
    /**
     * When it is null, no rows are reported and binding does nothing.
     */
    private IncomeView dataSource;
    
    public YearlyAttendanceAdapter4(IncomeView dataSource) {
        this.dataSource = dataSource;
    }
    
    /**
     * Wraps a single colour in a ColorStateList keyed on state_enabled, the form that
     * setSupportBackgroundTintList takes.
     */
    private void setIndicatorColor(final YearlyAttendanceViewHolder holder, int color) {
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_enabled}}, // enabled
                new int[]{color});
        holder.indicatorView.setSupportBackgroundTintList(colorStateList);
    }
    
    @Override
    public void onBindViewHolder(YearlyAttendanceViewHolder holder, int position) {
        if (dataSource == null) return;
        // Keys are matched to views by their place in the row, not by the view names: income_head
        // goes to monthView, amount to presentView and month to leaveView.
        final HashMap<String, String> attendanceMap = dataSource.getDataList().get(position);
        holder.monthView.setText(attendanceMap.get("income_head"));
        holder.presentView.setText(attendanceMap.get("amount"));
        holder.leaveView.setText(attendanceMap.get("month"));
        // The color entry must be a decimal integer string, which is used as a packed ARGB colour
        // int. Integer.parseInt throws NumberFormatException for anything else, including a
        // missing key.
        setIndicatorColor(holder, Integer.parseInt(attendanceMap.get("color")));
    }
    
    @Override
    public YearlyAttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new YearlyAttendanceViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.yearly_attendance_items_row, parent, false));
    }
    
    @Override
    public int getItemCount() {
        return dataSource == null ? 0 : dataSource.getDataList().size();
    }
    
    protected static class YearlyAttendanceViewHolder extends RecyclerView.ViewHolder {
        
        protected View rootView;
        protected MyTextView monthView, presentView, leaveView, indicatorView;
        
        public YearlyAttendanceViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            
            monthView = itemView.findViewById(R.id.month);
            presentView = itemView.findViewById(R.id.present);
            // These are hidden once, here. Nothing in onBindViewHolder makes them visible again,
            // so recycled rows keep only three columns.
            itemView.findViewById(R.id.absent).setVisibility(View.GONE);
            itemView.findViewById(R.id.hleave).setVisibility(View.GONE);
            leaveView = itemView.findViewById(R.id.leave);
            indicatorView = itemView.findViewById(R.id.indicator);
        }
    }
}
