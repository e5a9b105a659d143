/*
 * Shows the visitor list screen. VisitorPresenter fills the two visitor lists and drives the view,
 * while this fragment, acting as its view, supplies widgets, filters and adapter refreshes.
 * onViewAdded must run first, because it creates the presenter, binds the views and builds the
 * adapter before the first onRefresh. Users with role id 17 also get a filter bar (search text,
 * purpose, date range) and paging through an endless scroll listener; other roles get a single
 * loadVisitors call. A separate OTP dialog lists entries from verifyVisitors through
 * VisitorVerifyAdapter and sends verify taps back to the presenter.
 */
package visitor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.VisitorAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.fragments.visitor.AddVisitorDetail;
import com.zennolix.ho.R;
import com.zennolix.models.Visitor;

import visitors.VisitorPresenter;
import visitors.VisitorView;

import java.util.ArrayList;
import java.util.List;

import network.NetworkUtils;

import org.json.JSONObject;

import user.UserInfo;

import app.util.LineDividerDecoration;
import app.util.EndlessScrollListener;
import app.util.ImageUtils;
import app.util.ToastUtils;
import app.util.Logger;

import app.fragments.BaseRecordFragment;

/**
 * Serves as the VisitorView for VisitorPresenter and as the swipe-to-refresh listener; the
 * presenter reads and fills the visitor lists through the getters below.
 */
public class VisitorListFragment extends BaseRecordFragment implements VisitorView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Backing list for the main RecyclerView through VisitorAdapter, handed out by getVisitors.
     */
    ArrayList<Visitor> allVisitors = new ArrayList<Visitor>();
    /**
     * Backing list for the OTP dialog, handed out by getVisitorList and read live by
     * VisitorVerifyAdapter; showOtpDialog empties it each time the dialog opens.
     */
    ArrayList<Visitor> verifyVisitors = new ArrayList<Visitor>();
    private VisitorAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private LinearLayout emptyView;
    private View rootView;
    private EditText purposeEdit;
    private EditText searchEdit;
    private MyTextView searchButton;
    private ImageView calendarIcon;
    private MyTextView dateText;
    private LinearLayout filterLayout;
    private AlertDialog otpDialog;
    /**
     * Raw edit permission from the presenter; isEditAllowed treats only 1 as allowed, so the
     * default 0 means editing is off until setEditAllowed is called.
     */
    private int editFlag;
    private VisitorPresenter presenter;
    /**
     * Filled by setRequiredFields; openAddVisitor serialises it with toString, so it must be set
     * before that call or a NullPointerException follows.
     */
    private JSONObject requiredFields;
    /**
     * Empty means no date filter; otherwise it holds "yyyy-MM-dd--yyyy-MM-dd" from
     * onDateRangeSelected and is passed to every loadVisitorList call.
     */
    private String dateRange = "";
    /**
     * Kept from onCreateView so the OTP and calendar dialogs inflated later use the same inflater.
     */
    private LayoutInflater layoutInflater;

    @Override
    public ArrayList<Visitor> getVisitorList() {
        return verifyVisitors;

    }

    @Override
    public ArrayList<Visitor> getVisitors() {
        return allVisitors;
    }

    @Override
    public JSONObject getRequiredFields() {
        return requiredFields;
    }

    @Override
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    @Override
    public void setEditAllowed(int isEdit) {
        this.editFlag = isEdit;
    }

    @Override
    public void setRequiredFields(JSONObject result) {
        this.requiredFields = result;
    }

    /**
     * Starts AddVisitorDetail from the host activity with request code 6667 and the required
     * fields passed as a JSON string extra.
     */
    public void openAddVisitor() {
        HomeScreen homeScreen = getHomeScreen();
        homeScreen.
                startActivityForResult(new Intent(getHomeScreen(), AddVisitorDetail.class).
                        putExtra("requiredFields", requiredFields.toString()), 6667);
    }

    @Override
    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Any result of RESULT_OK, whatever its request code, reloads the list with the current
     * filters; other result codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        return inflater.inflate((UserInfo.getInstance(mContext).hasAccess() ? R.layout.fragment_visitor_list : R.layout.empty_layout), container, false);
    }

    /**
     * Detaches the presenter so that loads finishing after destruction no longer reach this view.
     */
    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.detach();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Dismisses an open OTP dialog before the view is torn down, so the dialog does not
        // outlive the view it was built from.
        if (otpDialog != null && otpDialog.isShowing())
            otpDialog.dismiss();

        if (presenter != null)
            presenter.detach();
        super.onDestroyView();
    }

    /**
     * Offline it stops the swipe spinner and shows a message. For role 17 this is a
     * fresh load with the current search text, purpose and date range.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtils.isConnected(mContext)) {
            // Other roles ignore the filter fields entirely and reload through loadVisitors.
            if (getHomeScreen().userInfo.getRoleId() == 17) {
                presenter.loadVisitorList(false, "" + searchEdit.getText().toString().trim(), "" + purposeEdit
                        .getText().toString().trim(), dateRange);
            } else {
                presenter.loadVisitors();
            }
        } else {
            // Stops the spinner here, because no load is started that would stop it later.
            swipeRefreshLayout.setRefreshing(false);
            ToastUtils.showMessage(rootView, R.string.internet);
        }
    }

    @Override
    public void onViewAdded(View rootView, @Nullable Bundle savedInstanceState) {
        this.rootView = rootView;
        this.presenter = new VisitorPresenter(this);

        bindViews();

        setAdapter();

        onRefresh();
    }

    /**
     * Attaches VisitorAdapter to the list; for role id 17 it also shows the filter bar, wires the
     * search and calendar taps, and adds paging.
     */
    public void setAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VisitorAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        if (getHomeScreen().userInfo.getRoleId() == 17) {
            filterLayout.setVisibility(View.VISIBLE);
            ImageUtils.setTintedBackground(searchButton, R.drawable.round_corner_rectangle, R.color.present);
            searchButton.setOnClickListener(this::onSearchClicked);
            calendarIcon.setOnClickListener(this::onCalendarClicked);

            // Each time scrolling nears the end, requests more items with the first argument true,
            // where refresh and search pass false, using the current trimmed filters; when offline
            // it only shows a message.
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (NetworkUtils.isConnected(mContext)) {
                        presenter.loadVisitorList(true, "" + searchEdit.getText().toString().trim(), "" +
                                purposeEdit.getText().toString().trim(), dateRange);
                    } else {
                        ToastUtils.showMessage(rootView, R.string.internet);
                    }
                }
            });
        }
    }

    /**
     * Runs a fresh load (first argument false) with the current trimmed search text, purpose and
     * date range, the same call onRefresh makes for role id 17.
     */
    private void onSearchClicked(View view) {
        if (NetworkUtils.isConnected(mContext)) {
            presenter.loadVisitorList(false, "" + searchEdit.getText().toString().trim(), "" +
                    purposeEdit.getText().toString().trim(), dateRange);
        } else {
            ToastUtils.showMessage(rootView, R.string.internet);
        }
    }

    private void onCalendarClicked(View view) {
        showDateRangePicker();
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    @Override
    public boolean isEditAllowed() {
        return editFlag == 1;
    }

    /**
     * Called by VisitorVerifyAdapter for an unverified row; hands the current OTP dialog, the
     * tapped view, the visitor and that adapter to the presenter.
     */
    @Override
    public void showVisitorDialog(View view, Visitor visitor, VisitorVerifyAdapter verifyAdapter) {
        presenter.verifyVisitor(otpDialog, view, visitor, verifyAdapter);
    }

    /**
     * Replaces any open OTP dialog with a new one and clears verifyVisitors first, so the new
     * VisitorVerifyAdapter starts with zero rows.
     */
    public void showOtpDialog() {
        if (otpDialog != null && otpDialog.isShowing()) {
            otpDialog.dismiss();
        }
        this.verifyVisitors.clear();
        View view = layoutInflater.inflate(R.layout.verify_otp, null, false);
        otpDialog = new AlertDialog.Builder(mContext).setView(view).create();
        MyTextView cancelButton = (MyTextView) view.findViewById(R.id.tvCancel);
        EditText otpEdit = (EditText) view.findViewById(R.id.edtOTP);
        MyTextView otpButton = (MyTextView) view.findViewById(R.id.btnSearch);
        ProgressBar searchProgress = (ProgressBar) view.findViewById(R.id.mProgressBar);
        RecyclerView searchList = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        searchList.addItemDecoration(new LineDividerDecoration(mContext));
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        searchList.setLayoutManager(layoutManager);
        VisitorVerifyAdapter verifyAdapter = new VisitorVerifyAdapter(this);
        searchList.setAdapter(verifyAdapter);

        ImageUtils.setTintedBackground(otpButton, R.drawable.round_corner_rectangle, R.color.present);

        otpButton.setOnClickListener(v -> onOtpEntered(otpButton, searchProgress, otpEdit, verifyAdapter, v));
        cancelButton.setOnClickListener(v -> onOtpCancelled(v));
        // A transparent window background lets the layout's own background show;
        // setCancelable(false) means back or outside taps do not close it, only the Cancel view
        // does.
        otpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        otpDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        otpDialog.setCancelable(false);
        otpDialog.show();
    }

    /**
     * Starts a lookup only when exactly 6 characters are entered; shorter or longer input is
     * ignored without any message.
     */
    private void onOtpEntered(MyTextView otpButton, ProgressBar searchProgress, EditText otpEdit, VisitorVerifyAdapter verifyAdapter, View v) {
        if (otpEdit.length() == 6) {
            presenter.loadOtpVisitors(otpDialog, v, searchProgress, otpEdit.getText().toString(), verifyAdapter);
        }
    }

    /**
     * Makes the cancel view unclickable before dismissing, so repeated taps do nothing.
     */
    private void onOtpCancelled(View v) {
        v.setClickable(false);
        if (otpDialog != null && otpDialog.isShowing())
            otpDialog.dismiss();
    }

    /**
     * Looks up every widget in the list layout's IDs; the filter widgets are bound for all roles
     * even though setAdapter shows them only for role id 17.
     */
    public void bindViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.updates);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefersh);
        progressBar = (ProgressBar) rootView.findViewById(R.id.downLoader);
        MyTextView noRecordText = (MyTextView) rootView.findViewById(R.id.tvNoRecord);
        noRecordText.setText(R.string.visitors_record_not_found);
        emptyView = (LinearLayout) rootView.findViewById(R.id.llEmptyView);

        filterLayout = (LinearLayout) rootView.findViewById(R.id.llFilter);
        searchButton = (MyTextView) rootView.findViewById(R.id.tvSearch);
        purposeEdit = (EditText) rootView.findViewById(R.id.edtPurpose);
        searchEdit = (EditText) rootView.findViewById(R.id.edtSearch);
        calendarIcon = (ImageView) rootView.findViewById(R.id.ivCalendar);
        dateText = (MyTextView) rootView.findViewById(R.id.tvDate);

        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Opens a calendar dialog in range-selection mode: OK applies the range, Remove Filter clears
     * it, and Cancel changes nothing.
     */
    public void showDateRangePicker() {
        View view = layoutInflater.inflate(R.layout.dialog_calendarview, null);
        MaterialCalendarView calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.select_date_range)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog1, which) -> onDateRangeSelected(calendarView, dialog1, which))
                .setNegativeButton(us.zoom.core.R.string.cancel, null)
                .setNeutralButton("Remove Filter", (dialog1, which) -> onRemoveFilter(dialog1, which))
                .create();
        // Colours the neutral button in onShow, because the dialog's buttons are reachable through
        // getButton once it is showing.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                        .setTextColor(ContextCompat.getColor(mContext, R.color.orange));
            }
        });
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        alertDialog.show();
    }

    /**
     * Takes the first and last selected days as the range ends; if no day is selected, nothing
     * changes.
     */
    private void onDateRangeSelected(MaterialCalendarView calendarView, DialogInterface dialog, int which) {
        Logger.log("getSelectedDates:" + calendarView.getSelectedDates().size());
        if (calendarView.getSelectedDates().size() > 0) {
            List<CalendarDay> list = calendarView.getSelectedDates();
            CalendarDay first = list.get(0);
            CalendarDay last = list.get(list.size() - 1);
            // Zero-pads single-digit values, so a month of 3 becomes "03" while 11 stays "11"; the
            // day fields are padded the same way.
            String frommonth = (first.getMonth() > 9 ? "" + first.getMonth()
                    : ("0" + first.getMonth())) + "";
            String fromday = (first.getDay() > 9 ? "" + first.getDay() : ("0" + first.getDay()));

            String tomonth = (last.getMonth() > 9 ? "" + last.getMonth() : ("0" + last.getMonth())) + "";
            String today = (last.getDay() > 9 ? "" + last.getDay() : ("0" + last.getDay()));

            // yyyy-MM-dd--yyyy-MM-dd
            StringBuilder sb = new StringBuilder();
            sb.append(String.valueOf(first.getYear()));
            sb.append("-");
            sb.append(frommonth);
            sb.append("-");
            sb.append(fromday);
            sb.append("--");
            sb.append(String.valueOf(last.getYear()));
            sb.append("-");
            sb.append(tomonth);
            sb.append("-");
            sb.append(today);
            String dateRange = TextUtils.concat(sb.toString()).toString();
            // Reloads only when the range differs from the current one, so confirming the same
            // range again keeps the list as it is.
            if (!this.dateRange.equalsIgnoreCase(dateRange)) {
                dateText.setVisibility(View.VISIBLE);
                this.dateRange = dateRange;
                dateText.setText(dateRange);
                onRefresh();
            }
        }
    }

    /**
     * Always hides the date label, but reloads only if a date filter was actually set.
     */
    private void onRemoveFilter(DialogInterface dialog, int which) {
        dateText.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(dateRange)) {
            dateRange = "";
            onRefresh();
        }
    }

}
