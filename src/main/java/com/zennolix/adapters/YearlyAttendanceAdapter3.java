/*
 * Shows attendance rows in one of two modes chosen by presenter.getRole(). Role 2 lists individual
 * people with an avatar, full name, tappable phone number, time and a status letter; any other
 * role lists class and section totals for the p_count, a_count, l_count and hl_count columns. The
 * view holder constructor checks the same role once per inflated row to set column weights and
 * avatar visibility, while onBindViewHolder fills the row text from the presenter's data list.
 * Holders built under one role keep that role's layout, and every bind gives the indicator a new
 * random tint.
 */
package com.zennolix.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.text.util.LinkifyCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.principal.impli.AttendanceCountScreen;

import java.util.HashMap;
import java.util.Random;

import app.util.ImageUtils;

public class YearlyAttendanceAdapter3 extends RecyclerView.Adapter<YearlyAttendanceAdapter3.YearlyAttendanceViewHolder> {
    /**
     * Keys of the per-class summary maps read in the non-role-2 branch.
     */
    private static final String CLASS = "class_name";
    private static final String SECTION = "section_name";
    private static final String PRESENT_COUNT = "p_count";
    private static final String ABSENT_COUNT = "a_count";
    private static final String LEAVE_COUNT = "l_count";
    private static final String HOMEWORK_LEAVE_COUNT = "hl_count";

    private AttendanceCountScreen presenter;

    public YearlyAttendanceAdapter3(AttendanceCountScreen yearlyAttendance) {
        presenter = yearlyAttendance;
    }

    @Override
    public YearlyAttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View holderView = LayoutInflater.from(context).inflate(R.layout.yearly_attendance_items_row, parent,
                false);

        return new YearlyAttendanceViewHolder(holderView);
    }

    @Override
    public void onBindViewHolder(YearlyAttendanceViewHolder holder, int position) {
        // With no presenter there is no data, and getItemCount reports zero rows.
        if (presenter == null) {
            return;
        }
        HashMap<String, String> data = (HashMap<String, String>) presenter.getDataList().get(position);
        if (presenter.getRole() == 2) {
            // The full name, for example "Asha" plus "Rao" giving "Asha Rao", is also the title
            // passed to openImage when the row is tapped.
            String monthValue = data.get("first_name") + " " + data.get("last_name");
            // In this mode the hl column is hidden and the leave column is reused to show time.
            holder.hLeaveText.setVisibility(View.GONE);
            ImageUtils.loadImage(holder.avatarView, data.get("avatar"));
            holder.monthText.setText(monthValue);
            holder.presentText.setText(data.get("mobile_no"));
            // A missing, empty or "null" time is shown as blank.
            holder.leaveText.setText(!TextUtils.isEmpty(data.get("time")) && !data.get("time").equalsIgnoreCase("null") ? data.get("time") : "");
            holder.leaveText.setMaxLines(3);
            // attendance_status must be present in every role-2 map because equalsIgnoreCase is
            // called on it; "A" in any case gets the absent colour and any other value gets dark
            // gray.
            holder.absentText.setTextColor(ContextCompat.getColor(holder.absentText.getContext(), data.get("attendance_status").equalsIgnoreCase("A") ?
                    R.color.absent :
                    R.color.dark_gray));
            holder.absentText.setText(data.get("attendance_status"));
            holder.presentText.setLinkTextColor(Color.BLUE);
            // addLinks scans the text already set on the view, so it has to run after the phone
            // number is set; it turns recognised numbers into tappable links.
            LinkifyCompat.addLinks(holder.presentText, Linkify.PHONE_NUMBERS);
            // A new listener is created on every bind and captures this row's data and name, so a
            // recycled row opens the person it currently shows.
            holder.monthLayout.setOnClickListener(new View.OnClickListener() {
                // The tapped view is clickable again 150 ms after a tap.
                private static final long DEBOUNCE_DELAY = 150; // milliseconds

                @Override
                public void onClick(View v) {
                    // Disable the view immediately to prevent multiple clicks
                    v.setClickable(false);
                    v.setAlpha(0.5f); // Visually indicate that the view is disabled

                    // Re-enable the view after the delay
                    v.postDelayed(() -> restoreClickable(v), DEBOUNCE_DELAY);

                    // Open the avatar only when it is a web URL
                    if(!TextUtils.isEmpty(data.get("avatar")) && data.get("avatar").contains("http")) {
                        getPresenter().getHomeScreen().openImage(data.get("avatar"), monthValue, false);
                    }
                }

                // Undoes the dimming and click block applied in onClick.
                private static void restoreClickable(View v) {
                    v.setAlpha(1F);
                    v.setClickable(true);
                }
            });
        } else {
            // Class and section are joined with a space, so "5" and "A" show as "5 A".
            holder.monthText.setText(data.get(CLASS) + " " + data.get(SECTION));
            holder.presentText.setText(data.get(PRESENT_COUNT));
            holder.absentText.setText(data.get(ABSENT_COUNT));
            holder.leaveText.setText(data.get(LEAVE_COUNT));
            holder.hLeaveText.setText(data.get(HOMEWORK_LEAVE_COUNT));
        }
        // The tint runs in both modes on every bind, so a row gets a different colour each time it
        // is rebound, for example when it scrolls back into view.
        randomizeTint(holder);
    }

    @Override
    public int getItemCount() {
        if (getPresenter() == null) {
            return 0;
        }
        return getPresenter().getDataList().size();
    }

    private AttendanceCountScreen getPresenter() {
        return presenter;
    }

    private void randomizeTint(YearlyAttendanceViewHolder holder) {
        Random rnd = new Random();
        // Alpha is fixed at 255 (opaque), and each of red, green and blue is drawn from 0 to 255
        // by nextInt(256).
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        // The colour state list has a single entry, for the enabled state, carrying the random
        // colour.
        holder.indicatorView.setSupportBackgroundTintList(
                new ColorStateList(
                        new int[][]{new int[]{android.R.attr.state_enabled}},
                        new int[]{color}
                )
        );
    }

    /**
     * The holder is a non-static inner class so its constructor can call getPresenter() to read
     * the role.
     */
    protected class YearlyAttendanceViewHolder extends RecyclerView.ViewHolder {
        protected MyTextView monthText;
        protected MyTextView presentText;
        protected MyTextView absentText;
        protected MyTextView leaveText;
        protected MyTextView hLeaveText;
        protected MyTextView indicatorView;
        protected View rootView;
        protected LinearLayout monthLayout;
        protected ImageView avatarView;

        public YearlyAttendanceViewHolder(View view) {
            super(view);
            rootView = view;
            monthText = view.findViewById(R.id.month);
            presentText = view.findViewById(R.id.present);
            absentText = view.findViewById(R.id.absent);
            leaveText = view.findViewById(R.id.leave);
            hLeaveText = view.findViewById(R.id.hleave);
            indicatorView = view.findViewById(R.id.indicator);
            monthLayout = view.findViewById(R.id.llMonth);
            avatarView = view.findViewById(R.id.ivAvatar);
            // The casts assume these views sit directly in a LinearLayout. Non-role-2 rows set
            // only the month weight to 0.8; role 2 shows the avatar and sets the month weight to
            // 0.9, present to 1.1, and absent and leave to 1.25.
            if (getPresenter().getRole() != 2) {
                ((LinearLayout.LayoutParams) monthLayout.getLayoutParams()).weight = 0.8f;
            } else {
                avatarView.setVisibility(View.VISIBLE);
                ((LinearLayout.LayoutParams) monthLayout.getLayoutParams()).weight = 0.9f;
                ((LinearLayout.LayoutParams) presentText.getLayoutParams()).weight = 1.1f;
                ((LinearLayout.LayoutParams) absentText.getLayoutParams()).weight = 1.25f;
                ((LinearLayout.LayoutParams) leaveText.getLayoutParams()).weight = 1.25f;

            }
        }
    }
}
