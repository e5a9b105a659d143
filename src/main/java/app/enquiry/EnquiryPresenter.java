/*
 * Presenter for an enquiry list screen: on construction it loads the purpose, enquiry-type and
 * source-type lists, and fetchEnquiries fills the view's shared list page by page, using the last
 * row's createdDate as the cursor and pageCount and isLoading to gate further pages. The other
 * public methods drive dialogs and requests that act on one enquiry: an option sheet, a chat
 * history dialog where a follow-up can be posted with a schedule date and time, a notification
 * request and a status change. One activeDialog slot is shared by the option sheet and the chat
 * dialog. enquiryStatus is set by the chat dialog's radio group and read when a follow-up is
 * submitted. Asynchronous callbacks check for a null view so that results arriving after detach()
 * are dropped.
 */
package app.enquiry;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.zennolix.customViews.MyEditText;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.KeyValue;
import com.zennolix.networkOperations.ApiRequest;
import com.zennolix.networkOperations.NetworkRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import network.ApiCallback;
import network.NetworkUtils;

import user.UserInfo;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import schooldata.SchoolCache;

import app.util.ToastUtils;

public class EnquiryPresenter {
    /**
     * Sent unchanged with every list request, so one presenter instance only ever serves one kind
     * of enquiry list.
     */
    private final String listType;
    /**
     * Filled asynchronously by onPurposeTypeLoaded; until that response arrives these three lists
     * stay empty, so callers reading them right after construction may see nothing.
     */
    public ArrayList<String> enquiryTypes = new ArrayList<>();
    public ArrayList<String> sourceTypes = new ArrayList<>();
    public ArrayList<String> purposes = new ArrayList<>();
    private EnquiryView view;
    /**
     * True while a list request is in flight; fetchEnquiries drops pagination calls while it is
     * set, and handleEnquiryListResponse clears it.
     */
    private boolean isLoading = false;
    /**
     * Total page count reported by the last list response; a value of 0 or 1 means there is no
     * further page to request.
     */
    private int pageCount = 0;
    /**
     * Status sent with a posted follow-up: 1 keeps the enquiry open, 0 closes it; reset to 1 each
     * time a postable chat dialog is built.
     */
    private int enquiryStatus = 1;
    /**
     * Used to hide the keyboard before the date or time picker opens over the message field.
     */
    private final InputMethodManager inputMethodManager;

    /**
     * The single slot for the currently shown option sheet or chat dialog; showing the chat dialog
     * replaces whatever is here, while showOptionsDialog refuses to open while it is showing.
     */
    private Dialog activeDialog;
    /**
     * Kept so that a second request to pick a time first dismisses the picker that is still open.
     */
    private TimePickerDialog timePickerDialog;

    public EnquiryPresenter(EnquiryView view, String listType) {
        this.listType = listType;
        this.view = view;
        this.inputMethodManager = (InputMethodManager) view.getHomeScreen().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Starts the lookup-list request at once with no listener, so its only effect is filling
        // the three public lists.
        this.loadPurposeAndTypes(null);
    }

    /**
     * Drops the view reference; every network callback checks for null and returns early, so
     * responses arriving afterwards do not touch the screen.
     */
    public void detach() {
        this.view = null;
    }

    /**
     * Opens a single-selection date picker starting on today; on OK the chosen day is written to
     * tvSchedule as year-month-day with month and day padded to two digits.
     */
    public void showCalendarDialog(final MyTextView tvSchedule, final MyTextView tvTime) {
        LayoutInflater inflater = LayoutInflater.from(view.getHomeScreen());
        View dialogView = inflater.inflate(R.layout.dialog_calendarview, null);
        final MaterialCalendarView widget = dialogView.findViewById(R.id.calendarView);
        widget.setSelectedDate(CalendarDay.today());
        widget.setCurrentDate(CalendarDay.today());

        // today is the earliest selectable date
        widget.state()
                .edit()
                .setMinimumDate(CalendarDay.today())
                .commit();

        final AlertDialog dialog = new AlertDialog.Builder(view.getHomeScreen())
                .setTitle(R.string.select_date)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, (dialog1, which) -> {
                    // The current date is read again at the moment OK is pressed, not when the
                    // dialog opened, so the comparison below uses the time of confirmation.
                    Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                    cal.setTimeInMillis(System.currentTimeMillis());
                    int mYear = cal.get(Calendar.YEAR);
                    int mMonth = cal.get(Calendar.MONTH);
                    int mDay = cal.get(Calendar.DAY_OF_MONTH);
                    // dates compared as yyyyMMdd numbers
                    if (widget.getSelectedDates().size() > 0
                            && widget.getSelectedDate().getYear() * 10000 + widget.getSelectedDate().getMonth() * 100
                            + widget.getSelectedDate().getDay() >= mYear * 10000 + mMonth * 100 + mDay
                    ) {
                        // Reached only if a date is selected and it is not earlier than today by
                        // the numeric comparison; otherwise OK closes the dialog and leaves
                        // tvSchedule unchanged.
                        CalendarDay calendarDay = widget.getSelectedDate();
                        String months = calendarDay.getMonth() > 9 ? calendarDay.getMonth() + "" : "0" + calendarDay.getMonth();
                        String days = calendarDay.getDay() > 9 ? calendarDay.getDay() + "" : "0" + calendarDay.getDay();
                        // The time picker opens automatically only the first time a date is
                        // picked; once tvTime has text, changing the date keeps the time already
                        // chosen.
                        if (tvTime.length() < 1) {
                            showTimePicker(tvTime);
                        }
                        tvSchedule.setText(calendarDay.getYear() + "-" + months + "-" + days);
                    }
                })
                .setNegativeButton(us.zoom.core.R.string.cancel, null)
                .create();
        // The button tint has to be applied in the show listener because an AlertDialog's buttons
        // are created only once it is shown.
        dialog.setOnShowListener(dialogInterface -> tintNeutralButton(dialog, dialogInterface));
        // Single mode, so getSelectedDate returns the one chosen day the OK handler reads.
        widget.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        dialog.show();
    }

    private void tintNeutralButton(AlertDialog dialog, DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                .setTextColor(ContextCompat.getColor(view.getHomeScreen(), R.color.orange));
    }

    private void showTimePicker(MyTextView tvTime) {
        // Dismissing an earlier picker first means at most one picker from this presenter is on
        // screen, so two pickers cannot both write to tvTime.
        if (timePickerDialog != null && timePickerDialog.isShowing()) {
            timePickerDialog.dismiss();
        }
        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        c.setTimeInMillis(System.currentTimeMillis());
        int mMinute = c.get(Calendar.MINUTE);
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        // Opens on the current hour and minute; the final false selects 12-hour mode, which
        // matches the AM/PM text that setFormattedTime writes.
        timePickerDialog = new TimePickerDialog(
                view.getHomeScreen(),
                (timePicker, selectedHour, selectedMininute) -> setFormattedTime(tvTime, timePicker, selectedHour, selectedMininute),
                mHour, mMinute, false
        );

        timePickerDialog.show();
    }

    /**
     * Converts a 24-hour picker value into zero-padded 12-hour text: 0:05 becomes "12:05 AM",
     * 12:30 becomes "12:30 PM", 13:07 becomes "01:07 PM" and 9:00 becomes "09:00 AM".
     */
    private static void setFormattedTime(MyTextView tvTime, TimePicker timePicker, int selectedHour, int selectedMininute) {
        String AM_PM;
        int hour = selectedHour;
        if (hour == 0) {
            hour += 12;
            AM_PM = "AM";
        } else if (hour == 12) {
            AM_PM = "PM";
        } else if (hour > 12) {
            hour -= 12;
            AM_PM = "PM";
        } else {
            AM_PM = "AM";
        }
        // The two-digit padding keeps the text in the "hh:mm a" shape that createCalendarEvent
        // parses back into a date.
        String hr = (hour < 10) ? "0" + hour : hour + "";
        String min = (selectedMininute < 10) ? "0" + selectedMininute : selectedMininute + "";

        tvTime.setText(TextUtils.concat(hr, ":", min, " ", AM_PM));
    }

    /**
     * Shows the given strings in a bottom sheet and reports the tapped row to the callback;
     * because the guard checks the shared activeDialog, no sheet opens while the chat dialog or
     * another sheet is showing.
     */
    public void showOptionsDialog(final ArrayList<String> purposes, final SelectionCallback selectionCallback) {

        if (activeDialog != null && activeDialog.isShowing()) {
            return;
        }

        // The local name hides the view field, so this.view is used below whenever the presenter's
        // screen is meant.
        View view = this.view.getHomeScreen().getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        final ListView listView = view.findViewById(R.id.mBottomList);
        listView.setAdapter(new ArrayAdapter<>(this.view.getHomeScreen(), R.layout.bottomsheet_list_row, purposes));

        MyTextView cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this::dismissDialog);

        listView.setOnItemClickListener((parent, view1, position, id) -> handleItemClick(selectionCallback, purposes, parent, view1, position, id));
        activeDialog = new BottomSheetDialog(this.view.getHomeScreen(), R.style.BottomSheetTheme);
        activeDialog.setContentView(view);
        activeDialog.show();
    }

    /**
     * Click handler for the sheet's cancel text; it closes whichever dialog is in the shared slot.
     */
    private void dismissDialog(View e) {
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
    }

    /**
     * The sheet is dismissed before the callback runs, and the callback gets the row position plus
     * one as text, so the first row is reported as "1", matching the "1".."n" keys used for
     * enquiry and source types.
     */
    private void handleItemClick(SelectionCallback selectionCallback, ArrayList<String> purposes, AdapterView<?> parent, View view1, int position, long id) {
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
        // Any exception the callback throws is printed and swallowed, so a failing handler cannot
        // crash the list click.
        try {
            selectionCallback.onItemSelected(position + 1 + "", purposes.get(position));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Asks the server to send a notification about one enquiry; the icon stays dimmed and
     * unclickable from the request until onFinish, which blocks repeat taps while the request
     * runs.
     */
    public void sendNotification(final ImageView imageView, final String enquiryId, String message) {
        if (!NetworkUtils.isConnected(this.view.getHomeScreen())) {
            ToastUtils.showMessage(this.view.getRootView(), R.string.internet);
            return;
        }
        imageView.setClickable(false);
        imageView.setAlpha(0.4f);

        // The body is empty; every parameter travels in the query string built below.
        FormBody formBody = new FormBody.Builder()
                .build();

        NetworkRequest networkRequest = new NetworkRequest(view.getHomeScreen(), new ApiCallback() {
            @Override
            public void onFailure() {
                // Each callback returns early when the presenter has been detached, so no toast or
                // view update happens on a screen that is gone.
                if (EnquiryPresenter.this.view == null) {
                    return;
                }
                ToastUtils.showMessage(EnquiryPresenter.this.view.getRootView(), R.string.internet_error);
            }

            @Override
            public void onFinish() {
                if (EnquiryPresenter.this.view == null) {
                    return;
                }
                imageView.setClickable(true);
                imageView.setAlpha(1f);
            }

            @Override
            public void onSuccess(Object result) {
                if (EnquiryPresenter.this.view == null) {
                    return;
                }
                String jsonData = (String) result;
                try {

                    JSONObject response = new JSONObject(jsonData);
                    // The server's "message" is shown as it stands; a response without that key
                    // lands in the catch and only prints the error.
                    ToastUtils.showMessage(EnquiryPresenter.this.view.getRootView(), response.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        String encodedMessage;
        try {
            // The message is URL-encoded because it is placed in the query string; String.valueOf
            // turns a null message into the text "null" rather than throwing.
            encodedMessage = URLEncoder.encode(String.valueOf(message), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedMessage = message;
        }

        UserInfo userInfo = view.getHomeScreen().userInfo;
        String endUrl = "enquiry/sendNotification?user_id=" + userInfo.getUserId() + "&enquiry_id=" + enquiryId
                + "&message=" + encodedMessage + "&session_id=" + userInfo.getSessionId();

        // Users with role 100 send the code of the school currently selected in SchoolCache; every
        // other role sends its own school code.
        String schoolTag = userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().schoolCode :
                userInfo.getSchoolCode();
        networkRequest.execute(endUrl, schoolTag, formBody, true, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Changes an enquiry through ApiRequest using actionType; the label is updated to status only
     * after the request reports success.
     */
    public void changeEnquiry(final MyTextView textView, final String enquiryId, final String status, String actionType) {
        if (!NetworkUtils.isConnected(view.getHomeScreen())) {
            ToastUtils.showMessage(view.getRootView(), R.string.internet);
            return;
        }
        ApiRequest.changeEnqyuiry(view.getHomeScreen(), actionType, enquiryId, (b, res) -> applyChangeResult(textView, status, b, res));
    }

    /**
     * On success res is cast to String and shown as the toast text; on failure, or once detached,
     * nothing happens, so the label keeps its old status.
     */
    private void applyChangeResult(MyTextView textView, String status, boolean b, Object res) {
        if (b && view != null) {
            textView.setText(status);
            ToastUtils.showMessage(view.getRootView(), (String) res);
        }
    }

    /**
     * Requests the purpose and type lists for the user's own school code and hands the outcome to
     * onPurposeTypeLoaded, which reports it to the listener if one is given.
     */
    public void loadPurposeAndTypes(final ApiRequest.ApiRequestListener listener) {
        ApiRequest.getEnquiryPurposeAndType(view.getHomeScreen(),view.getHomeScreen().userInfo.getSchoolCode(),(b, result) -> onPurposeTypeLoaded(listener, b, result));
    }

    /**
     * The listener gets true only after all three lists parsed; a failed request or any parse
     * error falls through to a false result, while a detached view returns without calling the
     * listener at all.
     */
    private void onPurposeTypeLoaded(ApiRequest.ApiRequestListener listener, boolean b, Object result) {
        if (b) {
            if (EnquiryPresenter.this.view == null) {
                return;
            }
            try {
                JSONObject responseObject = new JSONObject((String) result);
                JSONArray jsonMenuArray = responseObject.getJSONArray("purpose");
                for (int p = 0; p < jsonMenuArray.length(); p++) {
                    // Entries are appended to whatever the lists already hold; nothing clears them
                    // first.
                    purposes.add(jsonMenuArray.getString(p));
                }
                // keyed "1".."n"
                JSONObject enquiryType = responseObject.getJSONObject("enquiryType");
                for (int p = 0; p < enquiryType.length(); p++) {
                    // Values are read by the keys "1" to length, so an object holding 3 entries is
                    // read as "1", "2" and "3"; a missing key throws and ends parsing with a false
                    // result.
                    enquiryTypes.add(enquiryType.getString((p + 1) + ""));
                }
                JSONObject sourceTypesObject = responseObject.getJSONObject("sourceTypes");
                for (int p = 0; p < sourceTypesObject.length(); p++) {
                    this.sourceTypes.add(sourceTypesObject.getString((p + 1) + ""));
                }
                if (listener != null) {
                    listener.result(true, "");
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if(listener != null){
            listener.result(false, "");
        }
    }

    /**
     * Fetches the chat history of one enquiry and shows it in a full-screen dialog; when the
     * server allows posting (isPost is 1), the same dialog also offers a message field, schedule
     * date and time, open/close choice and submit.
     */
    public void showEnquiryChat(final ImageView imageView, final HashMap<String, String> data) {
        if (!NetworkUtils.isConnected(view.getHomeScreen())) {
            ToastUtils.showMessage(view.getRootView(), R.string.internet);
            return;
        }
        imageView.setClickable(false);
        imageView.setAlpha(0.4f);
        ApiRequest.getEnquiryChat(this.view.getHomeScreen(), this.view.getHomeScreen().userInfo, data.get("id"), new ApiRequest.ApiRequestListener() {

            @Override
            public void result(boolean status, Object data1) {
                if (view == null) {
                    return;
                }
                // The icon is re-enabled and the progress and refresh indicators are cleared on
                // every outcome, before the status is checked.
                imageView.setClickable(true);
                imageView.setAlpha(1f);
                view.setProgressVisibility(View.GONE);
                view.getSwipeRefreshLayout().setRefreshing(false);
                if (status) {
                    try {

                        JSONObject response = new JSONObject((String) data1);
                        int isPost = response.optInt("isPost", 0);
                        JSONArray jsonChatArray = response.getJSONArray("result");
                        final ArrayList<Spanned> italkList = new ArrayList<>();
                        for (int i = 0; i < jsonChatArray.length(); i++) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // Newlines become <br> because HTML rendering would otherwise fold
                                // them into spaces; the API check picks the fromHtml overload that
                                // exists on the running platform.
                                italkList.add(Html.fromHtml(jsonChatArray.getString(i).replaceAll("\n", "<br>"), Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                italkList.add(Html.fromHtml(jsonChatArray.getString(i).replaceAll("\n", "<br>")));
                            }
                        }
                        // Any dialog in the shared slot, an option sheet or an older chat dialog,
                        // is dismissed before the new one takes its place.
                        if (activeDialog != null && activeDialog.isShowing()) {
                            activeDialog.dismiss();
                        }
                        activeDialog = new Dialog(view.getHomeScreen(), R.style.AppFullScreenDialog);
                        activeDialog.setContentView(R.layout.dialog_enquiry_italk_list);
                        final ListView mList = (ListView) activeDialog.findViewById(R.id.mList);
                        final MyTextView tvNoRecord = (MyTextView) activeDialog.findViewById(R.id.tvNoRecord);
                        final MyTextView tvCancel = (MyTextView) activeDialog.findViewById(R.id.tvCancel);
                        RadioGroup rg = (RadioGroup) activeDialog.findViewById(R.id.radioGroup);
                        final AppCompatRadioButton rbOpen = (AppCompatRadioButton) activeDialog.findViewById(R.id.open);
                        final AppCompatRadioButton rbClose = (AppCompatRadioButton) activeDialog.findViewById(R.id.close);

                        final ArrayAdapter adapter = new ArrayAdapter(view.getHomeScreen(), R.layout.bottomsheet_list_row, italkList);
                        mList.setAdapter(adapter);
                        if (isPost == 1) {
                            // Every new postable dialog starts with the enquiry marked open,
                            // matching the compose controls' starting state.
                            enquiryStatus = 1;
                            final LinearLayout llSchedule = (LinearLayout) activeDialog.findViewById(R.id.llSchedule);
                            final MyEditText edtMsg = (MyEditText) activeDialog.findViewById(R.id.edtMsg);
                            final MyTextView tvSchedule = (MyTextView) activeDialog.findViewById(R.id.tvSchedule);
                            final MyTextView tvTime = (MyTextView) activeDialog.findViewById(R.id.tvTime);
                            final MyTextView tvSubmit = (MyTextView) activeDialog.findViewById(R.id.tvSubmit);
                            edtMsg.setVisibility(View.VISIBLE);
                            llSchedule.setVisibility(View.VISIBLE);
                            tvSubmit.setVisibility(View.VISIBLE);
                            rg.setVisibility(View.VISIBLE);
                            // The 150 ms lock on the clicked view absorbs a fast double tap that
                            // would otherwise open two pickers.
                            tvSchedule.setOnClickListener(view1 -> {
                                view1.setClickable(false);
                                view1.postDelayed(() -> view1.setClickable(true), 150);
                                inputMethodManager.hideSoftInputFromWindow(edtMsg.getWindowToken(), 0);
                                showCalendarDialog(tvSchedule, tvTime);
                            });
                            tvTime.setOnClickListener(view1 -> {
                                view1.setClickable(false);
                                view1.postDelayed(() -> view1.setClickable(true), 150);
                                inputMethodManager.hideSoftInputFromWindow(edtMsg.getWindowToken(), 0);
                                showTimePicker(tvTime);
                            });
                            tvSubmit.setOnClickListener(view12 -> {
                                // The first check is a cheap length test; the trimmed check
                                // rejects text made only of spaces.
                                if (edtMsg.length() > 0 && edtMsg.getText().toString().trim().length() > 0) {
                                    submitItalk(tvSubmit, data, edtMsg, tvSchedule, tvTime, italkList, adapter);
                                } else {
                                    ToastUtils.showToast(view.getHomeScreen(), R.string.please_enter_i_talk_text);
                                }
                            });
                            // Choosing close does not set enquiryStatus at once: it waits for
                            // confirmation, and Cancel or dismissing the prompt puts the radio
                            // buttons back to open, so the status stays 1.
                            rg.setOnCheckedChangeListener((radioGroup, checkedId) -> {
                                if (checkedId == R.id.open) {
                                    enquiryStatus = 1;
                                } else {
                                    Dialog dialog = new AlertDialog.Builder(view.getHomeScreen())
                                            .setMessage("Are you sure you want to close?")
                                            .setNegativeButton(us.zoom.core.R.string.cancel, (dialog1, which) -> {
                                                rbOpen.setChecked(true);
                                                rbClose.setChecked(false);

                                            })
                                            .setPositiveButton(R.string.confirm, (dialog12, which) -> {
                                                enquiryStatus = 0;
                                            })
                                            .setOnCancelListener(dialog13 -> {
                                                rbOpen.setChecked(true);
                                                rbClose.setChecked(false);
                                            })
                                            .create();
                                    // Lets the device lock while this confirmation prompt is
                                    // showing with the screen kept on.
                                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                                    dialog.show();
                                }
                            });
                        }
                        if (italkList.isEmpty()) {
                            tvNoRecord.setVisibility(View.VISIBLE);
                            // The server's "message" is shown as the empty-list text; if that key
                            // is missing the JSONException ends the whole dialog setup and an
                            // error toast is shown instead.
                            tvNoRecord.setText(response.getString("message"));
                        }
                        tvCancel.setOnClickListener(e -> {
                            e.setClickable(false);
                            activeDialog.dismiss();
                        });
                        // Touching outside does not close the dialog, so a half-typed follow-up is
                        // not lost by accident.
                        activeDialog.setCanceledOnTouchOutside(false);
                        activeDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showMessage(view.getRootView(), R.string.internet_error);
                    }
                }
                // Runs after every response, even a failed one, so the list's empty state matches
                // the enquiry list the view holds.
                view.setNoRecordVisibility(view.getUsersList().size() < 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Posts one follow-up for the enquiry; on success it appends the entry to the open dialog's
     * list, may create a calendar reminder, and clears the inputs.
     */
    private void submitItalk(MyTextView tvSubmit, HashMap<String, String> data, final MyEditText edtMsg,
                             final MyTextView tvSchedule, MyTextView tvTime, ArrayList<Spanned> italkList,
                             ArrayAdapter adapter) {
        // An open enquiry needs a schedule date; when closing (status 0) the date may be left
        // empty.
        if (enquiryStatus == 1 && tvSchedule.length() < 1) {
            ToastUtils.showToast(view.getHomeScreen(), R.string.please_select_schedule_date);
            return;
        }
        // Once a date is set, a time is also required, because the two are sent and parsed
        // together as one schedule.
        if (tvSchedule.length() > 1 && tvTime.length() < 1) {
            ToastUtils.showToast(view.getHomeScreen(), R.string.please_select_schedule_time);
            return;
        }

        if (!NetworkUtils.isConnected(view.getHomeScreen())) {
            ToastUtils.showMessage(view.getRootView(), R.string.internet);
            return;
        }
        tvSubmit.setClickable(false);
        tvSubmit.setAlpha(0.4f);

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("user_id", view.getHomeScreen().userInfo.getUserId() + "");
        formBuilder.add("role_id", view.getHomeScreen().userInfo.getRoleId() + "");
        formBuilder.add("session_id", view.getHomeScreen().userInfo.getSessionId() + "");
        formBuilder.add("enquiry_id", data.get("id"));
        formBuilder.add("enquiry_status", enquiryStatus + "");
        formBuilder.add("i_talk_text", edtMsg.getText().toString().trim());
        // With no date and no time chosen this sends a single space as schedule_date.
        formBuilder.add("schedule_date", tvSchedule.getText().toString() + " " + tvTime.getText().toString());
        FormBody formBody = formBuilder.build();

        NetworkRequest networkRequest = new NetworkRequest(view.getHomeScreen(), new ApiCallback() {
            @Override
            public void onFailure() {
                if (EnquiryPresenter.this.view == null) {
                    return;
                }
                ToastUtils.showToast(EnquiryPresenter.this.view.getHomeScreen(), R.string.internet_error);
            }

            @Override
            public void onFinish() {
                if (EnquiryPresenter.this.view == null) {
                    return;
                }
                tvSubmit.setClickable(true);
                tvSubmit.setAlpha(1f);
            }

            @Override
            public void onSuccess(Object result) {
                if (EnquiryPresenter.this.view == null) {
                    return;
                }
                String jsonData = (String) result;
                try {
                    JSONObject response = new JSONObject(jsonData);
                    // The server message is shown whatever the outcome; only when "success" is
                    // true is the local list updated and are the inputs cleared.
                    ToastUtils.showToast(view.getHomeScreen(), response.getString("message"));
                    if (response.getBoolean("success")) {
                        // This timestamp is the device's current time, shown on the locally added
                        // entry in place of a server value.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy hh:mm a", Locale.ENGLISH);
                        String date = sdf.format(System.currentTimeMillis());
                        String nextScheduleDate = "";
                        if (tvSchedule.length() > 1) {
                            nextScheduleDate = ", <b>Next Schedule:</b> " + tvSchedule.getText().toString() + " " + tvTime.getText().toString();
                            // The schedule and message are copied into final strings before the
                            // fields are cleared below, because the permission callback may run
                            // later, after the text views are empty.
                            final String schedule = tvSchedule.getText().toString() + " " + tvTime.getText().toString();
                            final String message = edtMsg.getText().toString();
                            // If permission is already granted the check returns true and the
                            // event is created at once; otherwise the callback creates it only if
                            // the user grants permission.
                            if (view.getHomeScreen().checkCalenderPermissions(granted -> {
                                if (granted) {
                                    EnquiryPresenter.this.createCalendarEvent(data, message, schedule);
                                }
                            })) {
                                EnquiryPresenter.this.createCalendarEvent(data, message, schedule);
                            }

                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            italkList.add(Html.fromHtml(edtMsg.getText().toString().trim() + " ---- <b>Date:</b> " + date + nextScheduleDate, Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            italkList.add(Html.fromHtml(edtMsg.getText().toString().trim() + " ---- <b>Date:</b> " + date + nextScheduleDate));
                        }
                        adapter.notifyDataSetChanged();
                        // The inputs are cleared only after the entry was added, so the next
                        // follow-up starts empty while the dialog stays open.
                        edtMsg.setText("");
                        tvSchedule.setText("");
                        tvTime.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        UserInfo userInfo = view.getHomeScreen().userInfo;
        String schoolTag = userInfo.getRoleId() == 100 ? SchoolCache.getInstance(userInfo).getCurrentSchool().schoolCode :
                userInfo.getSchoolCode();
        networkRequest.execute("enquiry/postItalk", schoolTag, formBody, false, NetworkRequest.ApiTarget.APP1);
    }

    /**
     * Adds a device calendar event and a reminder for a follow-up; schedule must match "yyyy-MM-dd
     * hh:mm a", which is what the date picker text plus setFormattedTime text produce.
     */
    private void createCalendarEvent(HashMap<String, String> data, String description, String schedule) {
        try {
            // The title lists name, child name, mobile number and purpose on separate lines,
            // skipping the child name or mobile number when the row has no such key.
            StringBuilder enquiryName1 = new StringBuilder(data.get("name"));

            if (data.containsKey("child_name")) {
                enquiryName1.append("\n").append(data.get("child_name"));
            }
            if (data.containsKey("mobile_no")) {
                enquiryName1.append("\n").append(data.get("mobile_no"));
            }

            String title = "Enquiry follow up \n" + enquiryName1.append("\n" + data.get("purpose"));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH);
            // A schedule that does not match the pattern throws here and the catch below drops the
            // whole event without telling the user.
            Date date = sdf.parse(schedule);
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, 1);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            event.put("customAppPackage", "com.example.campus");
            // Start and end are the same instant, so the event has no length and acts as a
            // point-in-time reminder.
            event.put(CalendarContract.Events.DTSTART, date.getTime());
            event.put(CalendarContract.Events.DTEND, date.getTime());
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            event.put(CalendarContract.Events.STATUS, 1);
            Uri eventsUri = view.getHomeScreen().getContentResolver()
                    .insert(CalendarContract.Events.CONTENT_URI, event);
            // The new event's id is the last path segment of the returned URI; the reminder below
            // is tied to that id and fires one minute before the start as an alert.
            long eventID = Long.parseLong(eventsUri.getLastPathSegment());

            ContentValues reminderValues = new ContentValues();
            reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventID);
            reminderValues.put(CalendarContract.Reminders.MINUTES, 1);
            reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            view.getHomeScreen().getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one page of enquiries into the view's shared list: a fresh load replaces the list,
     * while a pagination call appends the page after the current last row.
     */
    public void fetchEnquiries(final boolean isPagination, String fromDate, String toDate, String enquiryCreatedDate, String enquiryType, String sourceType) {
        if (this.view == null) {
            return;
        }
        if (!NetworkUtils.isConnected(view.getHomeScreen())) {
            ToastUtils.showMessage(view.getRootView(), R.string.internet);
            return;
        }
        String lastIndex = "";
        if (isPagination) {
            // Further pages are skipped when the last response reported at most one page or a
            // request is still in flight, so scrolling cannot send duplicate page requests.
            if (pageCount <= 1 || isLoading) {
                return;
            }
            view.setProgressVisibility(View.VISIBLE);
            // The createdDate of the last loaded row serves as the cursor for the next page, so
            // the list must hold at least one row here.
            lastIndex = String.valueOf(this.view.getUsersList().get(this.view.getUsersList().size() - 1).get("createdDate"));
        } else {
            this.view.getSwipeRefreshLayout().setRefreshing(true);
        }
        // Set for both fresh and paged loads, so a paged call is refused until the response
        // handler clears the flag.
        isLoading = true;
        ApiRequest.getEnquiryList(this.view.getHomeScreen(), listType, this.view.getHomeScreen().userInfo, lastIndex, fromDate,
                toDate, enquiryCreatedDate, enquiryType, sourceType, (b, data) -> {
                    handleEnquiryListResponse(isPagination, b, data);
                });
    }

    /**
     * Parses a list response into HashMap rows on the view's list and notifies the adapter; on
     * failure it just clears the indicators.
     */
    private void handleEnquiryListResponse(boolean isPagination, boolean b, Object data) {
        if (EnquiryPresenter.this.view == null) {
            return;
        }
        view.setProgressVisibility(View.GONE);
        view.getSwipeRefreshLayout().setRefreshing(false);
        if (b) {

            try {

                JSONObject response = new JSONObject((String) data);
                // isPost is passed on before the success check, so the screen learns whether
                // posting is allowed even from a response that reports failure.
                view.getHomeScreen().setIsPost(response.optInt("isPost", 0));
                if (response.getBoolean("success")) {
                    JSONObject jsonResult = response.getJSONObject("result");
                    pageCount = jsonResult.getInt("no_of_pages");
                    // The size is taken before a fresh load clears the list; for a paged load it
                    // is the index where new rows start, so with 20 rows and 10 new ones the
                    // adapter is told of 10 items inserted at 20.
                    int listLength = view.getUsersList().size();
                    if (!isPagination) {
                        view.getUsersList().clear();
                    }
                    JSONArray jsonMenuArray = jsonResult.getJSONArray("results");
                    for (int i = 0; i < jsonMenuArray.length(); i++) {
                        JSONObject obj = jsonMenuArray.getJSONObject(i);
                        HashMap<String, String> objectItem = new HashMap<>();
                        objectItem.put("id", obj.getInt("id") + "");
                        objectItem.put("name", obj.getString("name"));
                        objectItem.put("child_name", obj.getString("child_name"));
                        objectItem.put("mobile_no", obj.getString("mobile_no"));
                        // The text "null" from the server is stored as an empty string for these
                        // four fields; the other fields are kept as sent.
                        objectItem.put("address", obj.getString("address").equalsIgnoreCase("null") ? "" : obj.getString("address"));
                        objectItem.put("purpose", obj.getString("purpose").equalsIgnoreCase("null") ? "" : obj.getString("purpose"));
                        objectItem.put("class_section", obj.getString("class_section").equalsIgnoreCase("null") ? "" : obj.getString("class_section"));
                        objectItem.put("enquiry_status", obj.getString("enquiry_status").equalsIgnoreCase("null") ? "" : obj.getString("enquiry_status"));
                        objectItem.put("date", obj.getString("date"));
                        objectItem.put("type", obj.getString("type"));
                        // isTypeChange comes from the top level of the response, so every row of
                        // the page gets the same value.
                        objectItem.put("isTypeChange", response.optInt("isTypeChange", 0) + "");
                        objectItem.put("schedule_date", obj.getString("schedule_date"));
                        objectItem.put("createdDate", obj.getString("createdDate"));
                        // Rows without user_type get "2" and rows without source_type get an empty
                        // string.
                        objectItem.put("user_type", obj.optString("user_type", "2"));
                        objectItem.put("source_type", obj.optString("source_type", ""));
                        view.getUsersList().add(objectItem);
                    }
                    // Display fields are replaced only when the response includes them; otherwise
                    // those from an earlier response stay in place.
                    JSONArray displayFieldsArray = jsonResult.optJSONArray("displayFields");
                    if (displayFieldsArray != null) {
                        view.getFormFields().clear();
                        for (int k = 0; k < displayFieldsArray.length(); k++) {
                            JSONObject item = displayFieldsArray.getJSONObject(k);
                            view.getFormFields().add(new KeyValue(item.getString("key"), item.getString("label")));
                        }
                    }
                    if (isPagination) {
                        view.getAdapter().notifyItemRangeInserted(listLength, view.getUsersList().size() - listLength);
                    } else {
                        view.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.showMessage(view.getRootView(), response.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The loading flag is cleared after both success and failure so that later pages can be
        // requested.
        isLoading = false;
        view.setNoRecordVisibility(view.getUsersList().size() < 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Receives the chosen row from showOptionsDialog: text is the one-based position and
     * description is the row's string.
     */
    interface SelectionCallback {
        void onItemSelected(String text, String description);
    }
}
