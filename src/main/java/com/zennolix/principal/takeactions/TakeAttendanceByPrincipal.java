/*
 * Activity for taking student or staff attendance for one class on one date. onCreate reads the
 * type extra, where 6 (the default) means students and anything else staff. It builds
 * TakeAttendancePresenter, reads the class specifications and wires the views, then loadUsers asks
 * the presenter for the selected class's users. The users list is exposed through getUsersList,
 * and the presenter's results come back through the TakeAttendanceView callbacks. Each user has a
 * recorded attendance_status and a pending selection code used while the status is NONE; the count
 * methods combine both. The verify button opens a summary dialog whose submit hands off to the
 * presenter, and that marks hasChanges so going back returns RESULT_OK.
 */
package com.zennolix.principal.takeactions;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zennolix.activities.BaseActivity;
import com.zennolix.adapters.AttendanceAdapter2;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.AttendanceStatus;
import com.zennolix.models.Specification;
import com.zennolix.models.User;
import com.zennolix.principal.impli.TakeAttendancePresenter;
import com.zennolix.principal.impli.TakeAttendanceView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import schooldata.SpecificationCache;
import network.NetworkUtils;
import app.util.GridSpacingItemDecoration;
import app.util.ToastUtils;

public class TakeAttendanceByPrincipal extends BaseActivity implements TakeAttendanceView {

    private RecyclerView recyclerView;
    private AttendanceAdapter2 attendanceAdapter;
    private ProgressBar progressBar;
    private MyTextView dateLabel, submitButton, editLabel;
    private TakeAttendancePresenter presenter;
    private DatePickerDialog datePickerDialog;
    private ArrayList<Specification> specifications;
    /**
     * Shared with callers through getUsersList and with the dialog through getSortedUsers. It is
     * cleared whenever the class or the date changes.
     */
    private ArrayList<User> users = new ArrayList<>();
    /**
     * selectedClassIndex indexes specifications with no bounds check, so it relies on the list
     * being non-empty. attendanceType 6 selects student attendance.
     */
    private int selectedClassIndex = 0, attendanceType = 0;
    private boolean hasChanges = false;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Today's date in yyyy-MM-dd, the same shape onDateSet builds, so the equality check there
     * compares like with like.
     */
    private String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(System.currentTimeMillis());
    private Toolbar toolbar;

    public int countAbsent() {

        int count = 0;

        for (int i = 0; i < users.size(); i++) {
            // Counts recorded absences plus users still at NONE whose pending selection is 2.
            if (users.get(i).attendance_status == AttendanceStatus.ABSENT || (users.get(i).attendance_status == AttendanceStatus.NONE && users.get(i).selection == 2)) {
                count++;
            }
        }

        return count;
    }

    public int countLeave() {

        int count = 0;

        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).attendance_status == AttendanceStatus.LEAVE || (users.get(i).attendance_status == AttendanceStatus.NONE && users.get(i).selection == 4)) {
                count++;
            }
        }

        return count;
    }

    public int countPresent() {

        int count = 0;

        for (int i = 0; i < users.size(); i++) {
            // Unlike the other counters, selection 1 counts here whatever the recorded status is.
            if (users.get(i).attendance_status == AttendanceStatus.PRESENT || users.get(i).selection == 1) {
                count++;
            }
        }

        return count;
    }

    @Override
    public boolean hasUnmarkedUsers() {
        // Returns on the first NONE. An empty list gives false, which hides the submit button
        // through setAdapter and refreshAdapter.
        for (User user : users) {
            if (user.attendance_status == AttendanceStatus.NONE) {
                return true;
            }
        }
        return false;
    }

    public int countNotMarked() {

        int count = 0;

        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).attendance_status == AttendanceStatus.NOT_MARKED || (users.get(i).attendance_status == AttendanceStatus.NONE && users.get(i).selection == 3)) {
                count++;
            }
        }

        return count;
    }

    private void onVerifyClick(View view) {

        showAttendanceDialog();

    }

    private void onDateClick(View view) {
        showDatePicker();
    }

    public void showDatePicker() {

        // Dismisses a picker left open before building a new one, so at most one is showing.
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            datePickerDialog.dismiss();
        }

        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);

        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                // DatePicker months are zero-based, so index 2 becomes 3 and is padded to "03". A
                // day of 5 becomes "05", which matches the yyyy-MM-dd shape.
                month++;

                String formatted = "" + year + "-" + (month > 9 ? month + "" : ("0" + month)) + "-" + (dayOfMonth > 9 ? (dayOfMonth + "") : ("0" + dayOfMonth));

                // Picking the same date does nothing. A new date empties the list and refreshes
                // the adapter before loadUsers, so old rows are gone while the request runs.
                if (!currentDate.equalsIgnoreCase(formatted)) {

                    currentDate = formatted;
                    dateLabel.setText("Current Date: " + currentDate);
                    users.clear();

                    if (attendanceAdapter != null) {
                        attendanceAdapter.notifyDataSetChanged();
                    }

                    loadUsers();
                }
            }
        }, year, calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        datePickerDialog.show();
        // Allow dates from January 1st of last year up to today
        calendar.set(year - 1, 0, 1);
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    }

    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setElevation(sizes.scaleInt(20));

        findViewById(R.id.rlHeader).setVisibility(View.GONE);
        findViewById(R.id.ivAvatar).setVisibility(View.GONE);
        // Initial title. For student attendance, updateToolbarTitle replaces it with the class
        // name on each loadUsers.
        toolbar.setTitle(attendanceType == 6 ? R.string.take_student_attendance : R.string.take_staff_attendance);

        editLabel = findViewById(R.id.tvEdit);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        editLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);

                // Edit turns every recorded status back into a pending selection: PRESENT and NONE
                // become 1, ABSENT 2, NOT_MARKED 3 and anything else 4. The status then becomes
                // NONE, so the counters and hasUnmarkedUsers read the selection instead.
                for (User user : users) {
                    user.selection = user.attendance_status == AttendanceStatus.PRESENT || user.attendance_status == AttendanceStatus.NONE ? 1 :
                            (user.attendance_status == AttendanceStatus.ABSENT ? 2 : (user.attendance_status == AttendanceStatus.NOT_MARKED ?
                                    3 : 4));
                    user.attendance_status = AttendanceStatus.NONE;
                }
                attendanceAdapter.notifyDataSetChanged();
            }
        });
    }

    public void updateToolbarTitle() {

        if (attendanceType != 6) {
            return;
        }

        // When is_remove_class_label is true the raw class name is shown. Otherwise "Class " is
        // added unless the name already starts with it, so "5" shows as "Class 5".
        toolbar.setTitle(getResources().getBoolean(R.bool.is_remove_class_label) ? specifications.get(selectedClassIndex).getClassName() :
                ((specifications.get(selectedClassIndex).getClassName().startsWith("Class") ? "" : "Class ") + specifications.get(selectedClassIndex).getClassName()));
    }

    public void showClassFilter() {

        // Returns instead of stacking a second sheet while one is visible.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            return;
        }
        View layout = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        ListView mBottomList = layout.findViewById(R.id.mBottomList);
        // ArrayAdapter shows each Specification in a row using its toString text.
        mBottomList.setAdapter(new ArrayAdapter(mContext, R.layout.bottomsheet_list_row, specifications));

        MyTextView mCancel = layout.findViewById(R.id.cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        });
        mBottomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }

                // Choosing the class already selected only closes the sheet. A different class
                // clears the list first, then reloads for the new index.
                if (selectedClassIndex != i) {
                    users.clear();

                    if (attendanceAdapter != null) {
                        attendanceAdapter.notifyDataSetChanged();
                    }
                    selectedClassIndex = i;
                    loadUsers();

                }
            }

        });
        bottomSheetDialog = new BottomSheetDialog(mContext);
        bottomSheetDialog.setContentView(layout);
        bottomSheetDialog.show();
    }

    public void showAttendanceDialog() {

        // Stops the dialog being opened twice while it is up. The dismiss listener makes the
        // button clickable again.
        submitButton.setClickable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.activity_teacher_attandence, null);
        dialogView.findViewById(R.id.examLay).setVisibility(View.GONE);
        RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        int spacing = getResources().getDimensionPixelSize(R.dimen.size_10);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacing, true, 0));
        // The dialog gets a new list from getSortedUsers that holds the same User objects as
        // users.
        recyclerView.setAdapter(new AttendanceAdapter2(getSortedUsers(), true));

        MyTextView submit = dialogView.findViewById(R.id.submit);
        submit.setVisibility(View.VISIBLE);

        Toolbar toolbar = dialogView.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitleTextAppearance(mContext, R.style.EditText_TextSize);

        // The counts are taken once, when the dialog opens. For example, three users with
        // selection 1 and one with status ABSENT give Present-3, Absent-1, Leave-0, NM-0.
        toolbar.setTitle("Present-" + countPresent() + ", Absent-" + countAbsent() + ", Leave-" + countLeave() + ", NM-" + countNotMarked());
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                submitButton.setClickable(true);
                attendanceAdapter.notifyDataSetChanged();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attendanceAdapter.notifyDataSetChanged();

                // Without a connection a toast is shown and the dialog stays open, so submit can
                // be tried again.
                if (!NetworkUtils.isConnected(mContext)) {
                    ToastUtils.showToast(mContext, R.string.internet);
                    return;
                }

                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // Set before the presenter call, so onBackPressed reports RESULT_OK even if the
                // submission later fails.
                hasChanges = true;

                if (attendanceType == 6) {
                    presenter.submitStudentAttandence();
                } else {
                    presenter.submitStaffAttandence();
                }
            }
        });
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {

        // RESULT_OK is set only after a submit was started. Otherwise the caller gets the default
        // canceled result.
        if (hasChanges) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_attandence);
        // Missing extra means 6, student attendance.
        attendanceType = getIntent().getIntExtra("type", 6);
        presenter = new TakeAttendancePresenter(this);
        specifications = SpecificationCache.getInstanceWithMode(userInfo.getClassSectionsJson(), true).getSpecifications();
        // setGUI creates the adapter and setupToolbar finds editLabel. Both must run before
        // loadUsers, since the view callbacks read these fields.
        setGUI();
        setupToolbar();

        // With no classes there is nothing to index, so no load happens and the grid stays empty.
        if (specifications.isEmpty()) {
            return;
        }
        loadUsers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The class filter menu exists only for student attendance.
        if (attendanceType == 6) {
            getMenuInflater().inflate(R.menu.t_attendance_filter, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        presenter.onDestory();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filter) {
            showClassFilter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        // Toggles the submit (verify) button rather than a separate empty-state view.
        submitButton.setVisibility(visibility);
    }

    @Override
    public void setAdapter() {
        attendanceAdapter.notifyDataSetChanged();
        // The submit button is visible only while at least one user is still at NONE.
        setNoRecordVisibility(hasUnmarkedUsers() ? View.VISIBLE : View.GONE);
    }

    @Override
    public TakeAttendanceByPrincipal getActivity() {
        return this;
    }

    public void setGUI() {
        recyclerView = findViewById(R.id.recyclerview);
        progressBar = findViewById(R.id.mLProgressBar);

        dateLabel = findViewById(R.id.tvDate);
        dateLabel.setVisibility(View.GONE);
        submitButton = findViewById(R.id.submit);
        submitButton.setText(R.string.verify);
        submitButton.setOnClickListener(view -> onVerifyClick(view));
        dateLabel.setOnClickListener(view -> onDateClick(view));

        ((CardView) findViewById(R.id.examLay)).setVisibility(View.GONE);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        attendanceAdapter = new AttendanceAdapter2(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        int spacing = getResources().getDimensionPixelSize(R.dimen.size_10);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacing, true, 0));
        recyclerView.setAdapter(attendanceAdapter);
    }

    @Override
    public void setDateLabelVisibility(int type) {
        // Only type 1 reveals the date label. Other values leave its visibility as it is, which is
        // GONE from setGUI at first.
        if (type == 1) {
            dateLabel.setText("Current Date: " + currentDate);
            dateLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshAdapter() {
        if (attendanceAdapter != null) {
            attendanceAdapter.notifyDataSetChanged();
        }
        setNoRecordVisibility(hasUnmarkedUsers() ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getCurrentDate() {
        return currentDate;
    }

    public void loadUsers() {
        updateToolbarTitle();

        if (!NetworkUtils.isConnected(mContext)) {
            ToastUtils.showToast(mContext, R.string.internet);
            return;
        }
        // Sends the chosen specification's class id and the attendance type. The results come back
        // through the view callbacks.
        presenter.getUsersList(specifications.get(selectedClassIndex).classId, attendanceType);
    }

    @Override
    public void setEditVisibility(int type, boolean hasRecordedStatus) {

        // Shown only for type 1 with a status already recorded. Any other combination hides it.
        editLabel.setVisibility(type == 1 && hasRecordedStatus ? View.VISIBLE : View.GONE);
    }

    @Override
    public ArrayList<User> getUsersList() {
        return users;
    }

    // Users not selected as present come first
    public ArrayList<User> getSortedUsers() {
        // Order within each group is kept: non-present selections stay in their order from users,
        // followed by selection 1 users in theirs.
        ArrayList<User> firstList = new ArrayList<>();
        ArrayList<User> secondList = new ArrayList<>();

        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).selection != 1) {
                firstList.add(users.get(i));
            } else {
                secondList.add(users.get(i));
            }
        }
        firstList.addAll(secondList);
        return firstList;
    }

}
