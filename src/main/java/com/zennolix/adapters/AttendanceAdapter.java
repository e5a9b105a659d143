/*
 * Binds one row per student for marking attendance. Rows come either from a list given to the
 * constructor (readOnly true) or from a TakeAttendanceView, which also supplies the lock state.
 * Each row shows the name, an optional smaller grey father's-name line, roll and reg numbers and a
 * photo. When the student's status is one of six known values, the row shows a coloured status
 * label; otherwise it shows a check icon chosen by markState. Row taps, the option menu and the
 * check icon change markState or leaveTypeIndex on the shared StudentAttendance object. After each
 * change the row is redrawn with notifyItemChanged, and when not readOnly the view is told whether
 * to show submit.
 */
package com.zennolix.adapters;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.activities.taking_attendace.TakeAttendanceView;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.AttendanceStatus;
import com.zennolix.models.StudentAttendance;

import java.util.ArrayList;

import app.util.ImageUtils;
import app.util.Logger;
import app.util.ToastUtils;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceViewHolder> {
    /**
     * Supplies the student list and the lock state in editable mode; it stays null when the list
     * constructor is used.
     */
    TakeAttendanceView attendanceView;
    /**
     * Read only when readOnly is true; the view constructor leaves it null.
     */
    private ArrayList<StudentAttendance> records;
    private boolean readOnly;

    public AttendanceAdapter(TakeAttendanceView view) {
        attendanceView = view;
        readOnly = false;
    }

    /**
     * With mode false, attendanceView stays null, so getItemCount returns 0 and onBindViewHolder
     * returns at once.
     */
    public AttendanceAdapter(ArrayList<StudentAttendance> data, boolean mode) {
        records = data;
        readOnly = mode;
    }

    @Override
    public void onBindViewHolder(final AttendanceViewHolder holder, final int position) {
        // Editable mode with no view has nothing to bind; getItemCount reports 0 in the same case.
        if (!readOnly && attendanceView == null)
            return;

        // The list is looked up again on every bind, so position must fall within the size
        // getItemCount last reported for that same list.
        final StudentAttendance student = (readOnly ? records : attendanceView.getStudentList()).get(position);

        // The father's name is shown under the name only if it is longer than one character, is not the
        // literal text "null", and is still longer than one character after trimming. getFatherName
        // must not return null here.
        if (student.getFatherName().length() > 1 && !student.getFatherName().equalsIgnoreCase("null") && student.getFatherName().trim().length() > 1) {
            // The name and father's name are joined by a newline, and only the second line gets
            // the 80% size and grey colour spans.
            SpannableStringBuilder builder = new SpannableStringBuilder(student.getName());
            builder.append("\n");

            SpannableString remarkText = new SpannableString(student.getFatherName());
            remarkText.setSpan(new RelativeSizeSpan(0.8f), 0, remarkText.length(), 0); // set size
            remarkText.setSpan(new ForegroundColorSpan(Color.parseColor("#64667C")), 0, remarkText.length(), 0);
            builder.append(remarkText);
            holder.nameView.setText(builder);
        } else
            holder.nameView.setText(student.getName());

        // An empty or "null" roll number still shows the bare label "Roll No. "; a roll number of
        // 12 gives "Roll No. 12".
        holder.rollView.setText(TextUtils.isEmpty(student.getRollNo()) || student.getRollNo().equalsIgnoreCase("null") ? "Roll No. " : ("Roll No. " + student.getRollNo()));

        // Same rule as the roll line, but regNo is read from the field directly rather than
        // through a getter.
        holder.regView.setText(TextUtils.isEmpty(student.regNo) || student.regNo.equalsIgnoreCase("null") ? "Reg No. " : ("Reg No. " + student.regNo));

        ImageUtils.loadImage(holder.getPhoto(), student.getImage());


        // altSet becomes true only for ABSENT, PRESENT, LEAVE, HALF_LEAVE, PREPARATORY_LEAVE and
        // NOT_MARKED. Any other status, NONE among them, leaves it false, and the row then shows
        // the editable mark icons.
        int color = 0;
        boolean altSet = false;
        if (student.getStatus() == AttendanceStatus.ABSENT) {
            color = ContextCompat.getColor(holder.checkIcon.getContext(), R.color.absent);
            altSet = true;
        } else if (student.getStatus() == AttendanceStatus.PRESENT) {
            color = ContextCompat.getColor(holder.checkIcon.getContext(), R.color.present);
            altSet = true;
        } else if (student.getStatus() == AttendanceStatus.LEAVE) {
            color = ContextCompat.getColor(holder.checkIcon.getContext(), R.color.leave);
            altSet = true;
        } else if (student.getStatus() == AttendanceStatus.HALF_LEAVE) {
            color = ContextCompat.getColor(holder.checkIcon.getContext(), R.color.half_leave);
            altSet = true;
        } else if (student.getStatus() == AttendanceStatus.PREPARATORY_LEAVE) {
            color = ContextCompat.getColor(holder.checkIcon.getContext(), R.color.preparatory_leave);
            altSet = true;
        } else if (student.getStatus() == AttendanceStatus.NOT_MARKED) {
            color = ContextCompat.getColor(holder.checkIcon.getContext(), R.color.orange);
            altSet = true;
        }

        if (altSet) {
            // The check icon is made INVISIBLE rather than GONE, so it keeps its space, while the
            // option icon is removed and the status label shows the enum's toString text.
            holder.checkIcon.setVisibility(View.INVISIBLE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.optionIcon.setVisibility(View.GONE);
            holder.statusView.setText(student.getStatus().toString());
            holder.statusView.setBackgroundColor(color);
        } else {
            // Every visibility is set in both branches, so a recycled row never keeps the previous
            // student's layout. markState 3, set by the row-tap cycle, falls to the not-marked
            // icon.
            holder.statusView.setVisibility(View.GONE);
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.optionIcon.setVisibility(View.VISIBLE);
            // mark state: 1 present, 2 absent, 4 leave, anything else not marked
            if (student.markState == 1)
                holder.checkIcon.setImageResource(R.drawable.check);
            else if (student.markState == 2)
                holder.checkIcon.setImageResource(android.R.drawable.ic_delete);
            else if (student.markState == 4)
                holder.checkIcon.setImageResource(R.drawable.ic_leave);
            else
                holder.checkIcon.setImageResource(R.drawable.ic_not_marked);
        }

        // The option button is disabled for 200 ms so a double tap does not open two popups. Menu
        // titles go unchanged to AttendanceAdapter2.getLeaveTypeCode, so renaming a title changes the
        // lookup input.
        holder.optionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setClickable(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                }, 200);

                // Seven fixed titles are added in this order; the chosen title text is the only
                // input to the leave type code.
                PopupMenu attendance_status_menu = new PopupMenu(v.getContext(), v);
                attendance_status_menu.getMenu().add("Half Day");
                attendance_status_menu.getMenu().add("Full Day");
                attendance_status_menu.getMenu().add("Medical Leave");
                attendance_status_menu.getMenu().add("Preparation Leave");
                attendance_status_menu.getMenu().add("Activity Leave");
                attendance_status_menu.getMenu().add("First Half Day");
                attendance_status_menu.getMenu().add("Second Half Day");

                attendance_status_menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // A menu choice takes effect only while the status is NONE. Otherwise it
                        // is ignored, but true is still returned, so the click counts as handled.
                        if (student.getStatus() == AttendanceStatus.NONE) {
                            student.markState = 4;
                            student.leaveTypeIndex = AttendanceAdapter2.getLeaveTypeCode(item.getTitle().toString());
                            Logger.log("leave_type=" + student.leaveTypeIndex);
                            // position is the value captured when this row was last bound, not
                            // looked up again at click time.
                            notifyItemChanged(position);
                            // After any mark change, setSubmitVisibility receives VISIBLE when attendance
                            // is locked and GONE otherwise.
                            if (!readOnly) {
                                // attendanceView is non-null here, because in non-readOnly mode
                                // the bind would have returned early without a view.
                                if (attendanceView.isAttendanceLocked())
                                    attendanceView.setSubmitVisibility(View.VISIBLE);
                                else
                                    attendanceView.setSubmitVisibility(View.GONE);
                            }
                        }
                        return true;
                    }
                });
                attendance_status_menu.show(); // show the popup menu
            }
        });

        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A row tap cycles markState 1 to 2, 2 to 3, and 3 to 1; leave (4) or any other
                // value goes to 1. leaveTypeIndex is reset to -1 each time, so tapping a row
                // marked as leave turns it into present and clears the leave type.
                if (student.getStatus() == AttendanceStatus.NONE) {
                    student.leaveTypeIndex = -1;
                    if (student.markState == 1)
                        student.markState = 2;
                    else if (student.markState == 2)
                        student.markState = 3;
                    else
                        student.markState = 1;
                    notifyItemChanged(position);
                    if (!readOnly) {
                        if (attendanceView.isAttendanceLocked())
                            attendanceView.setSubmitVisibility(View.VISIBLE);
                        else
                            attendanceView.setSubmitVisibility(View.GONE);
                    }
                } else {
                    // Once a status is set, a tap only shows a toast, and only for the three leave
                    // statuses when a leave type index of 0 or more is stored.
                    if (student.leaveTypeIndex > -1 && (student.status == AttendanceStatus.LEAVE || student.status == AttendanceStatus.PREPARATORY_LEAVE || student.status == AttendanceStatus.HALF_LEAVE))
                        ToastUtils.showToast(v.getContext(), AttendanceAdapter2.getLeaveTypeName(student.leaveTypeIndex));
                }
            }
        });

        holder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a row marked as leave, the icon shows the leave type name. Otherwise
                // performClick runs the row listener, so the icon cycles marks exactly as a row
                // tap does.
                if (student.markState == 4)
                    ToastUtils.showToast(view.getContext(), AttendanceAdapter2.getLeaveTypeName(student.leaveTypeIndex));
                else
                    holder.rowView.performClick();
            }
        });
    }

    @Override
    public AttendanceViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mattadence_row, parent, false);
        return new AttendanceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Mirrors the source choice in onBindViewHolder, so bound positions stay within the list
        // in use.
        if (readOnly)
            return records.size();

        return attendanceView == null ? 0 : attendanceView.getStudentList().size();
    }

    /**
     * Caches the row's views once per inflated layout, so binding does no view lookups.
     */
    protected static class AttendanceViewHolder extends RecyclerView.ViewHolder {
        MyTextView nameView, rollView, statusView, regView;
        ImageView checkIcon, optionIcon;
        protected View rowView;
        private ImageView photoView;

        public AttendanceViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            nameView = itemView.findViewById(R.id.name);
            regView = itemView.findViewById(R.id.tvReg);
            // The reg line is forced visible for every row this adapter creates.
            regView.setVisibility(View.VISIBLE);
            rollView = itemView.findViewById(R.id.roll);
            statusView = itemView.findViewById(R.id.status);
            checkIcon = itemView.findViewById(R.id.check);
            optionIcon = itemView.findViewById(R.id.ivOption);
            photoView = itemView.findViewById(R.id.userPic);
        }

        ImageView getPhoto() {
            return photoView;
        }
    }
}
