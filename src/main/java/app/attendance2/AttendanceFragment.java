/*
 * Shows a user's attendance summary as a swipeable pager with two pages, monthly then yearly, plus
 * page bullets, an empty view and pull-to-refresh. AttendanceView is created with this fragment
 * and does the loading. The overridden getters hand it the root view, records list, summary and
 * refresh layout. It redraws the screen through setupPager, notifyPagerChanged,
 * setNoRecordVisibility and the progress methods. For role id 2 a time-slot picker changes the
 * current slot in TimeSlotCache and reloads; for role id 4 the floating button opens
 * TakeAttendanceByTeacher. updateFabs sets the home screen's floating buttons from permission
 * flags.
 */
package app.attendance2;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.activities.taking_attendace.TakeAttendanceByTeacher;
import com.zennolix.common.ESchoolApp;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.AttendanceSummary;

import java.util.ArrayList;

import schooldata.TimeSlotCache;

import app.attendance.AttendanceLocationListener;
import app.attendance.AttendanceView;
import app.fragments.BaseRecordFragment;
import network.NetworkUtils;
import user.UserInfo;
import app.util.PageChangeListener;
import app.util.ToastUtils;
import app.util.ViewUtils2;

public class AttendanceFragment extends BaseRecordFragment implements AttendanceLocationListener {
    /**
     * Assigned only for role id 2 in onViewAdded; holds the time slots and which one is current.
     */
    private TimeSlotCache timeSlots;

    private View rootView;
    private LayoutInflater layoutInflater;
    private LinearLayout emptyView, bulletsLayout;
    private ProgressBar progressBar;

    /**
     * Final, so every caller of getRecords and getSummary works on these same objects, which
     * outlive the view and let onViewAdded rebuild the pager without reloading.
     */
    private final ArrayList<AttendanceSummary> records = new ArrayList<>();
    private final AttendanceSummary summary = new AttendanceSummary();

    private SwipeRefreshLayout refreshLayout;
    private ImageView bullet1, bullet2;
    private ViewPager pager;
    private MyTextView timeSlotText;

    /**
     * Created anew each time the picker opens; the isShowing checks skip dismissing a sheet that
     * is closed or was never created.
     */
    private BottomSheetDialog listDialog;

    private AttendancePagerAdapter pagerAdapter;

    private AttendanceView attendancePresenter;

    private void updateTimeSlotText() {
        timeSlotText.setText(timeSlots.getCurrentTimeSlot().name);
    }

    /**
     * Runs when a sheet row is tapped: pos indexes the same list the sheet shows and becomes the
     * current slot. The reload goes through onSwipeRefresh, which skips it while the progress bar
     * is visible.
     */
    private void onTimeSlotSelected(AdapterView parent, View v, int pos, long id) {
        if (listDialog != null && listDialog.isShowing()) {
            listDialog.dismiss();
        }
        timeSlots.setCurrentIndex(pos);
        updateTimeSlotText();
        onSwipeRefresh();
    }

    /**
     * Target of fbFab1 in updateFabs; closes the home FAB menu before starting the take-attendance
     * screen.
     */
    private void openTakeAttendance(View view) {
        getHomeActivity().closeFab();
        startActivity(new Intent(mContext, TakeAttendanceByTeacher.class));
    }

    /**
     * Reloads whatever the request and result codes are.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        onSwipeRefresh();
    }

    /**
     * Reads the slot currently selected in TimeSlotCache, which the time-slot sheet changes.
     */
    @Override
    public int getTimeSlotId() {
        return timeSlots.getCurrentTimeSlot().id;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        // Users without access get the empty layout instead of the attendance screen.
        return inflater.inflate(UserInfo.getInstance(mContext).hasAccess() ? R.layout.fragment_attendanc : R.layout.empty_layout, container, false);
    }

    /**
     * The null check covers a fragment whose view setup never created the presenter.
     */
    @Override
    public void onDestroy() {
        if (attendancePresenter != null) {
            attendancePresenter.release();
        }
        super.onDestroy();
    }

    /**
     * Finds the widgets, sets up role-specific controls, then either starts a load or reuses data
     * already held. Role id 4 gets the floating take-attendance button. Role id 2 gets the
     * time-slot bar, which only becomes clickable when at least one slot exists. The pager
     * listener keeps the bullets in step with the shown page.
     */
    @Override
    public void onViewAdded(View view, @Nullable Bundle savedInstanceState) {
        this.rootView = view;

        attendancePresenter = new AttendanceView(this);

        refreshLayout = view.findViewById(R.id.swiperefersh);
        ((MyTextView) view.findViewById(R.id.tvNoRecord)).setText(R.string.attendence_record_not_found);
        this.timeSlotText = view.findViewById(R.id.tvTimeSlot);

        emptyView = view.findViewById(R.id.llEmptyView);
        pager = view.findViewById(R.id.pager);
        progressBar = view.findViewById(R.id.progress);
        bulletsLayout = view.findViewById(R.id.bulletsLay);
        bullet1 = view.findViewById(R.id.bullet1);
        bullet2 = view.findViewById(R.id.bullet2);

        UserInfo userInfo = getHomeActivity().userInfo;

        if (userInfo.getRoleId() == 4) {
            setupFab();
        } else if (userInfo.getRoleId() == 2) {
            timeSlots = TimeSlotCache.getInstance(userInfo.getTimeSlotData());
            View flTimeSlots = view.findViewById(R.id.flTimeSlots);
            flTimeSlots.setVisibility(View.VISIBLE);

            if (timeSlots.getTimeSlotCount() == 0) {
                timeSlotText.setText("No class periods");
            } else {
                updateTimeSlotText();
                flTimeSlots.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AttendanceFragment.this.showTimeSlotDialog();
                    }
                });
            }
        }

        pager.addOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateBullets(position);
            }
        });


        // Reuses held data only when both the records list and the summary's records are
        // non-empty. Otherwise it loads, or, with no connection, shows the empty view and an
        // internet message.
        if (records.isEmpty() || summary.getRecords().isEmpty()) {
            if (NetworkUtils.isConnected(mContext)) {
                attendancePresenter.load();
            } else {
                setNoRecordVisibility(View.VISIBLE);
                ToastUtils.showMessage(rootView, R.string.internet);
            }
        } else {
            setNoRecordVisibility(View.GONE);
            setupPager();
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    /**
     * Shared by pull-to-refresh, time-slot changes and returned results. While the progress bar is
     * visible the spinner is stopped and no second load starts.
     */
    public void onSwipeRefresh() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            refreshLayout.setRefreshing(false);
            return;
        }

        if (NetworkUtils.isConnected(mContext)) {
            refreshLayout.setRefreshing(true);
            attendancePresenter.load();
        } else {
            refreshLayout.setRefreshing(false);
            ToastUtils.showMessage(rootView, R.string.internet);
        }
    }

    @Override
    public void onDestroyView() {
        if (attendancePresenter != null) {
            attendancePresenter.release();
        }
        super.onDestroyView();
    }

    /**
     * Used for role id 4: hides fbFab2 and points fbFab1 at the take-attendance screen, the same
     * action as openTakeAttendance.
     */
    public void setupFab() {
        getHomeActivity().findViewById(R.id.fbFab2).setVisibility(View.GONE);
        getHomeActivity().findViewById(R.id.fbFab1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHomeActivity().closeFab();
                startActivity(new Intent(mContext, TakeAttendanceByTeacher.class));
            }
        });
    }

    /**
     * A flag equal to 1 enables its button; any other value hides it. Example: edit 0 and take 1
     * show the home FAB with only fbFab1 visible. While ESchoolApp.hasLmRestrictions is set, the
     * buttons are left as they are.
     */
    @Override
    public void updateFabs(int editAttendance, int takeAttendance, int approveAttendance) {
        if (ESchoolApp.hasLmRestrictions) {
            return;
        }

        if (editAttendance == 1 || takeAttendance == 1) {
            getHomeScreen().setFabVisibility(View.VISIBLE);
        } else {
            getHomeScreen().setFabVisibility(View.GONE);
        }

        getHomeActivity().findViewById(R.id.fbFab3).setVisibility(editAttendance == 1 ? View.VISIBLE : View.GONE);
        getHomeActivity().findViewById(R.id.fbFab2).setVisibility(View.GONE);
        getHomeActivity().findViewById(R.id.fbFab1).setVisibility(takeAttendance == 1 ? View.VISIBLE : View.GONE);
        getHomeActivity().findViewById(R.id.fbFab1).setOnClickListener(this::openTakeAttendance);
    }

    @Override
    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
    }

    /**
     * Two fixed pages: position 0 builds a MonthlyAttendanceFragment and any other position a
     * YearlyAttendanceFragment, each a new instance marked to be retained across configuration
     * changes.
     */
    private class AttendancePagerAdapter extends FragmentStatePagerAdapter {
        public AttendancePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return 2;
        }

        // Forces the pages to be recreated on every notifyDataSetChanged()
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0)
                fragment = new MonthlyAttendanceFragment();
            else
                fragment = new YearlyAttendanceFragment();
            fragment.setRetainInstance(true);
            return fragment;
        }
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public AttendanceSummary getSummary() {
        return summary;
    }

    @Override
    public ArrayList<AttendanceSummary> getRecords() {
        return records;
    }

    /**
     * Does nothing until both the records list and the summary hold data. Each call attaches a
     * fresh adapter and highlights the first bullet. 100 ms later it notifies the adapter, and
     * since getItemPosition returns POSITION_NONE, that notification discards both pages and
     * builds new ones.
     */
    @Override
    public void setupPager() {
        if (records.isEmpty() || summary.getRecords().isEmpty()) {
            return;
        }

        bulletsLayout.setVisibility(View.VISIBLE);
        pagerAdapter = new AttendancePagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);

        updateBullets(0);

        pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                pagerAdapter.notifyDataSetChanged();
            }
        }, 100);
    }

    /**
     * Builds the pager while pagerAdapter is still null; after that it only rebuilds the pages of
     * the existing adapter.
     */
    @Override
    public void notifyPagerChanged() {
        if (pagerAdapter == null) {
            setupPager();
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The pager and empty view swap. VISIBLE shows the empty view and hides the pager; GONE or
     * INVISIBLE makes the pager visible and gives the empty view that value.
     */
    @Override
    public void setNoRecordVisibility(int visibility) {
        pager.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(visibility);
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Ignores the call while the sheet is open, so repeated taps on the bar open one sheet. The
     * rows come from the cache's slot list through ArrayAdapter, which shows each element's
     * toString.
     */
    public void showTimeSlotDialog() {
        if (listDialog != null && listDialog.isShowing()) {
            return;
        }

        View dialogView = layoutInflater.inflate(R.layout.bottomsheet_listview_layout, null);
        ListView listView = dialogView.findViewById(R.id.mBottomList);
        listView.setAdapter(new ArrayAdapter<>(mContext, R.layout.bottomsheet_list_row, timeSlots.getTimeSlots()));

        ((MyTextView) dialogView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listDialog != null && listDialog.isShowing()) {
                    listDialog.dismiss();
                }
            }
        });

        listView.setOnItemClickListener((parent, v, pos, id) -> onTimeSlotSelected(parent, v, pos, id));
        listDialog = new BottomSheetDialog(mContext);
        listDialog.setContentView(dialogView);
        listDialog.show();
    }

    /**
     * Paints both bullets inactive, then colors the one for position orange: 0 picks bullet1, 1
     * picks bullet2, and any other position leaves both inactive.
     */
    public void updateBullets(int position) {
        Drawable drawable = ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.circle, R.color.indicate_bullet_inactive_clr);
        bullet1.setImageDrawable(drawable);
        bullet2.setImageDrawable(drawable);

        drawable = ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.circle, R.color.orange);
        ImageView bullet;
        switch (position) {
            case 0:
                bullet = bullet1;
                break;
            case 1:
                bullet = bullet2;
                break;
            default:
                return;
        }
        bullet.setImageDrawable(drawable);
    }
}
