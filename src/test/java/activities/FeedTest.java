/*
 * Each test signs in through AppDriver, opens a menu for a kind of user, acts on the views and
 * checks both what is shown and the form fields StubServer received. Helpers find the first
 * RecyclerView under a view, lay a list out and tap a row by its text, and post a message by
 * running PostingService by hand from the intent the screen started. A fresh AppDriver is built
 * before every test and stopped after it.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zennolix.activities.feedback.FeedbackFragment;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.networkOperations.PostingService;
import com.zennolix.pdf.PDFViewer;
import com.zennolix.player.PlayerActivity;
import com.zennolix.ho.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import guestlogin.UserLoginListFragment;
import server.StubServer;
import testsupport.AppDriver;
import ui.audio.AudioPlayerDialog;

/** The activity feed, its details, homework and news letters, run from sign-in as a user would. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when the test failed, so the driver is stopped after every test.
        app.stop();
    }

    /**
     * Depth-first search returning the first RecyclerView in child order, the view itself
     * included; null when the tree has none, and callers use the result directly, so a missing
     * list fails with a NullPointerException.
     */
    static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * An empty list throws IndexOutOfBoundsException, which fails the test when the expected
     * request never happened.
     */
    private static StubServer.Received last(List<StubServer.Received> list) {
        return list.get(list.size() - 1);
    }

    /** Lays the list out and taps the row holding the given text. */
    /** Writes the message on a create screen, sends it and lets PostingService post it; returns what v1/activity/add got. */
    private StubServer.Received post(Activity create, String message) {
        ((TextView) create.findViewById(R.id.msg)).setText(message);
        // Send makes the screen start PostingService; Robolectric only records that start, so the
        // intent is fetched below and the service run by hand.
        create.findViewById(R.id.send).performClick();
        AppDriver.settle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // create then startCommand with start id 1 runs one posting pass, as the system would on a
        // real start.
        Robolectric.buildService(PostingService.class, service).create().startCommand(0, 1);
        AppDriver.settle();
        // The last add request is the one this post made.
        return last(app.requests("v1/activity/add"));
    }

    /**
     * The fixed 720 px width and up to 20000 px height let the RecyclerView lay out enough rows
     * that the target is among its children; a row beyond that height would not be found.
     */
    private static void tap(View list, String text) {
        // Lists inside a fragment view are not laid out by the test runner on their own, so
        // measure and layout are done here before reading children.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        AppDriver.settle();
        RecyclerView rows = recycler(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppDriver.texts(rows.getChildAt(i)).contains(text)) {
                // The click listener may sit on an inner layout, so the loop below descends
                // through first children until one has a listener; a leaf without one is clicked
                // anyway.
                View row = rows.getChildAt(i);
                while (!row.hasOnClickListeners() && row instanceof ViewGroup) row = ((ViewGroup) row).getChildAt(0);
                row.performClick();
                AppDriver.settle();
                return;
            }
        }
        // The message lists every text under the list, to show what was there instead.
        throw new AssertionError(text + " not in " + AppDriver.texts(list));
    }

    @Test
    public void parentPagesTheFeedAndFiltersItByDate() {
        Fragment feed = app.openMenu("parent", 1);
        assertTrue(AppDriver.texts(feed.getView()).contains("Sports day"));

        // Scrolling well past the loaded rows makes the feed ask for its next page, paged by
        // last_sync_date.
        recycler(feed.getView()).scrollBy(0, 5000);
        AppDriver.settle();
        assertEquals("2026-12-11 08:00:00", last(app.requests("v1/activity/activityV2")).fields.get("last_sync_date"));

        feed.getView().findViewById(R.id.tvFilter).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 11 is the twelfth month, which shows as 12 in
        // the strings checked below.
        picker.updateDate(2026, 11, 15);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // The picked day goes out as date_range at midnight, while the filter label shows the day
        // alone.
        assertEquals("2026-12-15 00:00:00", last(app.requests("v1/activity/activityV2")).fields.get("date_range"));
        assertEquals("2026-12-15", ((TextView) feed.getView().findViewById(R.id.tvFilter)).getText().toString());
    }

    @Test
    public void principalPagesTheAlmanacList() {
        // Menu 30 pages like the parent feed, but its requests carry activity_type 11.
        Fragment feed = app.openMenu("principal", 30);
        recycler(feed.getView()).scrollBy(0, 5000);
        AppDriver.settle();
        StubServer.Received more = last(app.requests("v1/activity/activityV2"));
        assertEquals("11", more.fields.get("activity_type"));
        assertEquals("2026-12-11 08:00:00", more.fields.get("last_sync_date"));
    }

    @Test
    public void principalFiltersTheAlmanacListWhileAPageLoads() {
        Fragment feed = app.openMenu("principal", 30);
        RecyclerView list = recycler(feed.getView());
        // A 300 px list makes the scroll reach the end and start a page load whose reply has not
        // yet come, which downLoader being visible confirms.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 300);
        list.scrollBy(0, 5000);
        assertEquals(View.VISIBLE, feed.getView().findViewById(R.id.downLoader).getVisibility());
        feed.getView().findViewById(R.id.tvFilter).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 11, 15);
        // What the OK button does, before the page's reply can land.
        picker.onClick(picker, DatePickerDialog.BUTTON_POSITIVE);
        AppDriver.settle();
        // The filtered list is loaded from its start, not appended to the page of the old one.
        StubServer.Received filtered = null;
        // Only the first request with date_range counts, the one the filter sent, not any paging
        // request after it.
        for (StubServer.Received asked : app.requests("v1/activity/activityV2")) {
            if (filtered == null && asked.fields.containsKey("date_range")) filtered = asked;
        }
        assertEquals("2026-12-15 00:00:00", filtered.fields.get("date_range"));
        // An empty last_sync_date is how a from-the-start load shows in the fields, and the loader
        // must be hidden again.
        assertEquals("", filtered.fields.get("last_sync_date"));
        assertEquals(View.GONE, feed.getView().findViewById(R.id.downLoader).getVisibility());
    }

    @Test
    public void openingAnUnreadEntryShowsItAndMarksItRead() {
        Fragment feed = app.openMenu("principal", 30);
        // The first laid-out row is the entry with activity_id 501 checked below.
        recycler(feed.getView()).getChildAt(0).performClick();
        AppDriver.settle();
        Activity details = AppDriver.follow(feed.getActivity());
        List<String> shown = AppDriver.texts(details.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Sports day is on Friday. Children come in sports uniform."));
        assertTrue(shown.toString(), shown.contains("sports_day.jpg"));
        // Opening the details must also send the read-status update for that same entry.
        assertEquals("501", last(app.requests("v1/activity/updateReadStatus")).fields.get("activity_id"));
    }

    @Test
    public void entrysFeedbackLoadsOnRefreshAfterAFailedLoad() throws Exception {
        Fragment feed = app.openMenu("principal", 30);
        tap(feed.getView(), "Maths");
        // The stand-in has no activityFeedback answer, so the thread's first load fails.
        FragmentActivity details = (FragmentActivity) AppDriver.follow(feed.getActivity());
        FeedbackFragment thread = (FeedbackFragment) details.getSupportFragmentManager().findFragmentById(R.id.flFeedback);
        // Copying the feedbackListV2 reply to this path gives the refresh an answer; Files.copy
        // fails if the file already exists, and finally deletes it so later tests again see the
        // first load fail.
        Path file = Paths.get("stubs/server/data/feedback/activityFeedback.json");
        try {
            Files.copy(Paths.get("stubs/server/data/feedback/feedbackListV2.json"), file);
            thread.onRefresh();
            AppDriver.settle();
        } finally {
            Files.delete(file);
        }
        // Two requests: the failed first load and the refresh.
        assertEquals(2, app.requests("feedback/activityFeedback").size());
        assertTrue(thread.getFeedbackList().stream().anyMatch(f -> "The homework load is heavy this week.".equals(f.parentName)));
    }

    @Test
    public void typeFeedListsHomework() {
        Fragment feed = app.openMenu("principal", 19);
        assertTrue(AppDriver.texts(feed.getView()).contains("Read chapter 6 and answer the questions at its end."));
    }

    @Test
    public void eventsListShowsSchoolEvents() {
        Fragment events = app.openMenu("principal", 8);
        assertTrue(AppDriver.texts(events.getView()).contains("Annual day rehearsal in the main hall."));
        // The first events request, the one the screen opened with, must ask for activity_type 6.
        assertEquals("6", app.requests("v1/activity/events").get(0).fields.get("activity_type"));
    }

    @Test
    public void parentSeesHomeworkOfTheirChildsClass() {
        Fragment homework = app.openMenu("parent", 4);
        assertTrue(AppDriver.texts(homework.getView()).contains("Read chapter 6 and answer the questions at its end."));
    }

    @Test
    public void teacherSeesDiary() {
        Fragment diary = app.openMenu("teacher", 24);
        assertTrue(AppDriver.texts(diary.getView()).contains("Draw the water cycle in your notebook."));
    }

    @Test
    public void newsLettersList() {
        Fragment news = app.openMenu("principal", 23);
        String shown = AppDriver.texts(news.getView()).toString();
        assertTrue(shown, shown.contains("December news letter"));
    }

    @Test
    public void teacherPostsAndDeletesHomework() {
        Activity create = homeworkOfFirstClass();
        StubServer.Received posted = post(create, "Read chapter 3");
        assertEquals("Read chapter 3", posted.fields.get("description"));
        // Homework posts go out with type 3 and the first class's section id 11; the diary post
        // further down uses type 9 and section 12.
        assertEquals("3", posted.fields.get("type"));
        assertEquals("11", posted.fields.get("class_section_id"));

        // The delete icon of the first row opens a confirmation; its positive action sends
        // activityDelete for the row's id.
        recycler(create.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.ivDelete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppDriver.settle();
        assertEquals("602", last(app.requests("v1/activity/activityDelete")).fields.get("activity_id"));
    }

    /** Once the entry is sent the field is empty, so send stays off: no blank homework can follow. */
    @Test
    public void sendStaysOffOnceTheHomeworkIsSent() {
        Activity create = homeworkOfFirstClass();
        post(create, "Read chapter 3");
        // Advances the main looper 300 ms so any delayed re-enabling of send would have run before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(create.findViewById(R.id.send).isClickable());
    }

    @Test
    public void teacherEditsADiaryEntry() {
        Fragment diary = app.openMenu("teacher", 24);
        // Row 1 is the diary entry with id 602 that the edit below sends.
        recycler(diary.getView()).getChildAt(1).performClick();
        AppDriver.settle();
        Activity details = AppDriver.follow(diary.getActivity());
        // clickMenuItem returns true only when the details screen's menu handles the edit action.
        assertTrue(shadowOf(details).clickMenuItem(R.id.action_edit_almanac));
        Activity edit = AppDriver.follow(details);
        ((TextView) edit.findViewById(R.id.description)).setText("Draw and label the water cycle.");
        edit.findViewById(R.id.tvUpdate).performClick();
        // Update starts PostingService too, run by hand as in post.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(PostingService.class, service).create().startCommand(0, 1);
        AppDriver.settle();
        StubServer.Received posted = last(app.requests("v1/activity/postActivity.json"));
        assertEquals("602", posted.fields.get("id"));
        assertEquals("Draw and label the water cycle.", posted.fields.get("description"));
        // Editing only the text must still send the existing attachment under files[0].
        assertEquals("water_cycle.jpg", posted.fields.get("files[0][media_name]"));
        // The edit screen closes itself once the update is handed to the service.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void teacherPostsADiaryForAClassAParentHasNoAdd() {
        Fragment diary = app.openMenu("teacher", 24);
        HomeScreen home = (HomeScreen) diary.getActivity();
        // Calls the handler directly with the toolbar's Add item, as a tap on it would.
        home.onOptionsItemSelected(addAction(home));
        // Add shows the teacher's classes; picking Class 6-B leads to the create screen for
        // section 12.
        tap(diary.getView(), "Class 6-B");
        Activity create = AppDriver.follow(home);
        StubServer.Received posted = post(create, "Bring the signed report card.");
        assertEquals("Bring the signed report card.", posted.fields.get("description"));
        assertEquals("9", posted.fields.get("type"));
        assertEquals("12", posted.fields.get("class_section_id"));

        // After signing out, the parent on the same diary menu must find no Add item.
        home.appLogout();
        assertNull(addAction(app.openMenu("parent", 24).requireActivity()));
    }

    /** HomeScreen's Add action on its toolbar, or null. */
    private static MenuItem addAction(Activity home) {
        // Items are matched by title against R.string.home_add, so the check follows that string's
        // text.
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (home.getString(R.string.home_add).contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        }
        return null;
    }

    /** The teacher's homework screen of the first class on the homework menu (4). */
    private Activity homeworkOfFirstClass() {
        Fragment f = app.openMenu("teacher", 4);
        recycler(f.getView()).getChildAt(0).performClick();
        AppDriver.settle();
        return AppDriver.follow(f.getActivity());
    }

    /** The CEO's new-notice screen, opened with the create button on the notices (menu 28). */
    private Activity newNotice(String user) {
        Activity home = app.openMenu(user, 28).requireActivity();
        home.findViewById(R.id.ivCreate).performClick();
        return AppDriver.follow(home);
    }

    @Test
    public void ceoSendsANoticeToBothSchoolsButNotAnEmptyOne() {
        Activity notice = newNotice("ceo");
        ((TextView) notice.findViewById(R.id.edtMsg)).setText("  ");
        // A message of only spaces must not open the school picker, so no dialog exists yet.
        notice.findViewById(R.id.ivSend).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        ((TextView) notice.findViewById(R.id.edtMsg)).setText("Staff meeting on Monday at 9 am.");
        notice.findViewById(R.id.ivSend).performClick();
        Dialog schools = ShadowDialog.getLatestDialog();
        // Item 1 is ticked before done; the notice then goes out once per school, two add requests
        // in all, the second carrying the message.
        shadowOf((ListView) schools.findViewById(R.id.mBottomList)).performItemClick(1);
        schools.findViewById(R.id.done).performClick();
        AppDriver.settle();
        List<StubServer.Received> sent = app.requests("v1/activity/add");
        assertEquals(2, sent.size());
        assertEquals("Staff meeting on Monday at 9 am.", sent.get(1).fields.get("description"));
        // "Sent" in the list shows the notice was recorded on screen after sending.
        assertTrue(AppDriver.texts(notice.findViewById(R.id.mRecyclerView)).contains("Sent"));
    }

    /** With one school there is nothing to pick: the notice goes to it at once. */
    @Test
    public void ceoOfOneSchoolSendsANoticeAtOnce() {
        // The ceo1 account has one school, so send skips the picker.
        Activity notice = newNotice("ceo1");
        ((TextView) notice.findViewById(R.id.edtMsg)).setText("Staff meeting on Monday at 9 am.");
        notice.findViewById(R.id.ivSend).performClick();
        AppDriver.settle();
        // Exactly one add request, with no dialog step.
        assertEquals(1, app.requests("v1/activity/add").size());
        assertTrue(AppDriver.texts(notice.findViewById(R.id.mRecyclerView)).contains("Sent"));
    }

    @Test
    public void eventAttachmentsOpenEachInItsViewer() {
        Fragment events = app.openMenu("principal", 8);
        // Row 1 is the event with four attachments.
        recycler(events.getView()).getChildAt(1).performClick();
        Activity attachments = AppDriver.follow(events.getActivity());
        RecyclerView grid = recycler(attachments.getWindow().getDecorView());
        // The grid order fixes the indexes used below: 0 video, 1 image, 2 audio, 3 pdf.
        assertEquals(List.of("science_fair_talk.mp4", "science_fair.jpg", "science_fair_song.mp3", "science_fair_rules.pdf"), AppDriver.texts(grid));
        grid.getChildAt(0).performClick();
        Intent video = shadowOf(attachments).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/media/science_fair_talk.mp4", video.getStringExtra("path"));
        // ShadowMediaPlayer needs media info registered for the audio's data source, here 30000 ms
        // long, before the player dialog loads it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8089/media/science_fair_song.mp3"), new ShadowMediaPlayer.MediaInfo(30000, 0));
        grid.getChildAt(2).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AudioPlayerDialog);
        grid.getChildAt(3).performClick();
        Intent pdf = shadowOf(attachments).getNextStartedActivity();
        assertEquals(PDFViewer.class.getName(), pdf.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/media/science_fair_rules.pdf", pdf.getStringExtra("path"));
        grid.getChildAt(1).performClick();
        Activity images = AppDriver.follow(attachments);
        // The image viewer's title counts all four attachments, with the tapped image second.
        assertEquals("2 of 4", ((Toolbar) images.findViewById(R.id.toolbar)).getTitle().toString());
        // The image loads asynchronously, so settle up to ten times until its request arrives.
        for (int i = 0; i < 10 && app.requests("science_fair.jpg").isEmpty(); i++) AppDriver.settle();
        assertTrue(app.requests("science_fair.jpg").size() > 0);
    }

    @Test
    public void parentSwitchedToFromAnotherAccountGetsHomeworkOfTheirChildsClass() {
        Fragment news = app.openMenu("principal", 23);
        Activity home = news.getActivity();
        // "Switch" in the drawer opens login with the list of saved accounts.
        tap(home.findViewById(R.id.drawerList), "Switch");
        Activity login = AppDriver.follow(home);
        Fragment users = ((FragmentActivity) login).getSupportFragmentManager()
                .findFragmentByTag(UserLoginListFragment.class.getSimpleName());
        // Picks the saved parent account from that list, which opens its home screen.
        tap(users.requireView(), "Suresh Verma (Parent)");
        HomeScreen parentHome = (HomeScreen) AppDriver.follow(login);
        // Menu 4 is homework; its first request must use the child's class section 11, not
        // anything left from the principal's session.
        parentHome.selectMenu(4);
        AppDriver.settle();
        assertEquals("11", app.requests("v1/activity.json").get(0).fields.get("class_section_id"));
    }

    @Test
    public void parentReadsNoticesOfTheirChildsClass() {
        Fragment notices = app.openMenu("parent", 28);
        String shown = AppDriver.texts(notices.getView()).toString();
        assertTrue(shown, shown.contains("Library week starts Monday."));
        // The first notices request must carry activity_type 1 and the child's class section id.
        StubServer.Received asked = app.requests("news.json").get(0);
        assertEquals("1", asked.fields.get("activity_type"));
        assertEquals("11", asked.fields.get("class_section_id"));
    }
}
