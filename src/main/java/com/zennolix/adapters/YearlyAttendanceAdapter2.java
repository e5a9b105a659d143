/*
 * Shows monthly attendance rows from one of two sources chosen by the constructor. A
 * YearlyAttendanceSource has its values shown with a "%" suffix, while an AttendanceView has its
 * values shown as given. Each row is a string map read by the keys month, present, absent, leave
 * and half_leave; a missing half_leave shows zero. The indicator gets a new random tint on every
 * bind.
 */
package com.zennolix.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;

import java.util.HashMap;
import java.util.Random;

import attendance.AttendanceView;

import yearlyattendance.YearlyAttendanceSource;

public class YearlyAttendanceAdapter2 extends RecyclerView.Adapter<YearlyAttendanceAdapter2.YearlyAttendanceViewHolder> {

    private AttendanceView attendanceSource;
    private YearlyAttendanceSource yearlyPresenter;
    /**
     * Set by the constructor and never changed. When true only yearlyPresenter is used, otherwise
     * only attendanceSource, and the unused source stays null.
     */
    private boolean useYearly;

    public YearlyAttendanceAdapter2(AttendanceView presenter) {
        this.attendanceSource = presenter;
        useYearly = false;
    }

    public YearlyAttendanceAdapter2(YearlyAttendanceSource presenter) {
        this.yearlyPresenter = presenter;
        useYearly = true;
    }

    /**
     * Picks a new opaque color (each channel 0..255) on every bind, so a rebound row usually
     * changes color. The tint list has a single state_enabled entry.
     */
    private void applyRandomTint(YearlyAttendanceViewHolder viewHolder) {
        Random random = new Random();
        int randomColor = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{{android.R.attr.state_enabled}},
                new int[]{randomColor}
        );
        viewHolder.indicator.setSupportBackgroundTintList(colorStateList);
    }

    @Override
    public void onBindViewHolder(@NonNull YearlyAttendanceViewHolder viewHolder, int position) {

        // Example: a yearly map with present "85" shows "85%", while the same map from
        // AttendanceView would show "85".
        if (useYearly) {
            if (yearlyPresenter == null) return;
            HashMap<String, String> attendance = yearlyPresenter.getAttendanceRecords().get(position);

            viewHolder.monthView.setText(attendance.get("month"));
            viewHolder.presentView.setText(attendance.get("present") + "%");
            viewHolder.absentView.setText(attendance.get("absent") + "%");
            viewHolder.leaveView.setText(attendance.get("leave") + "%");
            // A missing or empty half_leave shows "0%" here and "0" in the other branch.
            if (!TextUtils.isEmpty(attendance.get("half_leave")))
                viewHolder.halfLeaveView.setText(attendance.get("half_leave") + "%");
            else
                viewHolder.halfLeaveView.setText("0%");
        } else {
            // With a null source getItemCount reports 0, so this return guards only stray bind
            // calls.
            if (attendanceSource == null) return;
            HashMap<String, String> attendance = attendanceSource.getDataList().get(position);

            viewHolder.monthView.setText(attendance.get("month"));
            viewHolder.presentView.setText(attendance.get("present"));
            viewHolder.absentView.setText(attendance.get("absent"));
            viewHolder.leaveView.setText(attendance.get("leave"));
            if (!TextUtils.isEmpty(attendance.get("half_leave")))
                viewHolder.halfLeaveView.setText(attendance.get("half_leave"));
            else
                viewHolder.halfLeaveView.setText("0");
        }
        // Apply random tint after setting the text
        applyRandomTint(viewHolder);
    }

    @NonNull
    @Override
    public YearlyAttendanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yearly_attendance_items_row, parent, false);
        return new YearlyAttendanceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts rows from whichever source useYearly selects, or 0 when that source is null.
        return useYearly ? (yearlyPresenter != null ? yearlyPresenter.getAttendanceRecords().size() : 0) :
                (attendanceSource != null ? attendanceSource.getDataList().size() : 0);
    }

    /**
     * yearly_attendance_items_row must contain every id looked up here; views are found once per
     * holder and reused across binds.
     */
    protected static class YearlyAttendanceViewHolder extends RecyclerView.ViewHolder {

        protected MyTextView indicator;
        protected MyTextView monthView;
        protected MyTextView presentView;
        protected MyTextView absentView;
        protected MyTextView leaveView;
        protected MyTextView halfLeaveView;
        protected View rootView;

        public YearlyAttendanceViewHolder(@NonNull View itemView) {
            super(itemView);

            rootView = itemView;
            monthView = itemView.findViewById(R.id.month);
            presentView = itemView.findViewById(R.id.present);
            absentView = itemView.findViewById(R.id.absent);
            leaveView = itemView.findViewById(R.id.leave);
            halfLeaveView = itemView.findViewById(R.id.hleave);
            indicator = itemView.findViewById(R.id.indicator);
        }
    }
}
