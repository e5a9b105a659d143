/*
 * Drives the app's school information, gallery, calendar, e-document, e-class, syllabus, timetable
 * and vehicle screens end to end under Robolectric. Each test gets a fresh AppDriver in setUp,
 * signs in as a role and opens a menu by id through openMenu, then acts on the views and checks
 * both what is shown and which requests the driver's server recorded. The row helper lays out a
 * RecyclerView at a fixed 1080x1920 size so its children exist before they are clicked. Timed
 * behaviour such as the slider and map polling is advanced with the main looper's idleFor, and
 * AppDriver.settle is called after each action whose effect is checked.
 */
package infojobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zennolix.activities.locate_vehicle.LocateVehicle;
import com.zennolix.ho.R;
import com.zennolix.models.Vehicle;
import com.zennolix.networkOperations.PostingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import server.StubServer;
import testsupport.AppDriver;

/** School information, gallery, calendar, e-documents, e-class content, syllabus, timetable and transport. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {
    /**
     * Replaced in setUp and stopped in tearDown, so each test starts from a new driver with its
     * own recorded requests.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // JUnit runs @After whether the test passed or failed, so the driver is stopped in both
        // cases.
        app.stop();
    }

    /**
     * Returns the child at this position of the RecyclerView with this id. A RecyclerView creates
     * its children only while it lays out, so the list is first measured and laid out at an exact
     * 1080x1920 frame. Position counts the rows that fit in that frame from the top, and
     * ViewGroup.getChildAt returns null past the last one.
     */
    private static View row(Fragment fragment, int recyclerId, int position) {
        RecyclerView list = fragment.getView().findViewById(recyclerId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    /** The user has allowed the app to read media files. */
    @Test
    public void schoolInformationShowsImagesWithBulletsAndAdvances() {
        // Signs in as the parent and opens menu 10, returning the fragment that menu shows.
        Fragment info = app.openMenu("parent", 10);
        assertTrue(AppDriver.texts(info.getView()).get(0).startsWith("Demo Public School was founded in 1985."));
        ViewPager pager = info.getView().findViewById(R.id.viewpager);
        // One bullet view per slider page: the adapter count and the bullet count are both 5.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, ((android.view.ViewGroup) info.getView().findViewById(R.id.bulletsLay)).getChildCount());
        // The slider moves one page per 5 s, so 5100 ms is just past the first step and the pager
        // goes from 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(1, pager.getCurrentItem());
        // Every image shows, the last one too, then the slider wraps to the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
        // Three more 5 s steps from index 1 reach index 4, the last of the five.
        assertEquals(4, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // One more step past index 4 goes back to 0 rather than staying on the last page.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void galleryOpensAnAlbumsImages() {
        Fragment gallery = app.openMenu("teacher", 9);
        // Each album row shows its name and then a photo count, with the singular "photo" for a
        // count of 1.
        assertEquals(List.of("Annual Day 2025", "3 photos", "Sports Meet", "1 photo"), AppDriver.texts(gallery.getView()));
        // Clicking the first album asks for that album's images, the path ending in its id 41, and
        // then starts the image screen.
        row(gallery, R.id.updates, 0).performClick();
        AppDriver.settle();
        assertEquals(1, app.requests("gallery/gallery_list/41").size());
        Activity images = AppDriver.follow(gallery.requireActivity());
        assertEquals("ShowImages", images.getClass().getSimpleName());
    }

    @Test
    public void calendarListsTheSchoolEvents() {
        Fragment calendar = app.openMenu("teacher", 8);
        List<String> texts = AppDriver.texts(calendar.getView());
        // The whole text list is the failure message, so a miss prints everything the screen
        // showed.
        assertTrue(texts.toString(), texts.contains("Annual day rehearsal in the main hall."));
        assertTrue(texts.toString(), texts.contains("Science fair for classes 6 to 8."));
    }

    @Test
    public void principalPicksAStaffMemberAndDeletesADocument() {
        Fragment edoc = app.openMenu("principal", 12);
        // Opening the screen as principal sends the first document request with user_id 201.
        assertEquals("201", app.requests("verification_documents").get(0).fields.get("user_id"));
        // The delete icon of the first row opens a confirmation dialog; only its positive button
        // sends the delete request counted below.
        row(edoc, R.id.mRecyclerView, 0).findViewById(R.id.tvDelete).performClick();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals(1, app.requests("verification_documents/delete_document").size());
    }

    @Test
    public void documentSaveWithoutATypeIsRefused() {
        Fragment edoc = app.openMenu("teacher", 12);
        edoc.getView().findViewById(R.id.tvSave).performClick();
        // With no document type chosen, save shows this toast instead of sending anything.
        assertEquals(edoc.getString(R.string.please_select_document_type), ShadowToast.getTextOfLatestToast());
    }

    /** The S3 upload can't finish here (no AWS): the save is followed to the upload's failure report. */
    @Test
    public void documentWithAnAttachmentGoesToTheUploadService() throws Exception {
        Fragment edoc = app.openMenu("teacher", 12);
        Activity home = edoc.requireActivity();
        // Media access is granted before the attach tap, which then leads to the photo pick below.
        AppDriver.allowMedia();
        edoc.getView().findViewById(R.id.tvDocType).performClick();
        // Item 1 of the type sheet is the "Address proof" type that the text check below expects.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mBottomList)).performItemClick(1);
        edoc.getView().findViewById(R.id.tvAttachDoc).performClick();
        Uri picked = AppDriver.pickPhoto(home, "degree.jpg");
        assertTrue(AppDriver.texts(edoc.getView()).containsAll(List.of("Address proof", picked.toString())));
        edoc.getView().findViewById(R.id.tvSave).performClick();

        // Save does not post the file itself: it starts PostingService with an intent whose "path"
        // extra names a copy of the file, which must be non-empty.
        Intent upload = shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(PostingService.class.getName(), upload.getComponent().getClassName());
        assertTrue(new File(upload.getStringExtra("path")).length() > 0);
        // Robolectric records started services without running them, so the service is built and
        // started here with the recorded intent.
        Robolectric.buildService(PostingService.class, upload).create().startCommand(0, 1);
        // The failure report arrives asynchronously: up to 20 settles are run, stopping as soon as
        // any toast appears.
        for (int i = 0; i < 20 && ShadowToast.getTextOfLatestToast() == null; i++) {
            AppDriver.settle();
        }
        assertEquals("Document uploading failed", ShadowToast.getTextOfLatestToast());
        // After the failed upload the progress indicator is hidden again.
        assertEquals(View.GONE, edoc.getView().findViewById(R.id.pbUploading).getVisibility());
    }

    @Test
    public void eClassContentLoadsTheNextPage() {
        Fragment updates = app.openMenu("parent", 13);
        List<String> texts = AppDriver.texts(updates.getView());
        assertTrue(texts.toString(), texts.contains("Water cycle"));
        // A second eclasses request means the next page was asked for; that second request is the
        // one carrying last_sync_date.
        assertTrue(app.requests("eclasses").size() >= 2);
        assertEquals("2025-12-07 09:00:00", app.requests("eclasses").get(1).fields.get("last_sync_date"));
    }

    @Test
    public void syllabusListsTheClassSyllabi() {
        Fragment syllabus = app.openMenu("parent", 20);
        assertEquals(List.of("Mathematics - Class 5", "English - Class 5"), AppDriver.texts(syllabus.getView()));
        // The syllabus list is fetched for class section 11.
        assertEquals("11", app.requests("syllabus.json").get(0).fields.get("class_section_id"));
    }

    @Test
    public void tappingASyllabusOpensItInThePdfViewer() {
        Fragment syllabus = app.openMenu("parent", 20);
        AppDriver.allowMedia();
        row(syllabus, R.id.updates, 0).performClick();
        AppDriver.settle();
        // The tap first downloads the pdf once from the server, then opens the viewer on the saved
        // copy under a PDF directory.
        assertEquals(1, app.requests("media/syllabus_maths_5.pdf").size());
        Activity viewer = AppDriver.follow(syllabus.requireActivity());
        assertEquals("PDFViewer", viewer.getClass().getSimpleName());
        assertTrue(viewer.getIntent().getStringExtra("path").endsWith("/PDF/syllabus_maths_5.pdf"));
        // No pdfium on the JVM: the viewer ends on its error path.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.tvError).getVisibility());
    }

    @Test
    public void timetableListsTheClassPeriods() {
        Fragment timetable = app.openMenu("parent", 17);
        List<String> texts = AppDriver.texts(timetable.getView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Mathematics", "08:00-08:45", "Meena Rao", "Science")));
        // The timetable request is sent for class section 11.
        assertEquals("11", app.requests("time_table/time_table_list").get(0).fields.get("class_section_id"));
    }

    @Test
    public void sectionPickedWhileAnotherLoadsIsFetched() {
        Fragment timetable = app.openMenu("principal", 17);
        // Picks row 1 and then, without settling in between, row 0, so the second pick arrives
        // while the first pick's load is still pending.
        for (int section : new int[]{1, 0}) {
            timetable.getView().findViewById(R.id.tvFilter).performClick();
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mBottomList)).performItemClick(null, section, section);
        }
        AppDriver.settle();

        // Two requests for section 11 are expected, the one on opening and the one for the
        // re-picked row 0; a count of 1 would mean the second pick was dropped while the other
        // load ran.
        int first = 0;
        for (StubServer.Received r : app.requests("time_table/time_table_list"))
            if ("11".equals(r.fields.get("class_section_id"))) first++;
        assertEquals(2, first);
    }

    @Test
    public void parentLocatesTheBus() {
        Fragment locate = app.openMenu("parent", 14);
        locate.getView().findViewById(R.id.locate_your_bus).performClick();
        AppDriver.settle();
        Activity map = AppDriver.follow(locate.requireActivity());
        assertEquals("LocateVehicle", map.getClass().getSimpleName());
        // The screen keeps polling every 30 s and draws the path through each position.
        String path = "gps/vehicles";
        // One vehicles request is sent when the map opens.
        assertEquals(1, app.requests(path).size());
        // 60 s of idle time at one poll per 30 s adds two polls: 1 + 2 = 3 requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AppDriver.settle();
        assertEquals(3, app.requests(path).size());
        // The map fragment's view is drawn onto a 1080x1920 bitmap canvas; any line recorded on
        // that canvas is taken as the drawn path.
        View mapView = ((androidx.fragment.app.FragmentActivity) map).getSupportFragmentManager().findFragmentById(R.id.container).getView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888));
        mapView.draw(canvas);
        assertTrue(shadowOf(canvas).getLinePaintHistoryCount() > 0);
    }

    @Test
    public void staffListVehiclesAndOpenOne() {
        Fragment vehicles = app.openMenu("principal", 14);
        // Row is called before texts are read because its layout is what creates the list's rows.
        View second = row(vehicles, R.id.updates, 1);
        assertEquals(List.of("DL 1PC 4321", "Ramesh Singh (9810000001)", "DL 1PC 5555", "Gopal Das (9810000002)"),
                AppDriver.texts(vehicles.getView()));
        second.performClick();
        Activity map = AppDriver.follow(vehicles.requireActivity());
        assertEquals("LocateVehicle", map.getClass().getSimpleName());
        // The clicked vehicle reaches the map screen as a parcelable extra keyed by the Vehicle
        // class name.
        assertEquals("DL 1PC 5555", map.getIntent().<Vehicle>getParcelableExtra(Vehicle.class.getName()).name);
    }

    @Test
    public void openedVehicleKeepsItsTitleWhenTheScreenTurns() {
        Fragment vehicles = app.openMenu("principal", 14);
        row(vehicles, R.id.updates, 1).performClick();
        // The started intent is replayed into a new LocateVehicle; recreate then goes through a
        // configuration change, after which the toolbar title must still name the vehicle.
        Intent open = shadowOf(vehicles.requireActivity()).getNextStartedActivity();
        ActivityController<LocateVehicle> screen = Robolectric.buildActivity(LocateVehicle.class, open).setup();
        screen.recreate();
        assertEquals("DL 1PC 5555", String.valueOf(((Toolbar) screen.get().findViewById(R.id.toolbar)).getTitle()));
    }
}
