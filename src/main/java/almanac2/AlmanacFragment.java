/*
 * Shows a paged, filterable list of almanac entries to a user with access and lets them open one
 * in a detail screen. The presenter created in onViewAdded does the loading and reports back
 * through the AlmanacView methods (setLoading, setTotalPage, notityChangedAdapter, the loaders).
 * This fragment keeps the state those calls read and change: the loading flag, the page count, the
 * selected date range and the list the adapter shows. Pull to refresh, reaching the list end, an
 * OK return from the detail screen, a new type in FilterMenuListener and a new or removed date
 * range all lead to presenter.loadActivities with the current dateRange, but only when no load is
 * running and the device is online. setGUI must run before setPullToRefreshListener, because
 * setGUI assigns swipeRefreshLayout.
 */
package almanac2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.zennolix.activities.BaseActivity;
import com.zennolix.activities.activity_details.DetailsScreen;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.AlmanacAdapter;
import com.zennolix.common.ESchoolApp;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Almanac;
import com.zennolix.networkOperations.ApiRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.activity.ActivityListContract;
import app.activity.ActivityListPresenter;
import app.activity.AlmanacView;


import app.fragments.BaseRecordFragment;

import network.NetworkUtils;

import user.UserInfo;

import app.util.EndlessScrollListener;
import app.util.LineDividerDecoration;
import app.util.Logger;
import app.util.ToastUtils;

public class AlmanacFragment extends BaseRecordFragment implements AlmanacView {

    /**
     * Exposed through getAlmanacList and almanacListOf; FilterMenuListener empties it when the
     * chosen type changes.
     */
    private ArrayList<Almanac> almanacList = new ArrayList<>();
    private RecyclerView recyclerView;
    private AlmanacAdapter adapter;
    private ActivityListContract presenter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar bottomLoader;
    private View rootView;

    private LinearLayout emptyView;
    /**
     * True while a load runs. The presenter sets it through setLoading, and onSwipeRefresh and the
     * scroll listener read it so that no second load starts. The date filter handlers force it
     * back to false before they reload.
     */
    private boolean loading = false;
    /**
     * Page count from the last response; the scroll listener asks for more rows only when it is
     * above 1.
     */
    private int totalPage = 0;
    private LayoutInflater layoutInflater;
    /**
     * Empty means no date filter. Otherwise it holds the "from--to" text built in
     * onDateRangePicked, and it is passed to every loadActivities call.
     */
    private String dateRange = "";
    private MyTextView filterText;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept for showDateRangePicker, which inflates the calendar dialog outside this callback.
        layoutInflater = inflater;
        // Users without access get the empty layout instead of the list layout.
        return inflater.inflate(UserInfo.getInstance(mContext).hasAccess() ? R.layout.fragment_almanac_updates :
                R.layout.empty_layout, container, false);
    }

    @Override
    public void onViewAdded(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewAdded(view, savedInstanceState);
        rootView = view;
        // Type 0 is the start value, and FilterMenuListener maps "All" to 0, so the first load
        // lists every type.
        presenter = new ActivityListPresenter(this, 0);
        setPullToRefreshListener();
    }

    @Override
    public void onDestroyView() {
        // The null check covers the case where onViewAdded never ran, so there is no presenter to
        // release.
        if (presenter != null)
            presenter.onDestroy();
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.onDestroy();
        super.onDestroy();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back with OK from the detail screen opened by callActivityDetail reloads the
        // first page.
        if (requestCode == BaseActivity.ACTION_DETAIL && resultCode == Activity.RESULT_OK) {
            onSwipeRefresh();
        }
    }

    public void setPullToRefreshListener() {
        // swipeRefreshLayout is assigned in setGUI; calling this before setGUI runs throws a
        // NullPointerException.
        swipeRefreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) () -> onSwipeRefresh());
    }

    public void onSwipeRefresh() {
        // A refresh is skipped while a load runs. In that case, and when offline, the spinner is
        // turned off at once so it does not keep spinning. Passing false asks for a fresh load,
        // while the scroll listener passes true for the next page.
        if (!loading) {
            if (NetworkUtils.isConnected(mContext)) {
                swipeRefreshLayout.setRefreshing(true);
                presenter.loadActivities(false, dateRange);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                ToastUtils.showMessage(rootView, R.string.internet);
            }
        } else
            swipeRefreshLayout.setRefreshing(false);
    }

    // accessors for the popup menu listener
    static AlmanacAdapter adapterOf(AlmanacFragment fragment) {
        return fragment.adapter;
    }

    static ActivityListContract presenterOf(AlmanacFragment fragment) {
        return fragment.presenter;
    }

    static ArrayList<Almanac> almanacListOf(AlmanacFragment fragment) {
        return fragment.almanacList;
    }

    static MyTextView filterTextOf(AlmanacFragment fragment) {
        return fragment.filterText;
    }

    @Override
    public ArrayList<Almanac> getAlmanacList() {
        return almanacList;
    }

    @Override
    public HomeScreen getHomeScreen() {
        // Casts the host activity, so the fragment must be hosted by a HomeScreen.
        return (HomeScreen) getActivity();
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void setGUI(View view) {
        recyclerView = view.findViewById(R.id.updates);
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        bottomLoader = view.findViewById(R.id.downLoader);
        emptyView = view.findViewById(R.id.llEmptyView);
        filterText = view.findViewById(R.id.tvFilter);
        // Extra line spacing is for the label, which gets a second "Date range" line in
        // onDateRangePicked.
        filterText.setLineSpacing(0, 1.3f);
        ImageView ivDate = view.findViewById(R.id.ivDate);
        ImageView filterIcon = view.findViewById(R.id.ivFilter);
        filterText.setVisibility(View.VISIBLE);
        ivDate.setVisibility(View.VISIBLE);
        filterIcon.setVisibility(View.VISIBLE);

        // The zeros clear any compound drawables the layout set on the label.
        filterText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) filterIcon.getLayoutParams();
        // A subject of 0 removes the ALIGN_BOTTOM rule, so the icon is placed by its top margin
        // instead of by the bottom of another view.
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.size_8);

        RelativeLayout.LayoutParams dateParams = (RelativeLayout.LayoutParams) ivDate.getLayoutParams();
        dateParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
        // The date icon gets the same top margin so that both icons line up.
        dateParams.topMargin = layoutParams.topMargin;


        filterIcon.setOnClickListener(v -> showFilterMenu(v));
        ivDate.setOnClickListener(v -> onDateButtonClick(v));
    }

    private void showFilterMenu(View view) {
        // The button is dimmed and disabled for 200 ms so that quick repeated taps do not open
        // several menus.
        view.setClickable(false);
        view.setAlpha(0.5f);
        view.postDelayed(() -> restoreFilterButton(view), 200);
        PopupMenu popup = new PopupMenu(mContext, view);
        popup.getMenu().add("All");
        popup.getMenu().add("Event");
        // Homework and Message are offered only when hasLmRestrictions is false.
        if (!ESchoolApp.hasLmRestrictions) {
            popup.getMenu().add("Homework");
            popup.getMenu().add("Message");
        }
        popup.getMenu().add("Notice");
        popup.setOnMenuItemClickListener(new FilterMenuListener(this));
        popup.show();
    }

    private static void restoreFilterButton(View view) {
        view.setClickable(true);
        view.setAlpha(1f);
    }

    private void onDateButtonClick(View view) {
        view.setClickable(false);
        view.setAlpha(0.5f);
        // The same 200 ms guard as the filter button, here against opening several date dialogs.
        view.postDelayed(() -> restoreDateButton(view), 200);
        showDateRangePicker();
    }

    private static void restoreDateButton(View view) {
        view.setClickable(true);
        view.setAlpha(1f);
    }

    @Override
    public void setAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AlmanacAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LineDividerDecoration(mContext));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Runs only when the server reported more than one page and nothing is loading.
                // Passing true makes the presenter load the next page for the current date range.
                if (totalPage > 1 && !isLoading()) {
                    if (NetworkUtils.isConnected(mContext))
                        presenter.loadActivities(true, dateRange);
                    else
                        ToastUtils.showMessage(rootView, R.string.internet);
                }
            }
        });
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
        // Every adapter refresh also updates the home badge; the student or school chosen there stays.
        getHomeScreen().updateBadge();
    }

    @Override
    public void showBottomLoader() {
        bottomLoader.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBottomLoader() {
        bottomLoader.setVisibility(View.GONE);
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void callActivityDetail(Almanac info) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("almanac", info);
        // The result comes back to onActivityResult under ACTION_DETAIL.
        startActivityForResult(new Intent(mContext, DetailsScreen.class).putExtras(bundle), BaseActivity.ACTION_DETAIL);
        // A termId of 0 is changed to 1 after 200 ms and the list redrawn, and updateReadStatus is
        // sent with the item's schoolId. Items with any other termId skip both steps.
        if (info.getTermId() == 0) {
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    info.setTermId(1);
                    notityChangedAdapter();
                }
            }, 200);
            ApiRequest.updateReadStatus(mContext, getHomeScreen().userInfo, info.getSchoolId());
        }
    }

    private void onDateRangePicked(MaterialCalendarView mcv, DialogInterface dialog, int which) {
        Logger.log("getSelectedDates:" + mcv.getSelectedDates().size());
        // Nothing happens if no day was selected, so OK on an empty calendar keeps the current
        // filter.
        if (mcv.getSelectedDates().size() > 0) {
            List<CalendarDay> selectedDates = mcv.getSelectedDates();
            // In range mode the first and last selected days are taken as the ends; if only one
            // day is selected, both ends are that day.
            CalendarDay fromDate = selectedDates.get(0);
            CalendarDay toDate = selectedDates.get(selectedDates.size() - 1);
            String fromMonth, fromDay, fromYear;
            fromYear = fromDate.getYear() + "";
            int fMonth = fromDate.getMonth();
            int fDay = fromDate.getDay();

            // Months and days below 10 get a leading zero: month 3 becomes "03", while day 12
            // stays "12".
            if (fMonth > 9)
                fromMonth = fMonth + "";
            else
                fromMonth = "0" + fMonth;
            if (fDay > 9)
                fromDay = fDay + "";
            else
                fromDay = "0" + fDay;

            String toMonth, toDay, toYear;
            toYear = toDate.getYear() + "";
            int tMonth = toDate.getMonth();
            int tDay = toDate.getDay();

            if (tMonth > 9)
                toMonth = tMonth + "";
            else
                toMonth = "0" + tMonth;
            if (tDay > 9)
                toDay = tDay + "";
            else
                toDay = "0" + tDay;


            // Gives "YYYY-MM-DD--YYYY-MM-DD", the same text that is stored in dateRange and shown
            // in the label.
            String dateRangeDisplay = TextUtils.concat(fromYear, "-", fromMonth, "-", fromDay,
                    "--", toYear, "-", toMonth, "-", toDay).toString();
            // Picking the same range again (case ignored) leaves the list, the label and the
            // loader untouched.
            if (!dateRange.equalsIgnoreCase(dateRangeDisplay)) {
                dateRange = dateRangeDisplay;

                filterText.setText(getTypeLabel(presenter.getType()) + "\n" + "Date range: " + dateRange);

                // A running load is for the old range; the presenter cancels it when this one starts.
                loading = false;
                hideBottomLoader();
                // loading was just cleared, so this reload is not skipped by the guard in
                // onSwipeRefresh.
                onSwipeRefresh();
            }
        }
    }

    /**
     * Turns the presenter's type code into the label shown before the date range; any code not
     * listed here gives "All".
     */
    private String getTypeLabel(int type) {
        switch (type) {
            case 1:
                return "Notice";
            case 3:
                return "Homework";
            case 23:
                return "News Letter";
            case 4:
                return "Message";
        }
        return "All";
    }

    private void onDateFilterRemoved(DialogInterface dialog, int which) {
        // Runs only when a date filter is set; otherwise Remove Filter does nothing.
        if (!TextUtils.isEmpty(dateRange)) {
            dateRange = "";

            // The label drops the date line and keeps only the type.
            filterText.setText(getTypeLabel(presenter.getType()));

            // Cleared for the same reason as in onDateRangePicked, so onSwipeRefresh reloads
            // without the range.
            loading = false;
            hideBottomLoader();
            onSwipeRefresh();
        }
    }

    public void showDateRangePicker() {

        View dialogView = layoutInflater.inflate(R.layout.dialog_calendarview, null);
        MaterialCalendarView mcv = dialogView.findViewById(R.id.calendarView);
        // OK applies the selected range, Cancel only closes the dialog, and Remove Filter clears
        // dateRange. Each handler reloads only when the filter actually changes.
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.select_date_range)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, (dialog1, which) -> onDateRangePicked(mcv, dialog1, which))
                .setNegativeButton(us.zoom.core.R.string.cancel, null)
                .setNeutralButton("Remove Filter", (dialog1, which) -> onDateFilterRemoved(dialog1, which))
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The dialog's buttons exist only once it is shown, so the neutral button is
                // coloured here.
                Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                neutralButton.setTextColor(ContextCompat.getColor(mContext, R.color.orange));
            }
        });
        // Range mode lets the user select a run of consecutive days.
        mcv.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        // Selectable days run from CalendarDay.from with month 1 and day 1 of the year two years
        // before the current one, up to today.
        mcv.state().edit().setMinimumDate(CalendarDay.from(Calendar.getInstance(Locale.ENGLISH).get(Calendar.YEAR) - 2, 1, 1)).setMaximumDate(CalendarDay.today()).commit();
        dialog.show();
    }
}
