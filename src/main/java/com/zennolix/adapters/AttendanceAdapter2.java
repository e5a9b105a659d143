/*
 * Shows one row per user for marking attendance, reading users either from a list given at
 * construction (fixed mode) or from the presenter on every count and bind. Binding fills the name,
 * the roll and registration numbers or the role and mobile number, the avatar, and then either a
 * coloured status label or a tappable mark icon. A row tap cycles the user's selection value in
 * place, and the option popup (LeaveMenuListener then LeaveItemClickListener) sets a leave
 * selection and leave code. Both paths redraw the row and, outside fixed mode, ask the presenter
 * to refresh its no-record indicator.
 */
package com.zennolix.adapters;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.AttendanceStatus;
import com.zennolix.models.User;
import com.zennolix.principal.impli.TakeAttendanceView;

import java.util.ArrayList;

import app.util.ImageUtils;
import app.util.ToastUtils;

public class AttendanceAdapter2 extends RecyclerView.Adapter<AttendanceAdapter2.AttendanceViewHolder> {
    /**
     * Source of users when not in fixed mode; it is package-visible because LeaveItemClickListener
     * calls it directly.
     */
    TakeAttendanceView presenter;
    private ArrayList<User> users;
    /**
     * True makes count and bind read the users list; false makes them read the presenter.
     */
    private boolean fixedList;

    /**
     * The users list stays null here, so rows come only from the presenter, and a null presenter
     * gives zero rows.
     */
    public AttendanceAdapter2(TakeAttendanceView presenter) {
        super();
        this.presenter = presenter;
        fixedList = false;
    }

    /**
     * The presenter stays null here, so with fixedList false this adapter reports zero rows and
     * binds nothing.
     */
    public AttendanceAdapter2(ArrayList<User> users, boolean fixedList) {
        super();
        this.users = users;
        this.fixedList = fixedList;
    }

    /**
     * Static accessor so LeaveItemClickListener, in the same package, can read the private flag.
     */
    static boolean isFixedList(AttendanceAdapter2 adapter) {
        return adapter.fixedList;
    }

    /**
     * Maps leave codes 0 to 6 to their titles; any other code, such as the -1 used when no leave
     * is set, gives an empty string.
     */
    public static String getLeaveTypeName(int leaveType) {
        switch (leaveType) {
            case 0:
                return "Half Day";
            case 1:
                return "Full Day";
            case 2:
                return "Medical Leave";
            case 3:
                return "Preparation Leave";
            case 4:
                return "Activity Leave";
            case 5:
                return "First Half Day";
            case 6:
                return "Second Half Day";
            default:
                return "";
        }
    }

    /**
     * Inverse of getLeaveTypeName, matching the title exactly and case-sensitively; an unknown
     * title gives -1, and a null title throws NullPointerException as any switch on a String does.
     */
    public static int getLeaveTypeCode(String title) {
        switch (title) {
            case "Half Day":
                return 0;
            case "Full Day":
                return 1;
            case "Medical Leave":
                return 2;
            case "Preparation Leave":
                return 3;
            case "Activity Leave":
                return 4;
            case "First Half Day":
                return 5;
            case "Second Half Day":
                return 6;
        }
        return -1;
    }

    @Override
    public AttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mattadence_row, parent, false);
        return new AttendanceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (fixedList) return users.size();
        return presenter == null ? 0 : presenter.getUsersList().size();
    }

    @Override
    public void onBindViewHolder(final AttendanceViewHolder holder, final int position) {
        // Without a presenter outside fixed mode there is no list to read, so the row is left as
        // it is.
        if (!fixedList && presenter == null) return;
        // The same User object is captured by the listeners below, so their changes land on it and
        // show on the next bind.
        final User person = fixedList ? users.get(position) : presenter.getUsersList().get(position);

        // Plain name first; the role 6 branch may replace it with the name plus the father's name.
        holder.nameView.setText(person.name);

        // Role 6 rows show roll and registration numbers and hide the role; other rows show the
        // role name and mobile number and hide the registration number.
        if (person.role_id == 6) {
            holder.roleView.setVisibility(View.GONE);
            // An empty value or the literal text "null" leaves only the label, e.g. roll_no "null"
            // gives "Roll No. ".
            holder.rollNoView.setText(TextUtils.isEmpty(person.roll_no) || person.roll_no.equalsIgnoreCase("null") ? "Roll No. " : "Roll No. " + person.roll_no);
            holder.regNoView.setVisibility(View.VISIBLE);
            holder.regNoView.setText(TextUtils.isEmpty(person.reg_no) || person.reg_no.equalsIgnoreCase("null") ? "Reg No. " : "Reg No. " + person.reg_no);
            // The father's name is added on a second line only if it is longer than one character
            // both as given and trimmed and is not "null"; e.g. " A" has length 2 but trims to 1,
            // so it is skipped.
            if (person.father_name.length() > 1 && !person.father_name.equalsIgnoreCase("null") && person.father_name.trim().length() > 1) {
                SpannableStringBuilder builder = new SpannableStringBuilder(person.name);
                builder.append("\n");
                SpannableString fName = new SpannableString(person.father_name);
                // Size and colour spans cover only the father's name, so the first line keeps the
                // normal style.
                fName.setSpan(new RelativeSizeSpan(0.80f), 0, fName.length(), 0);//size
                fName.setSpan(new ForegroundColorSpan(Color.parseColor("#64667C")), 0, fName.length(), 0);//color
                builder.append(fName);
                holder.nameView.setText(builder);
            }
        } else {
            // Each branch sets visibility both ways because recycled holders keep whatever the
            // previous user left.
            holder.regNoView.setVisibility(View.GONE);
            holder.roleView.setVisibility(View.VISIBLE);
            holder.roleView.setText(person.role_name);
            holder.rollNoView.setText(TextUtils.isEmpty(person.mobile_no) || person.mobile_no.equalsIgnoreCase("null") ? "Mobile No. " : "Mobile No. " + person.mobile_no);
        }

        ImageUtils.loadImage(holder.getAvatarView(), person.avatar, 200);


        // Each of the six listed statuses shows a coloured label; any other status, including
        // NONE, leaves showStatus false so the row shows the mark icon and option menu instead.
        boolean showStatus = false;
        int bgColor = 0;
        AttendanceStatus ATTENDANCE_STATUS = person.attendance_status;
        if (ATTENDANCE_STATUS == AttendanceStatus.ABSENT) {
            showStatus = true;
            bgColor = ContextCompat.getColor(holder.checkView.getContext(), R.color.absent);
        } else if (ATTENDANCE_STATUS == AttendanceStatus.PRESENT) {
            showStatus = true;
            bgColor = ContextCompat.getColor(holder.checkView.getContext(), R.color.present);
        } else if (ATTENDANCE_STATUS == AttendanceStatus.LEAVE) {
            showStatus = true;
            bgColor = ContextCompat.getColor(holder.checkView.getContext(), R.color.leave);
        } else if (ATTENDANCE_STATUS == AttendanceStatus.HALF_LEAVE) {
            showStatus = true;
            bgColor = ContextCompat.getColor(holder.checkView.getContext(), R.color.half_leave);
        } else if (ATTENDANCE_STATUS == AttendanceStatus.PREPARATORY_LEAVE) {
            showStatus = true;
            bgColor = ContextCompat.getColor(holder.checkView.getContext(), R.color.preparatory_leave);
        } else if (ATTENDANCE_STATUS == AttendanceStatus.NOT_MARKED) {
            showStatus = true;
            bgColor = ContextCompat.getColor(holder.checkView.getContext(), R.color.orange);
        }

        if (showStatus) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            holder.checkView.setVisibility(View.INVISIBLE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.optionView.setVisibility(View.GONE);
            // The label text is the enum's own toString.
            holder.statusView.setText(person.attendance_status.toString());
            holder.statusView.setBackgroundColor(bgColor);
        } else {
            holder.statusView.setVisibility(View.GONE);
            holder.optionView.setVisibility(View.VISIBLE);
            holder.checkView.setVisibility(View.VISIBLE);
            // Selection 1 shows a check, 2 a delete icon, 4 a leave icon, and any other value,
            // including 3, the not-marked icon.
            if (person.selection == 1) {
                holder.checkView.setImageResource(R.drawable.check);
            } else if (person.selection == 2) {
                holder.checkView.setImageResource(android.R.drawable.ic_delete);
            } else if (person.selection == 4) {
                holder.checkView.setImageResource(R.drawable.ic_leave);
            } else {
                holder.checkView.setImageResource(R.drawable.ic_not_marked);
            }
        }

        // A new listener per bind captures the user and position now shown in this holder.
        holder.optionView.setOnClickListener(new LeaveMenuListener(this, person, position));


        // Only users with status NONE can be re-marked by a tap; a user with a leave status and a
        // leave code shows that leave's name instead, and all other taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (person.attendance_status == AttendanceStatus.NONE) {
                    // Cycling the mark clears any leave chosen from the popup.
                    person.leave_type = -1;
                    // Cycles 1 to 2 to 3 to 1; any other value goes to 1, e.g. a selection of 4
                    // after a leave pick becomes 1.
                    if (person.selection == 1) {
                        person.selection = 2;
                    } else if (person.selection == 2) {
                        person.selection = 3;
                    } else {
                        person.selection = 1;
                    }
                    // Redraws only this row so the new icon appears.
                    notifyItemChanged(position);
                    // Fixed mode has no presenter to update.
                    if (!fixedList) {
                        presenter.setNoRecordVisibility(presenter.hasUnmarkedUsers() ? View.VISIBLE : View.GONE);
                    }
                } else if (person.leave_type > -1 && (person.attendance_status == AttendanceStatus.LEAVE ||
                        person.attendance_status == AttendanceStatus.PREPARATORY_LEAVE ||
                        person.attendance_status == AttendanceStatus.HALF_LEAVE
                )) {

                    ToastUtils.showToast(v.getContext(), getLeaveTypeName(person.leave_type));
                }
            }
        });

        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection 4 means a leave was picked from the popup, so tapping the icon shows
                // that leave's name; any other value falls through to the row tap and its status
                // check.
                if (person.selection == 4) {
                    ToastUtils.showToast(v.getContext(), getLeaveTypeName(person.leave_type));
                } else {
                    holder.itemView.performClick();
                }
            }
        });

    }

    /**
     * Looks up the row's views once per inflated row so binds reuse them.
     */
    protected static class AttendanceViewHolder extends RecyclerView.ViewHolder {

        protected MyTextView nameView;
        protected MyTextView regNoView;
        protected MyTextView roleView;
        protected MyTextView rollNoView;
        /**
         * Set to the same root view that the base class keeps in its own itemView.
         */
        protected View itemView;
        protected ImageView checkView;
        protected ImageView optionView;
        protected MyTextView statusView;
        private ImageView avatarView;

        public AttendanceViewHolder(View view) {
            super(view);
            itemView = view;
            nameView = (MyTextView) view.findViewById(R.id.name);
            regNoView = (MyTextView) view.findViewById(R.id.tvReg);
            rollNoView = (MyTextView) view.findViewById(R.id.roll);
            roleView = (MyTextView) view.findViewById(R.id.tvRole);
            statusView = (MyTextView) view.findViewById(R.id.status);
            checkView = (ImageView) view.findViewById(R.id.check);
            optionView = (ImageView) view.findViewById(R.id.ivOption);
            avatarView = (ImageView) view.findViewById(R.id.userPic);
        }

        private ImageView getAvatarView() {
            return avatarView;
        }
    }
}
