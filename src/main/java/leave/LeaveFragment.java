/*
 * Shows a leave-application form above a swipe-refreshable list of leave requests, and acts as the
 * LeaveView for a LeavePresenter. onViewAdded binds the widgets and wires the listeners. It then
 * either reattaches the leaves list it already holds or asks the presenter to load one. The apply
 * button checks the input, asks for confirmation and then calls presenter.submit, which reports
 * back through the LeaveView methods. Two indicators are used: loadingBar while the list loads and
 * progressBar while a request is submitted, chosen by the boolean passed to showProgress and
 * hideProgress.
 */
package leave;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.LeaveRequestAdapter;
import com.zennolix.customViews.MyEditText;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.LeaveRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.fragments.BaseRecordFragment;
import network.NetworkUtils;
import user.UserInfo;
import app.util.KeyboardUtils;
import app.util.LineDividerDecoration;
import app.util.ToastUtils;
import app.util.ViewUtils2;

public class LeaveFragment extends BaseRecordFragment implements LeaveView {
    private MyTextView startDateView, endDateView;
    private MyEditText reasonView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar, loadingBar;
    private LeaveRequestAdapter adapter;
    private LeavePresenter presenter;
    private SwipeRefreshLayout swipeRefresh;
    private View rootView;
    /**
     * Both date fields share this listener; the clicked view is the one the chosen date is written
     * into.
     */
    View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDatePicker((TextView) v);
        }
    };
    /**
     * This list belongs to the fragment instance, so it outlives onDestroyView. The presenter
     * clears and refills this same object, and addLeave inserts into it.
     */
    private ArrayList<LeaveRequest> leaves = new ArrayList<>();
    private RadioButton fullDayRadio;
    private RadioButton halfDayRadio;

    /**
     * Keeps exactly one of the two buttons checked by hand. A click on rbFullDay checks it and
     * unchecks half day; a click on any other view does the reverse.
     */
    View.OnClickListener leaveTypeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rbFullDay) {
                fullDayRadio.setChecked(true);
                halfDayRadio.setChecked(false);
            } else {
                fullDayRadio.setChecked(false);
                halfDayRadio.setChecked(true);
            }
        }
    };

    @Override
    public void hideProgress(boolean loading) {
        // true hides the list-loading bar and false hides the submit progress bar; showProgress
        // uses the same mapping.
        if (loading) {
            loadingBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public String getStartDate() {
        return startDateView.getText().toString();
    }

    public void setupRefresh() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A first load is already showing loadingBar, so the gesture is cancelled instead
                // of starting a second request.
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    swipeRefresh.setRefreshing(false);
                    return;
                }
                if (NetworkUtils.isConnected(mContext)) {
                    // The spinner must be on before loadLeaves runs. loadLeaves reads isRefreshing
                    // to choose between stopping the spinner or hiding loadingBar, and between
                    // notifyAdapter or setAdapter.
                    swipeRefresh.setRefreshing(true);
                    presenter.loadLeaves();
                } else {
                    swipeRefresh.setRefreshing(false);
                    ToastUtils.showMessage(rootView, R.string.internet);
                }
            }
        });
    }

    @Override
    public void showProgress(boolean loading) {
        if (loading) {
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void addLeave(LeaveRequest leaveRequest) {
        // The request just submitted goes to position 0, and the list is scrolled there so the new
        // row is visible.
        leaves.add(0, leaveRequest);
        adapter.notifyItemInserted(0);
        recyclerView.scrollToPosition(0);
    }

    @Override
    public String getEndDate() {
        return endDateView.getText().toString();
    }

    @Override
    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
    }

    @Override
    public String getReason() {
        return reasonView.getText().toString();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefresh;
    }

    @Override
    public ArrayList<LeaveRequest> getLeaves() {
        return leaves;
    }

    /**
     * Parses the same yyyy-MM-dd text the date picker writes. Parsed values carry no time of day,
     * so a start and end on the same day compare equal.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without access, an empty layout is inflated instead of the form.
        return inflater.inflate(UserInfo.getInstance(mContext).hasAccess() ? R.layout.fragment_leave : R.layout.empty_layout, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching clears the presenter's view, so request callbacks that finish after the view
        // is gone return early.
        if (presenter != null) {
            presenter.detach();
        }
    }


    @Override
    public void onViewAdded(View view, @Nullable Bundle savedInstanceState) {
        rootView = view;
        presenter = new LeavePresenter(this);
        setGUI(view);
        setupRefresh();
        // A non-empty list from an earlier view is only reattached. An empty one starts a load
        // when the device is connected; otherwise a no-internet message is shown.
        if (leaves.size() > 0) {
            setAdapter();
        } else {
            if (NetworkUtils.isConnected(mContext)) {
                presenter.loadLeaves();
            } else {
                ToastUtils.showMessage(rootView, R.string.internet);
            }
        }

    }

    public void showDatePicker(final TextView view) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The field stays unclickable while the dialog is open and is re-enabled in the dismiss
        // listener, so a second tap cannot open another picker.
        view.setClickable(false);
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view1, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, so 1 is added. Months and days below 10 get a
                // leading zero to match dateFormat: month index 2 gives 03, and day 7 gives 07.
                month = month + 1;
                String date = year + "-" + (month > 9 ? month : "0" + month) + "-" + (dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth);
                view.setText(date);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)
                , calendar.get(Calendar.DATE));

        datePickerDialog.show();
        // Days before today cannot be picked; the minimum is set to the current time less one
        // second.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                view.setClickable(true);
            }
        });
    }

    @Override
    public void setAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter is built from this fragment rather than from a list. notifyAdapter and
        // addLeave only update it after this method has run.
        adapter = new LeaveRequestAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LineDividerDecoration(mContext));
        recyclerView.setAdapter(adapter);

    }

    public void setGUI(View view) {
        startDateView = view.findViewById(R.id.startDate);
        endDateView = view.findViewById(R.id.endDate);
        reasonView = view.findViewById(R.id.mReasonView);
        recyclerView = view.findViewById(R.id.mRecyclerView);
        progressBar = view.findViewById(R.id.mProgressBar);
        loadingBar = view.findViewById(R.id.mLoadingBar);
        swipeRefresh = view.findViewById(R.id.swiperefersh);
        fullDayRadio = (RadioButton) view.findViewById(R.id.rbFullDay);
        halfDayRadio = view.findViewById(R.id.rbHalfDay);
        // The half-day option is shown only when the half_day_leave boolean resource is true.
        halfDayRadio.setVisibility(requireContext().getResources().getBoolean(R.bool.half_day_leave) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Checks run in order: both dates set, start not after end, a non-blank
                    // reason, then network. The first check that fails shows its message, and
                    // nothing is sent.
                    if (startDateView.getText().length() <=0 || endDateView.getText().length() <= 0) {
                        ToastUtils.showMessage(rootView, R.string.select_startdate_and_enddate);
                        return;
                    }
                    Date startDate = dateFormat.parse(startDateView.getText().toString());
                    Date endDate = dateFormat.parse(endDateView.getText().toString());
                    // An equal or earlier start passes: start day 05 with end day 05 of the same
                    // month is accepted, while start 06 with end 05 shows the end-date message.
                    if (startDate.equals(endDate) || startDate.before(endDate)) {

                        // The reason must contain at least one non-space character; a reason made
                        // only of spaces is rejected.
                        if (reasonView.getText().length() > 0 && reasonView.getText().toString().trim().length() > 0) {
                            if (NetworkUtils.isConnected(mContext)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle(R.string.confirm_leave);
                                builder.setIcon(ViewUtils2.tintDrawableFromColorRes(mContext, android.R.drawable.ic_dialog_alert, R.color.orange));
                                builder.setMessage(R.string.do_you_want_apply_leave);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Submission happens only after the user confirms; submit
                                        // reads the field values itself.
                                        KeyboardUtils.hideKeyboard(mContext);
                                        presenter.submit();
                                    }
                                });
                                builder.setNegativeButton("Cancel", null);
                                builder.show();
                            } else {
                                ToastUtils.showMessage(rootView, R.string.internet);
                            }
                        } else {
                            ToastUtils.showMessage(rootView, R.string.enter_your_reason);
                        }

                    } else {
                        ToastUtils.showMessage(rootView, R.string.enddate_should_be_always_greater_than_start_date);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        startDateView.setOnClickListener(dateClickListener);
        endDateView.setOnClickListener(dateClickListener);

        fullDayRadio.setOnClickListener(leaveTypeListener);
        halfDayRadio.setOnClickListener(leaveTypeListener);
    }

    @Override
    public void notifyAdapter() {
        // adapter stays null until setAdapter has run, for example while the first load is still
        // pending.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public String getLeaveType() {
       // Sent as is_full_day: "1" when full day is checked and "2" in every other case, including
       // when neither button is checked.
       return fullDayRadio.isChecked()?"1":"2";
    }


    @Override
    public void clearFields() {
        reasonView.setText("");
        endDateView.setText("");
        startDateView.setText("");
    }
}
