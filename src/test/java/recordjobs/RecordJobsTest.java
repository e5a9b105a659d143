/*
 * Runs the records screens end to end under Robolectric: feedback for parents and teachers,
 * birthdays, enquiries with their follow-ups and forms, visitors with OTP checks, and student
 * records. Each test gets a new AppDriver in setUp, signs in through openMenu or login, drives the
 * screens, and reads what was sent through lastSent, which returns the fields of the newest
 * request to a path. pickFromSheet, pickFromPopup and tapAction work the bottom sheets, popup
 * menus and toolbar actions that several forms share, each settling after its click so the next
 * step finds the opened dialog or the loaded data. Some tests rewrite or delete a data file of the
 * server and restore it in a finally block.
 */
package recordjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import app.studentlog.StudentUpdatesFragment;
import com.zennolix.activities.addenquiry.AddEnquiry;
import org.robolectric.Robolectric;
import app.enquiry.EnquiryPagerFragment;
import com.zennolix.activities.homescreen.HomeScreen;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.zennolix.ho.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import testsupport.AppDriver;

/** The records jobs, each from sign-in through the menu's own screens to what reaches the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {
    /**
     * Replaced in setUp and stopped in tearDown, so every test starts with a new driver and empty
     * request records.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Returns the fields of the newest request to this path and fails with a message if none was
     * sent; the newest is used because a screen may call the same path on opening and again after
     * an action.
     */
    private Map<String, String> lastSent(String path) {
        List<server.StubServer.Received> sent = app.requests(path);
        assertFalse("nothing sent to " + path, sent.isEmpty());
        return sent.get(sent.size() - 1).fields;
    }

    /**
     * Does no layout of its own: it relies on the list having been laid out already, and
     * findViewHolderForAdapterPosition returns null, so this throws, for a position with no bound
     * holder.
     */
    private static View row(View root, int position) {
        RecyclerView list = root.findViewById(R.id.updates);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void parentReadsAndSendsFeedback() {
        Fragment feedback = app.openMenu("parent", 22);
        assertTrue(AppDriver.texts(feedback.getView()).contains("The homework load is heavy this week."));

        // The user icon shows the selection area where the recipient and subject are picked.
        feedback.getView().findViewById(R.id.ivUser).performClick();
        assertEquals(View.VISIBLE, feedback.getView().findViewById(R.id.llSelection).getVisibility());
        // Picks recipient row 0 and subject row 1 from their bottom sheets.
        pickFromSheet(feedback.requireActivity(), R.id.tvUser, 0);
        pickFromSheet(feedback.requireActivity(), R.id.tvSubject, 1);
        ((EditText) feedback.getView().findViewById(R.id.edtMsg)).setText("Please share the answer key");
        feedback.getView().findViewById(R.id.ivSend).performClick();
        AppDriver.settle();

        // The saved feedback carries the message, the child 9001, the recipient 201 and the paper
        // 102 from the picks; the sent message also appears in the thread.
        Map<String, String> sent = lastSent("feedback/saveFeedbackV2");
        assertEquals("Please share the answer key", sent.get("comments"));
        assertEquals("9001", sent.get("student_id"));
        assertEquals("201", sent.get("sent_to_user_id"));
        assertEquals("102", sent.get("paper_id"));
        assertTrue(AppDriver.texts(feedback.getView()).contains("Please share the answer key"));
    }

    @Test
    public void parentsFeedbackLoadsOnRefreshAfterAFailedLoad() throws Exception {
        Path file = Paths.get("stubs/server/data/feedback/feedbackListV2.json");
        byte[] kept = Files.readAllBytes(file);
        Fragment feedback;
        // Deleting the list's data file makes the first load fail; finally writes it back right
        // after opening, so only that first load finds it missing.
        Files.delete(file);
        try {
            feedback = app.openMenu("parent", 22);
        } finally {
            Files.write(file, kept);
        }
        assertFalse(AppDriver.texts(feedback.getView()).contains("The homework load is heavy this week."));
        ((SwipeRefreshLayout.OnRefreshListener) feedback).onRefresh();
        AppDriver.settle();
        assertTrue(AppDriver.texts(feedback.getView()).contains("The homework load is heavy this week."));
    }

    @Test
    public void parentsFeedbackOffersTheTeachersOfTheChildPickedAtTheBadge() {
        HomeScreen home = (HomeScreen) app.openMenu("parent", 22).requireActivity();
        home.findViewById(R.id.tvBadge).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        AppDriver.settle();
        assertEquals("12", lastSent("feedback/parentFilterData").get("class_section_id"));
    }

    @Test
    public void principalLeavesFeedbackBeforeItsClassesArrive() {
        HomeScreen home = (HomeScreen) app.login("principal", "demo123");
        // Counts the class-section requests made during login, so the check below sees only what
        // the menu switches add.
        int asked = app.requests("ClassSections.json").size();
        // Switches to menu 22 and at once to 29, before anything settles: the screen must still
        // end on the enquiry pager, with exactly one more class-section request.
        home.selectMenu(22);
        home.selectMenu(29);
        AppDriver.settle();
        assertEquals(asked + 1, app.requests("ClassSections.json").size());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EnquiryPagerFragment);
    }

    @Test
    public void teacherRepliesToParentFeedback() {
        Fragment users = app.openMenu("teacher", 22);
        assertTrue(String.join("|", AppDriver.texts(users.getView())).contains("Mahesh Verma"));

        row(users.getView(), 0).performClick();
        Activity reply = AppDriver.follow(users.getActivity());
        ListView thread = reply.findViewById(R.id.lvMessages);
        // The last item of the thread is the parent's latest message.
        assertTrue(String.valueOf(thread.getAdapter().getItem(thread.getAdapter().getCount() - 1)).contains("The homework load is heavy this week."));

        ((EditText) reply.findViewById(R.id.etMessage)).setText("We will reduce it");
        reply.findViewById(R.id.ivSend).performClick();
        AppDriver.settle();

        Map<String, String> sent = lastSent("feedback/saveFeedbackV2");
        assertEquals("We will reduce it", sent.get("comments"));
        // The reply goes to user 501, the parent of the opened thread.
        assertEquals("501", sent.get("sent_to_user_id"));
    }

    @Test
    public void birthdaysListStudentsFromServer() {
        Fragment birthdays = app.openMenu("principal", 26);
        List<String> texts = AppDriver.texts(birthdays.getView());
        assertTrue(texts.toString(), texts.contains("Asha Verma"));
        assertTrue(texts.toString(), texts.contains("Rohan"));
        // Birthdays are asked for with role_id 2.
        assertEquals("2", lastSent("users/studentBirthdays").get("role_id"));
        // The refresh spinner is off once the list has loaded.
        assertFalse(((SwipeRefreshLayout) birthdays.getView().findViewById(R.id.swiperefersh)).isRefreshing());

        // A chosen date range is sent, and the clear icon takes it off again.
        birthdays.getView().findViewById(R.id.tvFilter).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((MaterialCalendarView) picker.findViewById(R.id.calendarView)).setSelectedDate(CalendarDay.from(2026, 12, 16));
        // A single picked day gives a range whose start and end are the same, joined by "--":
        // 2026-12-16--2026-12-16.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals("2026-12-16--2026-12-16", lastSent("users/studentBirthdays").get("date_range"));
        View clear = birthdays.getView().findViewById(R.id.ivClose);
        assertEquals(View.VISIBLE, clear.getVisibility());
        // The clear icon resends the request with no date_range field at all.
        clear.performClick();
        AppDriver.settle();
        assertFalse(lastSent("users/studentBirthdays").containsKey("date_range"));
    }

    @Test
    public void enquiriesListedByType() {
        Fragment enquiries = app.openMenu("principal", 29);
        List<String> texts = AppDriver.texts(enquiries.getView());
        assertTrue(texts.toString(), texts.contains("Kavita Rao"));
        // The not-found label must not show when the server returns enquiries.
        assertFalse(texts.toString(), texts.contains(enquiries.getString(R.string.enquiry_list_record_not_found)));
    }

    @Test
    public void principalAddsAnEnquiryFollowUp() {
        Dialog chat = followUpsOfFirstEnquiry();
        ListView followUps = chat.findViewById(R.id.mList);
        // Item 1 of the follow-ups is the existing note; after sending, the count is 3, one row
        // more.
        assertEquals("Parent visited; fee details shared.", followUps.getAdapter().getItem(1).toString());

        ((EditText) chat.findViewById(R.id.edtMsg)).setText("Visit fixed again");
        // Schedule opens a date dialog; confirming it posts a time picker to the looper, hence the
        // idle before reading the latest dialog.
        chat.findViewById(R.id.tvSchedule).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 10:30; the date part is whatever the date dialog defaulted to, so only its
        // yyyy-MM-dd shape is checked.
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.tvSubmit).performClick();
        AppDriver.settle();

        Map<String, String> sent = lastSent("enquiry/postItalk");
        assertEquals("Visit fixed again", sent.get("i_talk_text"));
        // The follow-up is sent with enquiry_status 1.
        assertEquals("1", sent.get("enquiry_status"));
        assertTrue(sent.get("schedule_date"), sent.get("schedule_date").matches("\\d{4}-\\d{2}-\\d{2} 10:30 AM"));
        assertEquals(3, followUps.getAdapter().getCount());
    }

    @Test
    public void principalBacksOutOfClosingAnEnquiry() {
        Dialog chat = followUpsOfFirstEnquiry();
        // Choosing close asks for confirmation before changing the status.
        chat.findViewById(R.id.close).performClick();
        // Backing out of the close confirmation leaves the enquiry open, and the choice shown says so.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) chat.findViewById(R.id.open)).isChecked());
    }

    @Test
    public void visitorsSwipedOfflineStopSpinning() {
        Fragment visitors = app.openMenu("principal", 25);
        // No active network, so the refresh finds no connection.
        shadowOf((ConnectivityManager) visitors.requireContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SwipeRefreshLayout swipe = visitors.getView().findViewById(R.id.swiperefersh);
        // What a swipe does: the spinner starts and the list is asked to refresh.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) visitors).onRefresh();
        // The spinner is turned off even though no load could run.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void visitorsListed() {
        Fragment visitors = app.openMenu("principal", 25);
        List<String> texts = AppDriver.texts(visitors.getView());
        assertTrue(texts.toString(), texts.contains("Deepak Joshi"));
        // Joined with "|" so the not-found text is caught even inside a longer label.
        assertFalse(texts.toString(), String.join("|", texts).contains("record not found"));
    }

    @Test
    public void teacherSearchingStudentsSeesTheLatestSearchOnly() {
        StudentUpdatesFragment records = (StudentUpdatesFragment) app.openMenu("teacher", 27);
        // The list size on opening, compared after the search.
        int listed = records.getStudentDetails().size();
        EditText search = records.getView().findViewById(R.id.edtSearch);
        // Two quick edits: the newest request must carry As, and the list must end at the size it
        // had before, so the results of A and As are not both added.
        search.setText("A");
        search.setText("As");
        AppDriver.settle();
        assertEquals("As", lastSent("users/studentList.json").get("student_name"));
        assertEquals(listed, records.getStudentDetails().size());
    }

    @Test
    public void teacherUpdatesStudentRecord() {
        Fragment records = app.openMenu("teacher", 27);
        row(records.getView(), 0).findViewById(R.id.tvUpdate).performClick();
        AppDriver.settle();
        // The detail dialog is found by its tag, the full name of its class.
        DialogFragment dialog = (DialogFragment) records.getActivity().getSupportFragmentManager()
                .findFragmentByTag("app.studentlog.StudentDetailDialog");
        ViewGroup fields = dialog.getView().findViewById(R.id.llFields);
        EditText firstName = null;
        // The first-name field is found by its value Asha among the generated fields; the loop
        // stops at the first match.
        for (int i = 0; i < fields.getChildCount() && firstName == null; i++) {
            View field = fields.getChildAt(i);
            if (field instanceof EditText && "Asha".equals(((EditText) field).getText().toString())) {
                firstName = (EditText) field;
            }
        }
        firstName.setText("Aasha");
        dialog.getView().findViewById(R.id.tvUpdate).performClick();
        AppDriver.settle();

        Map<String, String> sent = lastSent("users/studentUpdate.json");
        // Only checks that some sent field carries the new name.
        assertTrue(sent.toString(), sent.containsValue("Aasha"));
    }

    @Test
    public void principalUpdatesEnquiry() {
        Fragment enquiries = app.openMenu("principal", 29);
        RecyclerView list = enquiries.getView().findViewById(R.id.updates);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvViewUpdate).performClick();
        Activity update = AppDriver.follow(enquiries.getActivity());
        RecyclerView fields = update.findViewById(R.id.mFiledsView);
        // Position 0 of the field list is the name field.
        EditText name = fields.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edtField);
        assertEquals("Kavita Rao", name.getText().toString());
        name.setText("Kavita R. Rao");
        update.findViewById(R.id.tvUpdate).performClick();
        AppDriver.settle();

        Map<String, String> sent = lastSent("HoEnquiry/enquiryUpdate");
        assertEquals("Kavita R. Rao", sent.get("Details[name]"));
        // The update sends fields as Details[...] keys, with enquiry_status 1.
        assertEquals("1", sent.get("Details[enquiry_status]"));
        // The form closes 400 ms after a successful update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(update.isFinishing());
        // Feeds the form's result back to the home activity, which reloads the list and shows the
        // new name.
        shadowOf(enquiries.getActivity()).receiveResult(update.getIntent(), shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        AppDriver.settle();
        assertTrue(AppDriver.texts(enquiries.getView()).contains("Kavita R. Rao"));
    }

    /** The principal's new-enquiry form (menu 29's Add), filled in up to submitting. */
    private Activity filledEnquiryForm() {
        Fragment enquiries = app.openMenu("principal", 29);
        Activity home = enquiries.getActivity();
        tapAction(home, R.string.home_add);
        Activity form = AppDriver.follow(home);

        // Purpose row 0, gender row 1, class row 0 and type row 1; principalAddsEnquiry checks
        // these as Admission, Female, a class section and type 2.
        pickFromSheet(form, R.id.enquiryPurpose, 0);
        pickFromPopup(form, R.id.gender, 1);
        ((EditText) form.findViewById(R.id.fName)).setText("Meena Iyer");
        ((EditText) form.findViewById(R.id.mobile)).setText("9811122233");
        ((EditText) form.findViewById(R.id.email)).setText("meena@example.com");
        ((EditText) form.findViewById(R.id.address)).setText("4 Hill Street");
        pickFromSheet(form, R.id.classSection, 0);
        pickFromSheet(form, R.id.enquiryType, 1);
        return form;
    }

    @Test
    public void principalAddsEnquiry() {
        Activity form = filledEnquiryForm();
        form.findViewById(R.id.submit).performClick();
        AppDriver.settle();

        Map<String, String> sent = lastSent("HoEnquiry/add.json");
        assertEquals("Admission", sent.get("purpose"));
        assertEquals("Female", sent.get("gender"));
        assertEquals("Meena Iyer", sent.get("name"));
        assertEquals("9811122233", sent.get("mobile_no"));
        assertEquals("2", sent.get("type"));
        assertFalse(sent.get("class_section_id").isEmpty());
        // The form closes 400 ms after the add succeeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(form.isFinishing());
    }

    @Test
    public void enquiryFormTurnedBeforeSubmitHasItsPickersPickedAgain() {
        Activity form = filledEnquiryForm();
        Bundle state = new Bundle();
        // Saves the filled form's state and restores it into a new AddEnquiry, as a screen turn
        // would.
        new Instrumentation().callActivityOnSaveInstanceState(form, state);
        Activity turned = Robolectric.buildActivity(AddEnquiry.class, form.getIntent()).setup(state).get();
        AppDriver.settle();
        assertEquals("Meena Iyer", ((EditText) turned.findViewById(R.id.fName)).getText().toString());
        turned.findViewById(R.id.submit).performClick();
        AppDriver.settle();
        // The typed name is restored, yet submit sends no add request, so the sheet picks have to
        // be made again before the form can go.
        assertTrue(app.requests("HoEnquiry/add.json").isEmpty());
    }

    @Test
    public void ceoGetsTheSourceTypesOfTheSchoolPickedAtTheBadge() {
        HomeScreen home = (HomeScreen) app.openMenu("ceo", 29).requireActivity();
        // Opening Add once loads the source types for the current school; the screen is then
        // closed.
        tapAction(home, R.string.home_add);
        AppDriver.follow(home).finish();
        int fetched = app.requests("HoEnquiry/getSourceTypes").size();
        home.findViewById(R.id.tvBadge).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        AppDriver.settle();
        tapAction(home, R.string.home_add);
        AppDriver.follow(home);
        // After another school is picked at the badge, opening Add again must fetch source types
        // once more instead of reusing the first list.
        assertEquals(fetched + 1, app.requests("HoEnquiry/getSourceTypes").size());
    }

    /** Taps a picker field and picks the row at this position of the bottom sheet it opens. */
    /** The principal's follow-up chat of the first enquiry (menu 29). */
    private Dialog followUpsOfFirstEnquiry() {
        Fragment enquiries = app.openMenu("principal", 29);
        row(enquiries.getView(), 0).findViewById(R.id.ivFollowup).performClick();
        AppDriver.settle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the field, settles so the sheet opens, then clicks the row at this position; the row
     * view is built from the adapter because the sheet's list has not been laid out.
     */
    private static void pickFromSheet(Activity screen, int field, int position) {
        screen.findViewById(field).performClick();
        AppDriver.settle();
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.mBottomList);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    /** Taps the HomeScreen toolbar action with this title. */
    private static void tapAction(Activity home, int title) {
        // Finds the toolbar item whose title equals this string; the last match wins, and no match
        // passes null to onOptionsItemSelected.
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        MenuItem action = null;
        for (int i = 0; i < menu.size(); i++) {
            if (home.getString(title).contentEquals(menu.getItem(i).getTitle())) {
                action = menu.getItem(i);
            }
        }
        home.onOptionsItemSelected(action);
        AppDriver.settle();
    }

    @Test
    public void receptionVerifiesVisitorByOtp() {
        Fragment visitors = app.openMenu("reception", 25);
        tapAction(visitors.getActivity(), R.string.verify);
        Dialog otp = ShadowDialog.getLatestDialog();
        // An OTP is six digits: a shorter one is not looked up.
        ((EditText) otp.findViewById(R.id.edtOTP)).setText("48219");
        otp.findViewById(R.id.btnSearch).performClick();
        AppDriver.settle();
        // No request goes out for a five-digit code.
        assertTrue(app.requests("visitors/getOtpVisitors").isEmpty());
        ((EditText) otp.findViewById(R.id.edtOTP)).setText("482193");
        otp.findViewById(R.id.btnSearch).performClick();
        AppDriver.settle();
        assertEquals("482193", lastSent("visitors/getOtpVisitors").get("otp"));

        RecyclerView found = otp.findViewById(R.id.mRecyclerView);
        View row = found.findViewHolderForAdapterPosition(0).itemView;
        // The first found row begins with the visitor's name.
        assertTrue(AppDriver.texts(row).toString(), AppDriver.texts(row).get(0).startsWith("Anita Das"));
        row.findViewById(R.id.tvVerify).performClick();
        AppDriver.settle();

        // Verifying sends visitor 702 and closes the OTP dialog.
        assertEquals("702", lastSent("visitors/verifiedUser").get("visitor_id"));
        assertFalse(otp.isShowing());
    }

    /** Taps a field and picks the row at this position of the popup menu it opens. */
    private static void pickFromPopup(Activity screen, int field, int position) {
        screen.findViewById(field).performClick();
        AppDriver.settle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView rows = popup instanceof ListView ? (ListView) popup : (ListView) ((ViewGroup) popup).getChildAt(0);
        rows.performItemClick(rows.getChildAt(position), position, position);
        AppDriver.settle();
    }

    @Test
    public void receptionAddsVisitor() {
        Fragment visitors = app.openMenu("reception", 25);
        tapAction(visitors.getActivity(), R.string.home_add);
        Activity form = AppDriver.follow(visitors.getActivity());

        ((EditText) form.findViewById(R.id.mobile)).setText("9811111111");
        // Typing a known mobile number searches for that visitor and fills the name from the
        // server's answer.
        AppDriver.settle();
        assertEquals("9811111111", lastSent("visitors/searchVisitor").get("mobile_no"));
        assertEquals("Deepak Joshi", ((EditText) form.findViewById(R.id.name)).getText().toString());
        pickFromPopup(form, R.id.tvContactTo, 0);
        pickFromSheet(form, R.id.tvClassSection, 0);
        pickFromPopup(form, R.id.tvStudentStaff, 1);
        form.findViewById(R.id.tvSave).performClick();
        AppDriver.settle();

        Map<String, String> sent = lastSent("visitors/saveVisitor");
        assertEquals("Deepak Joshi", sent.get("name"));
        assertEquals("9811111111", sent.get("mobile_no"));
        // Contact row 0 sends role 6 and user 8 with contact person Ravi Menon; a new visit is
        // sent with visitor_id 0.
        assertEquals("6", sent.get("to_role_id"));
        assertEquals("8", sent.get("to_user_id"));
        assertEquals("Ravi Menon", sent.get("contact_person"));
        assertEquals("11", sent.get("class_section_id"));
        assertEquals("0", sent.get("visitor_id"));
    }

    @Test
    public void teacherFiltersFeedbackByClass() {
        Fragment users = app.openMenu("teacher", 22);
        View filter = users.getView().findViewById(R.id.tvFilter);
        filter.performClick();
        AppDriver.settle();
        ListView classes = ShadowDialog.getLatestDialog().findViewById(R.id.mBottomList);
        // Row 1's label is read before the click so the filter can be checked to show it
        // afterwards.
        String picked = String.valueOf(classes.getAdapter().getItem(1));
        classes.performItemClick(classes.getAdapter().getView(1, null, classes), 1, 1);
        AppDriver.settle();

        assertEquals(picked, ((TextView) filter).getText().toString());
        Map<String, String> sent = lastSent("feedback/feedbackUsers");
        assertEquals("11", sent.get("class_section_id"));
        assertTrue(String.join("|", AppDriver.texts(users.getView())).contains("Mahesh Verma"));
    }

    @Test
    public void teacherPicksParentToStartConversation() {
        Fragment users = app.openMenu("teacher", 22);
        users.getView().findViewById(R.id.ivCreate).performClick();
        Activity parents = AppDriver.follow(users.getActivity());
        // Creating a conversation opens a parent list fetched with type 2.
        assertEquals("2", lastSent("feedback/feedbackUsers").get("type"));
        RecyclerView list = parents.findViewById(R.id.updates);
        assertTrue(String.join("|", AppDriver.texts(list)).contains("Suresh Nair"));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity reply = AppDriver.follow(parents);
        ((EditText) reply.findViewById(R.id.etMessage)).setText("Please meet me on Monday");
        reply.findViewById(R.id.ivSend).performClick();
        AppDriver.settle();

        Map<String, String> sent = lastSent("feedback/saveFeedbackV2");
        assertEquals("Please meet me on Monday", sent.get("comments"));
        // Row 1 of the parent list is user 502, who receives the new message.
        assertEquals("502", sent.get("sent_to_user_id"));
    }
}
