/*
 * Shows the principal's attendance screen as tabs whose set depends on flags fetched from the
 * server, and wires the activity's floating buttons to screens that take attendance. onViewCreated
 * starts the flag request; only when it succeeds does onAttendanceFlagLoaded fill tabTitles and
 * call setGUI, which creates pagerAdapter and attaches the button listeners. Until then
 * pagerAdapter is null, so the result and date callbacks check for it first. A date chosen in the
 * picker is stored in selectedDate, and the adapter rebuilds every page so each child fragment
 * gets it as its "date" argument.
 */
package app.attendance;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zennolix.activities.BaseActivity;
import com.zennolix.activities.taking_attendace.MyAttendance;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.networkOperations.ApiRequest;
import com.zennolix.principal.takeactions.TakeAttendanceByPrincipal;

import app.attendance2.MonthlyAttendanceFragment;
import app.fragments.BaseRecordFragment;
import user.UserInfo;
import app.util.ViewUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PrincipalAttendanceFragment extends BaseRecordFragment implements View.OnClickListener {

    private LinearLayout dateLayout;
    private MyTextView dateText;

    private ArrayList<String> tabTitles = new ArrayList<>();
    private AttendancePagerAdapter pagerAdapter;

    /**
     * Stays empty until a date is picked, so pages built before that receive an empty "date";
     * onDateSet writes it as year-MM-dd.
     */
    private String selectedDate = "";
    private DatePickerDialog datePickerDialog;

    /**
     * Set in onDestroyView and cleared in onViewCreated so that a flag response arriving after the
     * view is gone is ignored.
     */
    private boolean destroyed = false;

    /**
     * These start at 1 (button shown) and are overwritten from the flag response;
     * updateFabVisibility reads them to choose which buttons to show.
     */
    private int takeMyAttendance = 1;
    private int takeStudentAttendance = 1;
    private int takeStaffAttendance = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used by both launches in onClick; after a successful return,
        // notifyDataSetChanged rebuilds all pages because getItemPosition always answers
        // POSITION_NONE.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        getHomeActivity().closeFab();
        // fbFab3 takes the user's own attendance (selfie and location check).
        if (v.getId() == R.id.fbFab3) {
            startActivityForResult(new Intent(getHomeActivity(), MyAttendance.class), 100);
            return;
        }
        // fbFab1 sends type 6; any other button routed here, in practice fbFab2, sends type 4.
        int type = 4;
        if (v.getId() == R.id.fbFab1) {
            type = 6;
        }
        startActivityForResult(new Intent(getHomeActivity(), TakeAttendanceByPrincipal.class)
                .putExtra("type", type), 100);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only when the role id is not 100 does the menu's date action appear; for role 100,
        // setGUI shows the ivDate icon instead, so the picker is always reachable by one of the
        // two.
        if (UserInfo.getInstance(getContext()).getRoleId() != 100) {
            menu.clear();
            inflater.inflate(R.menu.p_attendance, menu);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyed = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item opens the picker; the item id is not checked.
        showDatePicker();
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same fragment instance can get a new view after onDestroyView, so the flag must be
        // reset here.
        destroyed = false;
        ProgressBar mProgressBar = view.findViewById(R.id.mProgressBar);
        mProgressBar.setVisibility(View.VISIBLE);
        // Tabs stay hidden until the flag response decides which ones exist.
        view.findViewById(R.id.tabLayout).setVisibility(View.GONE);
        ApiRequest.getAttendanceFlag((BaseActivity) requireActivity(), (success, response) -> onAttendanceFlagLoaded(mProgressBar, view, success, response));
    }

    private void onAttendanceFlagLoaded(ProgressBar mProgressBar, View view, boolean success, Object response) {
        // Comparing with getView() drops a response meant for an earlier view of this fragment.
        if (destroyed || view != getView()) return;
        mProgressBar.setVisibility(View.GONE);
        // On failure only the progress bar is hidden: no tabs, no adapter and no button listeners
        // are set up.
        if (success) {
            try {
                JSONObject rootObj = new JSONObject((String) response);
                JSONObject result = rootObj.getJSONObject("result");
                // A missing key counts as 1, meaning enabled.
                takeMyAttendance = result.optInt("take_my_attendance", 1);
                takeStudentAttendance = result.optInt("take_student_attendance", 1);
                takeStaffAttendance = result.optInt("take_staff_attendance", 1);
                // Tab order is fixed as my attendance, staff, students; getItem matches these
                // exact titles to pick the page class, so they must stay in step.
                tabTitles.clear();
                if (result.optInt("my_attendance", 1) == 1)
                    tabTitles.add("MY ATTENDANCE");
                if (result.optInt("staff_attendance", 1) == 1)
                    tabTitles.add("STAFF");
                if (result.optInt("student_attendance", 1) == 1)
                    tabTitles.add("STUDENTS");
                setGUI(view);
            } catch (JSONException e) {
                // A body without a "result" object or unparsable JSON surfaces as an unchecked
                // exception.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * DatePicker months are zero-based, hence the +1: a picked month 2 and day 5 give "03" and
     * "05", so selectedDate is year-03-05 and the label reads 05-03-year.
     */
    private void onDateSet(DatePicker d, int y, int m, int day) {
        // Before the flags load there are no pages to refresh.
        if (pagerAdapter == null) return;
        m = m + 1;
        String sm = (m > 9) ? m + "" : "0" + m;
        String sd = (day > 9) ? day + "" : "0" + day;
        selectedDate = y + "-" + sm + "-" + sd;
        dateText.setText("Current date: " + sd + "-" + sm + "-" + y);
        dateLayout.setVisibility(View.VISIBLE);
        pagerAdapter.notifyDataSetChanged();
    }

    private void setGUI(View v) {
        dateLayout = v.findViewById(R.id.llDate);
        dateLayout.setVisibility(View.VISIBLE);
        dateText = v.findViewById(R.id.tvDate);
        // The label starts at today while selectedDate stays empty, leaving the child fragments to
        // choose their own default.
        dateText.setText("Current date: " + new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(System.currentTimeMillis()));
        TabLayout tabLayout = v.findViewById(R.id.tabLayout);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setBackgroundColor(Color.WHITE);
        int color = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        tabLayout.setSelectedTabIndicatorColor(color);
        tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.indicate_bullet_inactive_clr), color);
        ViewUtils2.setViewElevation(tabLayout, getHomeActivity().getResources().getDimensionPixelSize(R.dimen.size_3));
        ViewPager viewPager = v.findViewById(R.id.mViewPager);
        // setupWithViewPager also listens for adapter changes, so tabs appear once the adapter
        // below is set.
        tabLayout.setupWithViewPager(viewPager);
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        viewPager.setAdapter(pagerAdapter = new AttendancePagerAdapter(getChildFragmentManager()));
        // The buttons live in the activity's layout; this fragment becomes their click handler.
        getActivity().findViewById(R.id.fbFab1).setOnClickListener(this);
        getActivity().findViewById(R.id.fbFab2).setOnClickListener(this);
        getActivity().findViewById(R.id.fbFab3).setOnClickListener(this);
        ImageView ivDate = v.findViewById(R.id.ivDate);
        ivDate.setImageResource(R.drawable.ic_event_black_24dp);
        if (UserInfo.getInstance(getContext()).getRoleId() != 100)
            ivDate.setVisibility(View.GONE);
        ivDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        updateFabVisibility();
    }

    private void updateFabVisibility() {
        // With all three flags off the whole button group is hidden; otherwise fbFab3, fbFab2 and
        // fbFab1 follow the my, staff and student flags.
        if (takeMyAttendance != 1 && takeStudentAttendance != 1 && takeStaffAttendance != 1) {
            getHomeActivity().setFabVisibility(View.GONE);
            return;
        }
        getHomeActivity().findViewById(R.id.fbFab3).setVisibility(takeMyAttendance == 1 ? View.VISIBLE : View.GONE);
        getHomeActivity().findViewById(R.id.fbFab2).setVisibility(takeStaffAttendance == 1 ? View.VISIBLE : View.GONE);
        getHomeActivity().findViewById(R.id.fbFab1).setVisibility(takeStudentAttendance == 1 ? View.VISIBLE : View.GONE);
        getHomeActivity().setFabVisibility(View.VISIBLE);
    }

    public void showDatePicker() {
        // Dismissing an open picker keeps repeated taps from stacking dialogs.
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            datePickerDialog.dismiss();
        }
        final Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR), month = calendar.get(Calendar.MONTH), day = calendar.get(Calendar.DAY_OF_MONTH);
        // The picker opens on today; no maximum date is set.
        datePickerDialog = new DatePickerDialog(mContext, (d, y, m, mDay) -> onDateSet(d, y, m, mDay), year, month, day);
        datePickerDialog.show();
        // Earliest selectable date is January 1st of the previous year
        calendar.set(year - 1, Calendar.JANUARY, 1);
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
    }

    /**
     * getCount and getPageTitle read tabTitles directly, so changes to that list show up on the
     * next notifyDataSetChanged.
     */
    private class AttendancePagerAdapter extends FragmentStatePagerAdapter {

        public AttendancePagerAdapter(FragmentManager fm) {
            // Only the page on screen is moved to the resumed state; neighbouring pages stay
            // started.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        // Recreate every page on notifyDataSetChanged so the selected date reaches the child fragments
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the current selectedDate; the my attendance page also gets
            // "attendance" set to true.
            Bundle bundle = new Bundle();
            bundle.putString("date", selectedDate);
            Fragment fragment;
            if (tabTitles.get(position).equalsIgnoreCase("MY ATTENDANCE")) {
                fragment = new MonthlyAttendanceFragment();
                bundle.putBoolean("attendance", true);
            } else if (tabTitles.get(position).equalsIgnoreCase("STAFF")) {
                fragment = new SchoolAttendanceFragment();
            } else {
                // Any title that is neither "MY ATTENDANCE" nor "STAFF" falls through to the
                // student page.
                fragment = new StudentAttendanceFragment();
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this onCreateOptionsMenu and onOptionsItemSelected would not be called.
        setHasOptionsMenu(true);
        // The layout must contain mProgressBar, tabLayout, mViewPager, llDate, tvDate and ivDate,
        // which the other methods look up.
        return inflater.inflate(R.layout.fragment_approvals, container, false);
    }
}
