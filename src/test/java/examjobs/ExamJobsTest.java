/*
 * Drives the app from sign-in through AppDriver against its stub server and checks the exam
 * screens: the exam schedule, results, mark entry in AddStudentMark and online exam papers. Each
 * test opens a home menu by number as a given user and clicks through views and dialogs. It calls
 * AppDriver.settle to let pending work finish, then checks both the texts shown and the fields of
 * the last request sent to a path. Caches are reset and a new driver built before each test, and
 * the driver is stopped after it. pickInSheet and row create list rows before they are clicked.
 */
package examjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.activities.AddMark.AddStudentMark;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.activities.webview.OnlineExamWebview;
import com.zennolix.fragments.examination.ExamAttemptedUsers;
import com.zennolix.ho.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import schooldata.SpecificationCache;
import schooldata.StudentCache;
import server.StubServer;
import testsupport.AppDriver;

/** The exam jobs (schedule, results, mark entry, online exams) run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest {
    /**
     * Holds the signed-in app and server for one test and is replaced in setUp.
     */
    private AppDriver driver;
    /**
     * The HomeScreen from the latest open call, used later to follow started activities and switch
     * menus.
     */
    private HomeScreen home;

    @Before
    public void setUp() throws Exception {
        // A fresh process: the app's in-memory caches start empty.
        SpecificationCache.reset();
        // Resetting both caches before the driver starts keeps lists loaded by an earlier test
        // from being served here, which the request counts and last-request checks depend on.
        StudentCache.reset();
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Signs in and shows the menu's fragment. */
    private Fragment open(String user, int menu) {
        Fragment fragment = driver.openMenu(user, menu);
        // The fragment's host activity is kept as home for later navigation.
        home = (HomeScreen) fragment.requireActivity();
        return fragment;
    }

    private Map<String, String> last(String path) {
        List<StubServer.Received> got = driver.requests(path);
        // Fails with the path in the message when nothing was sent to it, instead of an index
        // error on the line after.
        assertFalse("no request to " + path, got.isEmpty());
        return got.get(got.size() - 1).fields;
    }

    /** Picks a row of the list in the dialog on show (a bottom sheet). */
    private static void pickInSheet(int position) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView list = sheet.findViewById(R.id.mBottomList);
        // populateItems builds the ListView's child views, which are otherwise never laid out in a
        // test, so getChildAt has a row to click.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
        // Settling runs the work the pick starts, such as the request it sends.
        AppDriver.settle();
    }

    private static View row(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        list.measure(0, 0);
        // Measuring and laying out at 1080 by 5000 pixels creates the visible rows; without a
        // layout, findViewByPosition returns null, and the tall height keeps several rows in view.
        list.layout(0, 0, 1080, 5000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void parentSeesExamScheduleOfChild() {
        Fragment exams = open("parent", 15);
        List<String> shown = AppDriver.texts(exams.getView());
        assertTrue(shown.toString(), shown.contains("Term 1") && shown.contains("Mathematics") && shown.contains("2026-03-02"));
        // As a parent, the schedule request carries the child's class_section_id with no filter
        // picked.
        assertEquals("11", last("ExamSchedule/examScheduleListV2").get("class_section_id"));
    }

    @Test
    public void staffPicksClassSectionForExamSchedule() {
        Fragment exams = open("principal", 15);
        exams.getView().findViewById(R.id.tvFilter).performClick();
        // Position 1 in the section sheet is Class 6-B, so its section id 12 and session 7 must
        // appear in the request.
        pickInSheet(1);
        assertEquals("Class 6-B", ((TextView) exams.getView().findViewById(R.id.tvFilter)).getText().toString());
        assertEquals("12", last("ExamSchedule/examScheduleListV2").get("class_section_id"));
        assertEquals("7", last("ExamSchedule/examScheduleListV2").get("session_id"));
        assertTrue(AppDriver.texts(exams.getView()).contains("2026-09-14"));
    }

    @Test
    public void sectionPickedWhileAnotherLoadsGetsItsSchedule() {
        Fragment exams = open("principal", 15);
        // Picks position 1 and then 0 with no settle in between, so the second pick lands while
        // the first request is still pending.
        for (int position : new int[]{1, 0}) {
            exams.getView().findViewById(R.id.tvFilter).performClick();
            ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.mBottomList);
            shadowOf(list).populateItems();
            list.performItemClick(list.getChildAt(position), position, position);
        }
        // A single settle lets both replies arrive; the label and the last request must both match
        // the later pick, Class 5-A with id 11.
        AppDriver.settle();
        assertEquals("Class 5-A", ((TextView) exams.getView().findViewById(R.id.tvFilter)).getText().toString());
        assertEquals("11", last("ExamSchedule/examScheduleListV2").get("class_section_id"));
    }

    @Test
    public void parentSeesResults() {
        Fragment results = open("parent", 16);
        List<String> shown = AppDriver.texts(results.getView());
        assertTrue(shown.toString(), shown.contains("78/100") && shown.contains("B+"));
        assertEquals("601", last("exam_marks/get_student_marks").get("student_session_id"));
    }

    private AddStudentMark openMarkEntry(Fragment classes) {
        // Tapping the first class row starts AddStudentMark; follow builds the activity that home
        // started, and the settles let its loading requests finish.
        row(classes.getView(), R.id.updates, 0).performClick();
        AppDriver.settle();
        AddStudentMark marks = (AddStudentMark) AppDriver.follow(home);
        AppDriver.settle();
        return marks;
    }

    @Test
    public void teacherEntersMarksAndSeesThemReopened() {
        Fragment classes = open("teacher", 16);
        AddStudentMark marks = openMarkEntry(classes);
        View decor = marks.getWindow().getDecorView();
        ((CheckBox) marks.findViewById(R.id.cbGrade)).setChecked(true);
        View first = row(decor, R.id.recyclerview, 0);
        ((EditText) first.findViewById(R.id.mark)).setText("45");
        ((EditText) first.findViewById(R.id.grade)).setText("B");
        View locked = row(decor, R.id.recyclerview, 2);
        // Row 2 is locked, so its text set from code must not reach the server, which still
        // receives the loaded 88.0 for Users[2].
        assertFalse(locked.findViewById(R.id.mark).isFocusableInTouchMode());
        ((EditText) locked.findViewById(R.id.mark)).setText("10");

        marks.findViewById(R.id.submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        Map<String, String> sent = last("examMarks/addUserMarksV2");
        // Marks are sent as decimals, so "45" arrives as "45.0".
        assertEquals("45.0", sent.get("Users[0][obtained_mark]"));
        assertEquals("B", sent.get("Users[0][obtained_grade]"));
        assertEquals("501", sent.get("Users[0][student_session_id]"));
        assertEquals("88.0", sent.get("Users[2][obtained_mark]"));
        assertEquals("101", sent.get("ExamInfo[paper_id]"));

        // Reopening the same class must load the saved mark and grade back from the server.
        AddStudentMark again = openMarkEntry(classes);
        ((CheckBox) again.findViewById(R.id.cbGrade)).setChecked(true);
        View reopened = row(again.getWindow().getDecorView(), R.id.recyclerview, 0);
        assertEquals("45", ((EditText) reopened.findViewById(R.id.mark)).getText().toString());
        assertEquals("B", ((EditText) reopened.findViewById(R.id.grade)).getText().toString());
    }

    @Test
    public void principalReopensAClassAndSeesEachPaperOnce() {
        Fragment classes = open("principal", 16);
        // The first mark screen is finished so that the second opening is a fresh activity.
        openMarkEntry(classes).finish();
        AddStudentMark again = openMarkEntry(classes);
        shadowOf(again).clickMenuItem(R.id.filter);
        ListView papers = ShadowDialog.getLatestDialog().findViewById(R.id.mBottomList);
        // Two papers, each listed once, although the class was opened twice; the paper list is
        // requested once per opening.
        assertEquals(2, papers.getAdapter().getCount());
        assertEquals(2, driver.requests("ClassSections/classSectionPapers.json").size());
    }

    @Test
    public void examPickedBeforeRotationGetsTheMarks() {
        AddStudentMark marks = openMarkEntry(open("teacher", 16));
        marks.findViewById(R.id.examLay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        AppDriver.settle();
        ((EditText) row(marks.getWindow().getDecorView(), R.id.recyclerview, 0).findViewById(R.id.mark)).setText("45");
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(marks, state);
        // Saves instance state and rebuilds AddStudentMark from the same intent and state, as a
        // rotation would; the exam picked earlier must survive in that state.
        AddStudentMark turned = Robolectric.buildActivity(AddStudentMark.class, marks.getIntent()).setup(state).get();
        turned.findViewById(R.id.submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals("2", last("examMarks/addUserMarksV2").get("ExamInfo[exam_category_id]"));
    }

    @Test
    public void markAboveMaximumIsRefused() {
        AddStudentMark marks = openMarkEntry(open("teacher", 16));
        EditText mark = row(marks.getWindow().getDecorView(), R.id.recyclerview, 1).findViewById(R.id.mark);
        mark.setText("150");
        // A mark above the row's maximum is cleared at once, and a toast names the 100-mark limit.
        assertEquals("", mark.getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("100 marks"));
    }

    @Test
    public void parentOpensOnlineQuestionPaper() {
        Fragment exams = open("parent", 35);
        View paper = row(exams.getView(), R.id.updates, 0);
        assertEquals("Mathematics Unit Test 3", ((TextView) paper.findViewById(R.id.tvName)).getText().toString());
        paper.findViewById(R.id.tvAction).performClick();
        // peekNextStartedActivity reads the intent without consuming it, so follow can still start
        // that activity.
        Intent next = shadowOf(home).peekNextStartedActivity();
        assertEquals(OnlineExamWebview.class.getName(), next.getComponent().getClassName());
        Activity web = AppDriver.follow(home);
        assertEquals("http://127.0.0.1:8089/demo/QuestionBank/paper?qns_paper_id=5001",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.paymentWebView)).getLastLoadedUrl());
    }

    @Test
    public void staffListsOnlineExamsOfClassAndAttemptedUsers() {
        Fragment exams = open("principal", 35);
        exams.getView().findViewById(R.id.tvFilter).performClick();
        // Position 0 is the section with id 11.
        pickInSheet(0);
        assertEquals("11", last("QuestionBank/adminQuestionPaperList").get("class_section_id"));
        View paper = row(exams.getView(), R.id.updates, 0);
        assertEquals("Mathematics Unit Test 3", ((TextView) paper.findViewById(R.id.tvName)).getText().toString());
        // Tapping the row itself, not its action view, opens the list of users who attempted paper
        // 5001.
        paper.performClick();
        Activity users = AppDriver.follow(home);
        assertTrue(users instanceof ExamAttemptedUsers);
        assertEquals("5001", last("QuestionBank/qnsPaperAttemptedUsers").get("qns_paper_id"));
        List<String> shown = AppDriver.texts(users.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Asha Verma") && shown.contains("Rohan Das"));
    }

    /** The class names a class list shows, row by row. */
    private static List<String> classNames(View root) {
        List<String> names = new ArrayList<>();
        // Each index is laid out through row, and the 5000-pixel height keeps every class row
        // visible.
        for (int i = 0; i < ((RecyclerView) root.findViewById(R.id.updates)).getAdapter().getItemCount(); i++)
            names.add(((TextView) row(root, R.id.updates, i).findViewById(R.id.title)).getText().toString());
        return names;
    }

    @Test
    public void principalSeesSameClassesWhicheverMenuOpensFirst() {
        // Results lists the login's classes; Feedback then Student Records take the cached list.
        Fragment classes = open("principal", 16);
        assertEquals(List.of("Class 5-A", "Class 6-B"), classNames(classes.getView()));
        // Tapping the first class sends the exam category request with that class's id.
        row(classes.getView(), R.id.updates, 0).performClick();
        AppDriver.settle();
        assertEquals("11", last("v1/exam_category.json").get("class_section_id"));
        // Each menu switch is settled before the next, so Student Records opens only after
        // Feedback has loaded.
        home.selectMenu(22);
        AppDriver.settle();
        home.selectMenu(27);
        AppDriver.settle();
        // Student Records defaults to the first cached class, Class 5-A with id 11.
        assertEquals("Class 5-A", ((TextView) home.findViewById(R.id.tvFilter)).getText().toString());
        assertEquals("11", last("users/studentList.json").get("class_section_id"));
    }

    @Test
    public void ceoResultsListClassesOfSchool() {
        Fragment classes = open("ceo", 16);
        assertEquals(List.of("Class 5-A", "Class 6-B"), classNames(classes.getView()));
        // One class list request covers the first listing.
        assertEquals(1, driver.requests("ClassSections.json").size());
        // Another school picked at the badge: Results loads that school's classes.
        home.findViewById(R.id.tvBadge).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        AppDriver.settle();
        // Switching school sends a second class list request instead of reusing the first school's
        // classes.
        assertEquals(2, driver.requests("ClassSections.json").size());
        // The fragment is looked up again in R.id.container, so the check reads whatever the
        // container holds after the switch.
        assertEquals(List.of("Class 5-A", "Class 6-B"), classNames(home.getSupportFragmentManager().findFragmentById(R.id.container).getView()));
    }
}
