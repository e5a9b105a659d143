/*
 * Lists one day's school expenses, paged by a created_date cursor, with a date filter,
 * pull-to-refresh and endless scroll. Every load takes a new requestId, and a reply whose id is no
 * longer current is dropped, so switching the date discards replies still in flight. The loading
 * flag keeps refresh and load-more from overlapping, and lastSyncDate tells load-more whether
 * another page exists.
 */
package app.expense;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.YearlyAttendanceAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.networkOperations.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import app.fragments.BaseRecordFragment;
import app.util.EndlessScrollListener;
import app.util.ToastUtils;
import network.NetworkUtils;

/**
 * School expenses of one day (menu 6), paged 30 at a time by the last row's created_date, with a
 * date filter and pull-to-refresh. Rows are shown by YearlyAttendanceAdapter in the same columns
 * as the income list: head, amount, date.
 */
public class ExpenseFragment extends BaseRecordFragment implements ExpenseView {

    private RecyclerView recyclerView;
    private YearlyAttendanceAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyTextView filterText;
    private LinearLayout emptyLayout;
    private View rootView;
    /**
     * Each row uses the keys the income list uses (income_head, amount, month, color), so
     * YearlyAttendanceAdapter can show it.
     */
    private ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
    private boolean loading = false;
    /**
     * Incremented by every load and by a date change. Only the reply carrying the current value is
     * applied.
     */
    private int requestId = 0;
    /**
     * The created_date of the last row of the newest full page. An empty string means there is no
     * next page.
     */
    private String lastSyncDate = "";
    /**
     * Defaults to today, formatted as yyyy-MM-dd.
     */
    private String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(System.currentTimeMillis());

    @Override
    public ArrayList<HashMap<String, String>> getDataList() {
        return dataList;
    }

    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_school_attendance, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        setGUI(view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new YearlyAttendanceAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Load-more fires only when no load is running, a cursor exists and the device is
                // online.
                if (!loading && !lastSyncDate.isEmpty() && NetworkUtils.isConnected(mContext))
                    loadExpenses(true);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
        onSwipeRefresh();
    }

    /**
     * Ignored while a load runs. When offline, it shows a toast and shows the empty view only if
     * the list is empty.
     */
    public void onSwipeRefresh() {
        if (loading) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (!NetworkUtils.isConnected(mContext)) {
            swipeRefreshLayout.setRefreshing(false);
            ToastUtils.showMessage(rootView, R.string.internet);
            if (dataList.size() < 1)
                emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        swipeRefreshLayout.setRefreshing(true);
        loadExpenses(false);
    }

    /**
     * A refresh starts again from the first page; load-more sends the last row's created_date.
     */
    private void loadExpenses(final boolean loadMore) {
        loading = true;
        final int id = ++requestId;
        ApiRequest.getSchoolExpense(getHomeScreen(), getHomeScreen().userInfo, date, loadMore ? lastSyncDate : "",
                new ApiRequest.ApiRequestListener() {
                    @Override
                    public void result(boolean success, Object object) {
                        // A stale reply leaves loading alone, because the newer request owns the
                        // flag.
                        if (id != requestId) return;
                        // Once the view is gone, only the flag is reset and no views are touched.
                        if (getView() == null) {
                            loading = false;
                            return;
                        }
                        if (success) {
                            try {
                                JSONObject jsonObject = new JSONObject((String) object);
                                if (jsonObject.getBoolean("success")) {
                                    JSONArray data = jsonObject.getJSONObject("result").getJSONArray("expense_lists");
                                    // A refresh replaces the list, and load-more appends to it.
                                    if (!loadMore)
                                        dataList.clear();
                                    // Cleared first, then overwritten by each row, so it ends on
                                    // the last row's created_date. An empty page leaves it empty.
                                    lastSyncDate = "";
                                    Random rnd = new Random();
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject js = data.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("income_head", js.getString("expense_head"));
                                        map.put("amount", js.getString("amount"));
                                        map.put("month", js.getString("date"));
                                        // Each row gets a random opaque colour, stored as the
                                        // decimal string of the int, so colours change on every
                                        // reload.
                                        map.put("color", String.valueOf(Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))));
                                        dataList.add(map);
                                        lastSyncDate = js.getString("created_date");
                                    }
                                    // A page shorter than the limit (30) is the last one.
                                    if (data.length() < 30)
                                        lastSyncDate = "";
                                    adapter.notifyDataSetChanged();
                                } else
                                    ToastUtils.showMessage(rootView, jsonObject.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showMessage(rootView, R.string.internet_error);
                            }
                        }
                        // Runs after failures too, so the flag, the indicator and the empty view
                        // always settle.
                        loading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        emptyLayout.setVisibility(dataList.size() < 1 ? View.VISIBLE : View.GONE);
                    }
                });
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                // DatePicker months are 0-based, so m + 1 turns index 0 into "01".
                date = String.format(Locale.ENGLISH, "%04d-%02d-%02d", y, m + 1, d);
                filterText.setText(date);
                dataList.clear();
                adapter.notifyDataSetChanged();
                // Bumping requestId discards the reply for the old date. Resetting loading lets
                // the refresh below start instead of returning early.
                requestId++;
                loading = false;
                onSwipeRefresh();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Reuses the attendance layout: it hides the chart and two columns, renames the other three
     * headings and wires the date filter.
     */
    private void setGUI(View view) {
        recyclerView = view.findViewById(R.id.attendanceList);
        swipeRefreshLayout = view.findViewById(R.id.swiperefersh);
        emptyLayout = view.findViewById(R.id.llEmptyView);
        ((MyTextView) view.findViewById(R.id.tvNoRecord)).setText(R.string.expense_record_not_found);
        view.findViewById(R.id.flChart).setVisibility(View.GONE);
        view.findViewById(R.id.tvAbsent).setVisibility(View.GONE);
        view.findViewById(R.id.tvHLeave).setVisibility(View.GONE);
        ((MyTextView) view.findViewById(R.id.tvMonth)).setText(R.string.expense_head);
        ((MyTextView) view.findViewById(R.id.tvPresent)).setText(R.string.amount);
        ((MyTextView) view.findViewById(R.id.tvLeave)).setText(R.string.date);
        filterText = view.findViewById(R.id.tvFilter);
        filterText.setVisibility(View.VISIBLE);
        filterText.setText(date);
        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
    }
}
