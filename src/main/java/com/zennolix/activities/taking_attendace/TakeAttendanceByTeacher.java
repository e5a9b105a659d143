/*
 * Runs a teacher's attendance screen. On creation it fetches the class list into specifications,
 * loads time slots when the attendance type is 2, builds the grid and toolbar, then asks the
 * presenter for the students of the selected class. The shared students list is what the presenter
 * works through via getStudentList, and what the grid and the counters read. Changing the class,
 * date or time slot clears that list and calls loadStudents again. Verify opens a dialog that
 * lists students with non-present ones first and shows the counts; its submit button hands the
 * term year to the presenter.
 */
package com.zennolix.activities.taking_attendace;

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
import com.zennolix.adapters.AttendanceAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.AttendanceStatus;
import com.zennolix.models.Specification;
import com.zennolix.models.StudentAttendance;
import com.zennolix.networkOperations.ApiRequest;

import network.NetworkUtils;
import schooldata.SpecificationCache;
import schooldata.TimeSlotCache;
import app.util.GridSpacingItemDecoration;
import app.util.ToastUtils;
import app.util.ViewUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TakeAttendanceByTeacher extends BaseActivity implements TakeAttendanceView {
    private MyTextView editButton;
    /**
     * Holds the current class's students; it is the same list handed out by getStudentList, so
     * clearing it here also clears what the presenter and the counters see.
     */
    private ArrayList<StudentAttendance> students = new ArrayList<>();
    /**
     * Filled once in onCreate from the class sections response; selectedIndex points into it, so
     * every get(selectedIndex) call needs at least one entry.
     */
    private ArrayList<Specification> specifications = new ArrayList<>();
    private AttendanceAdapter adapter;
    private BottomSheetDialog bottomSheetDialog;
    private TakeAttendanceByTeacherPresenter presenter;
    private ProgressBar progressBar;
    private DatePickerDialog datePickerDialog;
    private MyTextView submitButton,dateView,examView;
    private Toolbar toolbar;
    /**
     * Assigned only in onCreate and only when the attendance type is 2, so time slot calls depend
     * on that branch having run.
     */
    TimeSlotCache timeSlotManager;

    /**
     * Index of the chosen class in specifications; it starts at 0, so the first parsed class loads
     * first.
     */
    private int selectedIndex = 0;
    /**
     * Formatted as yyyy-MM-dd from the clock when the activity is built; the date picker replaces
     * it and getAttendanceDate reports it.
     */
    private String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(System.currentTimeMillis());


    /**
     * Recreates the picker each time, preselecting today rather than currentDate, and reloads
     * students only when the picked date differs from the current one.
     */
    public void showDatePicker() {
        if (datePickerDialog != null && datePickerDialog.isShowing())
            datePickerDialog.dismiss();
        final Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int currentYear = calendar.get(Calendar.YEAR);
        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Month is zero-based, so month index 2 becomes "03"; single-digit values get a
                // leading zero, so day 7 becomes "07", matching the yyyy-MM-dd form of
                // currentDate.
                String mon = (month + 1 > 9) ? (month + 1) + "" : "0" + (month + 1), d = (day > 9) ? day + "" : "0" + day;
                String date = String.valueOf(year + "-" + mon + "-" + d);
                if (!currentDate.equalsIgnoreCase(date)) {
                    currentDate = date;
                    dateView.setText("Current Date: " + currentDate);
                    // Clears the old list and refreshes the grid before the request so stale rows
                    // from the previous date are not shown while loading.
                    students.clear();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    loadStudents();
                }

            }
        }, currentYear, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // The limits are set after show() on the picker the dialog already holds; the minimum
        // reuses the same Calendar after it is moved back.
        datePickerDialog.show();

        // Allow dates from January 1st of last year up to today
        calendar.set(currentYear - 1, 0, 1);
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

    }

    @Override
    public void setPreviousEdit(int s) {
        // dateView starts hidden in setGUI, so the date picker is reachable only after this is
        // called with 1.
        if (s == 1) {
            dateView.setText("Current Date: " + currentDate);
            dateView.setVisibility(View.VISIBLE);
        }

    }

    public void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setElevation(BaseActivity.sizes.scaleInt(20));
        findViewById(R.id.rlHeader).setVisibility(View.GONE);
        findViewById(R.id.ivAvatar).setVisibility(View.GONE);
        toolbar.setTitle(R.string.students);
        editButton = (MyTextView) findViewById(R.id.tvEdit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Editing converts each saved status into a markState (present or NONE to 1, absent to 2,
        // not marked to 3, anything else to 4) and resets status to NONE. This is what the
        // counters and the sorted verify list read afterwards.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                for (StudentAttendance studentAttendance : students) {
                    AttendanceStatus status = studentAttendance.status;
                    if (status == AttendanceStatus.PRESENT || status == AttendanceStatus.NONE) {
                        studentAttendance.markState = 1;
                    } else if (status == AttendanceStatus.ABSENT) {
                        studentAttendance.markState = 2;
                    } else if (status == AttendanceStatus.NOT_MARKED) {
                        studentAttendance.markState = 3;
                    } else {
                        studentAttendance.markState = 4;
                    }
                    // With status NONE on every row, isAttendanceLocked turns true, which is the
                    // condition refreshAttendance and setAdapter use to show the submit button.
                    studentAttendance.status = AttendanceStatus.NONE;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void updateButtons(int isPreviousEdit, boolean isDisabled) {
        // The edit button shows only when isPreviousEdit is exactly 1 and isDisabled is true.
        editButton.setVisibility((isPreviousEdit == 1 && isDisabled) ? View.VISIBLE : View.GONE);
    }


    @Override
    public ArrayList<StudentAttendance> getStudentList() {
        return students;
    }

    @Override
    public boolean isAttendanceLocked() {
        for (StudentAttendance studentAttendance : students) {
            if (studentAttendance.getStatus() == AttendanceStatus.NONE)
                return true;
        }
        return false;
    }


    public void updateTitle() {
        // When is_remove_class_label is false, "5A" gets the prefix and becomes "Class 5A", while
        // "Class 5A" is left as is. When it is true, the raw class name is used.
        toolbar.setTitle(getResources().getBoolean(R.bool.is_remove_class_label) ?
                specifications.get(selectedIndex).getClassName()
                : (specifications.get(selectedIndex).getClassName().startsWith("Class") ? "" : "Class ") + specifications.get(selectedIndex).getClassName());
    }

    /**
     * Sets the title first, then requests students for the selected class's term year; with no
     * connection it only shows a toast and the list stays as it is.
     */
    public void loadStudents() {
        updateTitle();
        if (NetworkUtils.isConnected(mContext)) {
            presenter.getStudentsList(specifications.get(selectedIndex).getTermYear());
        } else {
            ToastUtils.showToast(mContext, R.string.internet);
        }

    }

    /**
     * Returns at once if the sheet is already open, so repeated taps on the filter item do not
     * stack sheets.
     */
    public void showFilterSheet() {

        if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
            return;
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.mBottomList);
        // The rows come from the adapter's default text for each Specification object.
        listView.setAdapter(new ArrayAdapter<>(mContext, R.layout.bottomsheet_list_row, specifications));
        MyTextView cancelButton = view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();
                // Picking the already selected class only closes the sheet; a different class
                // clears the list and reloads.
                if (selectedIndex != i) {
                    students.clear();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    selectedIndex = i;
                    loadStudents();
                }

            }
        });
        bottomSheetDialog = new BottomSheetDialog(mContext);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    /**
     * Submit is made unclickable while the dialog is open and made clickable again in the dismiss
     * listener, so a second verify dialog cannot open on top.
     */
    public void showVerifyDialog() {
        submitButton.setClickable(false);
        final AlertDialog.Builder al = new AlertDialog.Builder(mContext);
        getLayoutInflater();
        // Reuses the activity's own layout for the dialog body, hiding the time slot card and
        // showing its submit button.
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.activity_teacher_attandence, null);
        dialogView.findViewById(R.id.examLay).setVisibility(View.GONE);
        RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        int spacing = getResources().getDimensionPixelSize(R.dimen.size_10);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacing, true, 0));
        // A separate adapter shows the sorted copy, so the main grid's order is unchanged.
        recyclerView.setAdapter(new AttendanceAdapter(getSortedStudents(), true));
        final MyTextView submit = (MyTextView) dialogView.findViewById(R.id.submit);
        submit.setVisibility(View.VISIBLE);
        final Toolbar toolbar = (Toolbar) dialogView.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        toolbar.setTitleTextAppearance(mContext, R.style.EditText_TextSize);

        // With ten students of whom seven present, two absent and one on leave, the title reads
        // "Present-7, Absent-2, Leave-1".
        toolbar.setTitle("Present-" + countPresent() + ", Absent-" + countAbsent() + ", Leave-" + countOnLeave());
        al.setView(dialogView);
        final AlertDialog alert = al.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                submitButton.setClickable(true);
                adapter.notifyDataSetChanged();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alert != null && alert.isShowing())
                    alert.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.notifyDataSetChanged();
                // The dialog stays open when offline, so the teacher can retry without reopening
                // it.
                if (NetworkUtils.isConnected(mContext)) {
                    if (alert != null && alert.isShowing())
                        alert.dismiss();
                    presenter.submitAttandence(specifications.get(selectedIndex).getTermYear());

                } else {
                    ToastUtils.showToast(mContext, R.string.internet);
                }
            }
        });
    }

    @Override
    public String getAttendanceDate() {
        return currentDate;
    }

    @Override
    public int getAttendanceType() {
        // Type 2 is the value that turns on time slot handling in onCreate and setGUI.
        return userInfo.getAttendanceType();

    }

    @Override
    public int getTimeSlotId() {
        // Reads whichever slot selectTimeSlot last chose; onCreate sets index 0 first.
        return timeSlotManager.getCurrentTimeSlot().id;
    }

    @Override
    public TakeAttendanceByTeacher getActivity() {
        return this;
    }


    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSubmitVisibility(int visibility) {
        submitButton.setVisibility(visibility);
    }

    public int countAbsent() {
        // Counts a student as absent either by a saved ABSENT status or, after editing, by status
        // NONE with markState 2.
        int count = 0;
        for (int i = 0; i < students.size(); i++) {
            if (students.get(i).getStatus() == AttendanceStatus.ABSENT
                    || (students.get(i).status == AttendanceStatus.NONE && students.get(i).markState == 2)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Puts every student whose markState is not 1 first and present ones after, keeping the
     * original order within each group. For markStates 1, 2, 1, 4 the result is rows two, four,
     * one, three.
     */
    public ArrayList<StudentAttendance> getSortedStudents() {
        ArrayList<StudentAttendance> absentStudents = new ArrayList<>();
        ArrayList<StudentAttendance> presentStudents = new ArrayList<>();
        for (int i = 0; i < students.size(); i++) {

            if (students.get(i).markState != 1) {

                absentStudents.add((StudentAttendance) students.get(i));
            } else {
                presentStudents.add((StudentAttendance) students.get(i));
            }
        }
        absentStudents.addAll(presentStudents);
        return absentStudents;

    }

    public int countOnLeave() {
        // Leave is a saved LEAVE status, or status NONE with markState 4, the value editing gives
        // statuses other than present, none, absent or not marked.
        int count = 0;
        for (int i = 0; i < students.size(); i++) {
            if (students.get(i).getStatus() == AttendanceStatus.LEAVE
                    || (students.get(i).status == AttendanceStatus.NONE && students.get(i).markState == 4)) {
                count++;
            }

        }
        return count;
    }

    public int countPresent() {
        // Counts any student with markState 1 as present whatever their status, alongside those
        // with a saved PRESENT status.
        int count = 0;
        for (int i = 0; i < students.size(); i++) {
            if (students.get(i).getStatus() == AttendanceStatus.PRESENT
                    || students.get(i).markState == 1) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void refreshAttendance() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        setSubmitVisibility((isAttendanceLocked()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.t_attendance_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void setAdapter() {
        // Unlike refreshAttendance this does not check the adapter for null, so it relies on
        // setGUI having run first.
        adapter.notifyDataSetChanged();
        setSubmitVisibility(isAttendanceLocked() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_attandence);
        progressBar = findViewById(R.id.mLProgressBar);
        presenter = new TakeAttendanceByTeacherPresenter(this);
        progressBar.setVisibility(View.VISIBLE);
        // Loading starts with the class list; the progress bar is hidden when the callback
        // arrives, whether it succeeded or failed.
        ApiRequest.getClassSections(mContext,userInfo.getServerUrl(), 1, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object data) {

                try {
                    progressBar.setVisibility(View.GONE);
                    if (success) {
                        // The response body arrives as a String and is parsed straight into the
                        // specifications field.
                        SpecificationCache.parseSpecificationsInto((String) data, specifications);

                        // The time slot cache must be ready before setGUI, which reads the current
                        // slot for type 2. An empty slot list leaves the screen before any views
                        // are wired.
                        if (getAttendanceType()==2){
                            timeSlotManager= TimeSlotCache.getInstance(userInfo.getTimeSlotData());
                            timeSlotManager.setCurrentIndex(0);
                        if(timeSlotManager.getTimeSlots().size()<1){
                            ToastUtils.showToast(mContext, R.string.time_slot_not_found);
                            onBackPressed();
                            return;

                        }
                        }
                        // setGUI creates the adapter and submit and date views, and initToolbar
                        // wires the edit button; both must come before loadStudents, whose results
                        // update those views.
                        setGUI();
                        initToolbar();
                        // With no classes, loadStudents would fail on specifications.get(0), so
                        // the screen stays empty instead.
                        if(specifications.isEmpty())return;
                        loadStudents();
                    } else {
                        ToastUtils.showToast(mContext, R.string.class_list_not_found);
                        onBackPressed();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ToastUtils.showToast(mContext, R.string.class_list_not_found);
                    onBackPressed();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filter) {
            showFilterSheet();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The presenter is notified before the activity finishes its own teardown.
        presenter.onDestory();
        super.onDestroy();
    }

    public void selectTimeSlot(final View view) {
        // The tapped card is disabled until the dialog closes, so it cannot open twice.
        view.setClickable(false);
        AlertDialog.Builder al = new AlertDialog.Builder(this);
        al.setTitle(R.string.select_time_slot);
        final int total = timeSlotManager.getTimeSlotCount();
        final CharSequence[] sequence = new CharSequence[total];
        for (int i = 0; i < total; i++) {
            sequence[i] = timeSlotManager.getTimeSlot(i).name;
        }
        // The current slot is preselected; choosing one closes the dialog, updates the card label
        // and reloads students for that slot.
        al.setSingleChoiceItems(sequence, timeSlotManager.getCurrentIndex(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                timeSlotManager.setCurrentIndex(which);
                examView.setText(timeSlotManager.getCurrentTimeSlot().name);
                students.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                loadStudents();
            }
        });
        al.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                view.setClickable(true);
            }
        });
        // Not cancelable by back or outside taps, so the dialog closes only through a choice or
        // the cancel button, each of which runs the dismiss listener.
        al.setCancelable(false);
        al.setNegativeButton(us.zoom.core.R.string.cancel, null);
        al.create().show();
    }

    /**
     * Wires the main grid, the verify (submit) button, the hidden date label and the time slot
     * card. The card is shown only for attendance type 2.
     */
    public void setGUI() {
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        submitButton = (MyTextView) findViewById(R.id.submit);
        dateView = (MyTextView) findViewById(R.id.tvDate);
        dateView.setVisibility(View.GONE);
        submitButton.setText(R.string.verify);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVerifyDialog();
            }
        });
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        final CardView card = (CardView) findViewById(R.id.examLay);
        examView = (MyTextView) findViewById(R.id.tvExam);

        if (getAttendanceType() == 2) {
            examView.setCompoundDrawablesWithIntrinsicBounds(null, null, ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.ic_arrow_drop_down_xxhd, R.color.orange), null);
            examView.setText(timeSlotManager.getCurrentTimeSlot().name);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTimeSlot(view);
                }
            });
        } else {
            card.setVisibility(View.GONE);
        }
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        // The grid adapter is built with the activity itself, unlike the verify dialog's adapter,
        // which gets the sorted list.
        adapter = new AttendanceAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        int spacing = getResources().getDimensionPixelSize(R.dimen.size_10);
        // Two columns with size_10 spacing, the same settings the verify dialog grid uses.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacing, true, 0));
        recyclerView.setAdapter(adapter);

    }
}
