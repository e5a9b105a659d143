/*
 * Shows a pull-to-refresh list of student birthdays with an optional date-range filter picked from
 * a calendar dialog. The fragment is its own BirthdayView, so its presenter reads the shared
 * birthdayList, refresh layout and root view through it and calls notifyAdapter after refilling
 * the list. Setup in onViewAdded must run in a fixed order: presenter, widgets, adapter, then a
 * first load. The dateRange string holds the filter state; picking or clearing a range changes it
 * and reloads through onRefresh.
 */
package birthdays;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fragments.BaseRecordFragment;
import network.NetworkUtils;
import user.UserInfo;
import app.util.Logger;
import app.util.ToastUtils;
import app.util.ViewUtils2;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.BirthdayAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BirthdayFragment extends BaseRecordFragment implements BirthdayView, SwipeRefreshLayout.OnRefreshListener {
    BirthdayAdapter adapter;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    /**
     * Owned here but cleared and refilled in place by the presenter through getBirthdayList; the
     * list is redrawn by notifyAdapter after each fill.
     */
    private ArrayList<HashMap<String, String>> birthdayList = new ArrayList<HashMap<String, String>>();
    private BirthdayPresenter presenter;
    private MyTextView filterView;
    private ImageView clearButton;
    private LayoutInflater inflater;

    /**
     * Empty means no filter; otherwise it holds the picked range as yyyy-MM-dd--yyyy-MM-dd and is
     * resent on every refresh.
     */
    private String dateRange = "";

    @Override
    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public ArrayList<HashMap<String, String>> getBirthdayList() {
        return birthdayList;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // Users without access get an empty layout instead of the list layout.
        return inflater.inflate(UserInfo.getInstance(mContext).hasAccess() ? R.layout.fragment_almanac_updates : R.layout.empty_layout, container, false);
    }

    @Override
    public void onDestroy() {
        // The presenter is only created in onViewAdded, so it may still be null here; detaching
        // nulls its view so late network replies are dropped.
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaching here too stops replies from touching widgets of a destroyed view while the
        // fragment itself may live on.
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh, the first load and every filter change all come through here; when
        // offline only a message is shown and the list is left as it is.
        if (NetworkUtils.isConnected(mContext)) {
            presenter.loadBirthdays(dateRange);
        } else {
            ToastUtils.showMessage(rootView, R.string.internet);
        }
    }

    @Override
    public void onViewAdded(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rootView = view;
        // Order matters: onRefresh needs the presenter, the presenter's load needs the refresh
        // layout set in setGUI, and filling the list calls notifyAdapter, which needs the adapter
        // from setAdapter.
        presenter = new BirthdayPresenter(this);
        setGUI(view);
        setAdapter();
        onRefresh();
    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public void setAdapter() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.updates);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter receives the fragment itself rather than the list.
        adapter = new com.zennolix.adapters.BirthdayAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    public void setGUI(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefersh);


        MyTextView tvNoRecord = (MyTextView) view.findViewById(R.id.tvNoRecord);
        tvNoRecord.setText(R.string.students_birthday_rocord_not_found);
        emptyView = (LinearLayout) view.findViewById(R.id.llEmptyView);
        refreshLayout.setOnRefreshListener(this);
        filterView = view.findViewById(R.id.tvFilter);
        // The cross icon on the filter text is the no-filter look; it is removed once a range is
        // set and restored on clear.
        filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_circle, 0);

        clearButton = view.findViewById(R.id.ivClose);
        clearButton.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.cross_icon, android.R.color.white));

        filterView.setVisibility(View.VISIBLE);
        filterView.setText("");
        filterView.setHint("Filter by date (optional)");
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateRangePicker();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both controls stay unclickable for 150 ms so a quick double tap cannot clear and
                // reload twice.
                filterView.setClickable(false);
                v.setClickable(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        filterView.setClickable(true);
                        v.setClickable(true);
                    }
                }, 150);
                dateRange = "";
                filterView.setText("");
                // Old rows are dropped at once so filtered rows never stay visible while the
                // unfiltered list loads.
                birthdayList.clear();
                adapter.notifyDataSetChanged();
                clearButton.setVisibility(View.GONE);
                filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_circle, 0);
                onRefresh();
            }
        });
    }

    private void onDateRangeSelected(MaterialCalendarView materialCalendarView, DialogInterface dialogInterface, int i) {
        Logger.log("getSelectedDates:" + materialCalendarView.getSelectedDates().size());
        // OK with no day selected leaves the filter and the list unchanged.
        if (materialCalendarView.getSelectedDates().size() > 0) {
            List<CalendarDay> dates = materialCalendarView.getSelectedDates();
            // The first and last selected days become start and end; a single selected day gives
            // the same start and end.
            CalendarDay startDate = dates.get(0);
            CalendarDay endDate = dates.get(dates.size() - 1);
            int startDateMonth = startDate.getMonth();
            int startDateDay = startDate.getDay();
            // Pads to two digits: month 3 becomes "03", month 11 stays "11"; days are padded the
            // same way.
            String startDateMonthStr = startDateMonth > 9 ? startDateMonth + "" : "0" + startDateMonth;
            String startDateDayStr = startDateDay > 9 ? startDateDay + "" : "0" + startDateDay;
            int endDateMonth = endDate.getMonth();
            int endDateDay = endDate.getDay();
            String endDateMonthStr = endDateMonth > 9 ? endDateMonth + "" : "0" + endDateMonth;
            String endDateDayStr = endDateDay > 9 ? endDateDay + "" : "0" + endDateDay;
            // Range sent to the server as yyyy-MM-dd--yyyy-MM-dd
            String range = TextUtils.concat(startDate.getYear() + "", "-", startDateMonthStr, "-", startDateDayStr, "--",
                    endDate.getYear() + "", "-", endDateMonthStr, "-", endDateDayStr).toString();

            // Picking the same range again skips the reload.
            if (!dateRange.equalsIgnoreCase(range)) {
                dateRange = range;
                filterView.setText("Date range: " + dateRange);
                clearButton.setVisibility(View.VISIBLE);
                filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                onRefresh();
            }
        }
    }

    public void showDateRangePicker() {
        // A new dialog and calendar are built on each tap; the current dateRange is not
        // preselected in it.
        View view = inflater.inflate(R.layout.dialog_calendarview, null);

        final MaterialCalendarView materialCalendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);

        // OK hands the calendar to onDateRangeSelected; Cancel just closes the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.select_date_range)
                .setView(view)
                .setPositiveButton(android.R.string.ok, ((dialogInterface, i) ->
                        onDateRangeSelected(materialCalendarView, dialogInterface, i)))
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog
                        .getButton(AlertDialog.BUTTON_NEUTRAL)
                        .setTextColor(ContextCompat.getColor(mContext, R.color.orange));
            }
        });
        // Range mode makes getSelectedDates return the run of days between two picks, which
        // onDateRangeSelected reads as start and end.
        materialCalendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        // The earliest selectable day is 1 January of the year two before the current one, so with
        // a current year Y the calendar starts at Y-2.
        int year = Calendar.getInstance(Locale.ENGLISH).get(Calendar.YEAR);
        materialCalendarView.state()
                .edit()
                .setMinimumDate(CalendarDay.from(year - 2, 1, 1))
                .commit();
        dialog.show();
    }

    @Override
    public void notifyAdapter() {
        // Called by the presenter after it refills birthdayList.
        adapter.notifyDataSetChanged();
    }
}
