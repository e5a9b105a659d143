/*
 * Runs each attendance job for the parent, teacher, principal and CEO roles from the app's start
 * through AppDriver, then checks either what the screens show or the form fields the stub server
 * received. Taking attendance follows a floating button on the home screen into a take screen,
 * marks rows and submits through a verify dialog; only asserts that a path got exactly one request
 * and returns that request's fields. The punch-in test also points external storage at the app's
 * capture folder and clears FileProvider's cached paths, then writes the selfie, hands back the
 * camera result and runs PostingService itself.
 */
package attendancejobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zennolix.ho.R;
import com.zennolix.networkOperations.PostingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.StubServer;
import storage.StoragePaths;
import testsupport.AppDriver;

/** The attendance jobs, run from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Taps a row of the take-attendance list, lets the verify dialog open and submits it. */
    private static void verifyAndSubmit(Activity take) {
        // The take screen's submit opens a verify dialog, taken as the latest dialog, and that
        // dialog's own submit sends the request; settling after each tap lets the dialog appear
        // and the request go out.
        take.findViewById(R.id.submit).performClick();
        AppDriver.settle();
        Dialog verify = ShadowDialog.getLatestDialog();
        verify.findViewById(R.id.submit).performClick();
        AppDriver.settle();
    }

    /**
     * Fails if the path got no request or more than one, so a duplicate submit is caught here.
     */
    private Map<String, String> only(String path) {
        List<StubServer.Received> sent = app.requests(path);
        assertEquals(1, sent.size());
        return sent.get(0).fields;
    }

    @Test
    public void parentSeesMonthCalendarWithReasonsAndYearList() {
        Fragment attendance = app.openMenu("parent", 2);
        View root = attendance.getView();
        // The yearly page lists each month of viewV2/601 with its percentages.
        List<String> texts = AppDriver.texts(root);
        // The yearly page lists months with their percentages.
        assertTrue(texts.toString(), texts.contains("Oct 2026") && texts.contains("76.9%") && texts.contains("Nov 2026"));

        // Back to October on the monthly calendar, then the day with a reason (3rd: absent, "Fever").
        root.findViewById(R.id.leftButton).performClick();
        root.findViewById(R.id.leftButton).performClick();
        assertTrue(AppDriver.texts(root).contains("October, 2026"));
        View calendar = root.findViewById(R.id.calendar);
        // Day cells are tagged with suffixes 1 to 42, six rows of seven. Hidden cells are skipped,
        // so only a visible cell showing 3 is taken.
        for (int i = 1; i <= 42; i++) {
            TextView day = calendar.findViewWithTag("dayOfTheMonthText" + i);
            if (day != null && day.getVisibility() == View.VISIBLE && day.getText().toString().equals("3")) {
                // The circle marker tagged with the same cell number must be visible, and tapping
                // the cell's layout opens a popup whose text is the reason.
                assertEquals(View.VISIBLE, calendar.findViewWithTag("dayOfTheMonthCircleImage1" + i).getVisibility());
                calendar.findViewWithTag("dayOfTheMonthLayout" + i).performClick();
                break;
            }
        }
        // The tip is read from the application's latest popup window, not from the fragment's
        // views.
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(tip);
        assertEquals("Fever", ((TextView) tip.getContentView()).getText().toString());
    }

    @Test
    public void teacherSubmitsTheMarksAndLeaveTypesTheListRecords() {
        Activity home = app.openMenu("teacher", 2).requireActivity();
        // fbFab1 starts the take screen for the class.
        home.findViewById(R.id.fbFab1).performClick();
        Activity take = AppDriver.follow(home);
        RecyclerView list = take.findViewById(R.id.recyclerview);
        List<String> texts = AppDriver.texts(list);
        assertTrue(texts.toString(), texts.toString().contains("Asha Verma") && texts.toString().contains("Riya Nair"));

        // Sorted as listed: Asha present (one tap), Kabir absent (two taps), Riya on medical leave.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        list.getChildAt(1).performClick();
        list.getChildAt(2).findViewById(R.id.ivOption).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 2 of the row's option menu gives the leave mark.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(2));
        AppDriver.settle();
        verifyAndSubmit(take);

        // class_section_id 11 and the three rows in list order: P, A, and L with is_full_day 2 set
        // from the menu item.
        Map<String, String> sent = only("Attendances/takeStudentAttendance.json");
        assertEquals("11", sent.get("class_section_id"));
        assertEquals("601", sent.get("studentInfo[0][student_session_id]"));
        assertEquals("P", sent.get("studentInfo[0][attendance_status]"));
        assertEquals("602", sent.get("studentInfo[1][student_session_id]"));
        assertEquals("A", sent.get("studentInfo[1][attendance_status]"));
        assertEquals("603", sent.get("studentInfo[2][student_session_id]"));
        assertEquals("L", sent.get("studentInfo[2][attendance_status]"));
        assertEquals("2", sent.get("studentInfo[2][is_full_day]"));
    }

    @Test
    public void principalSeesTabsStaffClassCountsAndPicksADate() {
        Fragment attendance = app.openMenu("principal", 2);
        View root = attendance.getView();
        ((ViewPager) root.findViewById(R.id.mViewPager)).setCurrentItem(2);
        AppDriver.settle();
        List<String> texts = AppDriver.texts(root);
        assertTrue(texts.toString(), texts.containsAll(List.of("MY ATTENDANCE", "STAFF", "STUDENTS")));
        // Staff of attendance_count and the class-wise counts (class 5 A: 28 present, 2 absent).
        assertTrue(texts.toString(), texts.contains("Meena Iyer") && texts.contains("Class 5 A") && texts.contains("28"));

        // The date action is the toolbar menu's first item, triggered by its id rather than by a
        // tap.
        Menu menu = ((Toolbar) attendance.requireActivity().findViewById(R.id.toolbar)).getMenu();
        assertEquals("Select date", String.valueOf(menu.getItem(0).getTitle()));
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 11 is December, so the label reads 10-12-2026 and a count request carries
        // 2026-12-10; any of the count requests may be the one carrying it.
        picker.updateDate(2026, 11, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.texts(root).contains("Current date: 10-12-2026"));
        boolean asked = false;
        for (StubServer.Received r : app.requests("principal/attendances/attendance_count")) {
            asked |= "2026-12-10".equals(r.fields.get("date"));
        }
        assertTrue(asked);
    }

    @Test
    public void principalTakesStudentAttendance() {
        Activity home = app.openMenu("principal", 2).requireActivity();
        home.findViewById(R.id.fbFab1).performClick();
        Activity take = AppDriver.follow(home);
        RecyclerView list = take.findViewById(R.id.recyclerview);
        assertTrue(AppDriver.texts(list).toString().contains("Asha Verma"));
        list.getChildAt(0).performClick();
        verifyAndSubmit(take);

        // Only the first row was tapped, so the second is sent as NM; created_by is the
        // principal's id.
        Map<String, String> sent = only("principal/attendances/take_student_attendance");
        assertEquals("601", sent.get("data[0][student_session_id]"));
        assertEquals("P", sent.get("data[0][attendance_status]"));
        assertEquals("NM", sent.get("data[1][attendance_status]"));
        assertEquals("101", sent.get("data[0][created_by]"));
    }

    @Test
    public void principalTakesStaffAttendance() {
        Activity home = app.openMenu("principal", 2).requireActivity();
        home.findViewById(R.id.fbFab2).performClick();
        Activity take = AppDriver.follow(home);
        RecyclerView list = take.findViewById(R.id.recyclerview);
        assertTrue(AppDriver.texts(list).toString().contains("Meena Iyer"));
        list.getChildAt(0).performClick();
        verifyAndSubmit(take);

        // user_id 201 for the first staff row, and NM for the second row, which was not tapped.
        Map<String, String> sent = only("principal/attendances/take_staff_attendance");
        assertEquals("201", sent.get("data[0][user_id]"));
        assertEquals("P", sent.get("data[0][attendance_status]"));
        assertEquals("NM", sent.get("data[1][attendance_status]"));
    }

    @Test
    public void principalTakesStaffAttendanceForAnEarlierDate() {
        Activity home = app.openMenu("principal", 2).requireActivity();
        home.findViewById(R.id.fbFab2).performClick();
        Activity take = AppDriver.follow(home);
        take.findViewById(R.id.tvDate).performClick();
        // Three days back is worked out with Calendar, so the test holds on any run date. The same
        // Calendar is formatted as yyyy-MM-dd to compare with the sent field.
        Calendar day = Calendar.getInstance(Locale.ENGLISH);
        day.add(Calendar.DATE, -3);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        ((RecyclerView) take.findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        verifyAndSubmit(take);

        String picked = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime());
        assertEquals(picked, only("principal/attendances/take_staff_attendance").get("data[0][attendence_date]"));
    }

    /**
     * StoragePaths is fixed when first used in this JVM, under an earlier test's files folder, where
     * one process would have kept its own: let the app's FileProvider share files there.
     */
    private static void shareStoragePaths() throws Exception {
        // External storage is pointed at the parent of captureImagesDir. FileProvider's static
        // sCache map is cleared through reflection so that provider paths are read again under
        // that root.
        ShadowEnvironment.setExternalStorageDirectory(new File(StoragePaths.captureImagesDir).getParentFile().toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The selfie goes to S3 before the punch is posted; S3 can't be reached here, so the punch is followed to the upload's failure report. */
    @Test
    public void principalPunchesInWithASelfieInsideTheSchoolArea() throws Exception {
        Activity home = app.openMenu("principal", 2).requireActivity();
        shareStoragePaths();
        // Location, camera and media permissions are granted up front so the punch flow meets no
        // permission request.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.ACCESS_MEDIA_LOCATION);
        LocationManager gps = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A camera activity registered with the shadow package manager for ACTION_IMAGE_CAPTURE in
        // the default category, so the capture intent resolves to it.
        ComponentName camera = new ComponentName("camera.app", "Camera");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(camera, capture);

        home.findViewById(R.id.fbFab3).performClick();
        Activity mine = AppDriver.follow(home);
        // Opening the punch screen asks principal/attendances/latlng for the school's point,
        // sending the principal's user id.
        assertEquals("101", app.requests("principal/attendances/latlng").get(0).fields.get("user_id"));
        // About 11 m from the school's point (28.6139, 77.209), within its 25 m accuracy and 30 m.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.6140);
        here.setLongitude(77.2090);
        here.setAccuracy(10);
        // A GPS fix is fed to the shadow LocationManager; after settling, a visible submit button
        // shows that the point was accepted as inside the area.
        shadowOf(gps).simulateLocation(here);
        AppDriver.settle();
        TextView submit = mine.findViewById(R.id.submit);
        assertEquals(View.VISIBLE, submit.getVisibility());
        submit.performClick();
        // The submit tap opens a popup list, and item 0 of it starts the capture.
        shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(0);

        ShadowActivity.IntentForResult selfie = shadowOf(mine).getNextStartedActivityForResult();
        // Other activities may have been started for a result first, so they are skipped until the
        // capture intent appears; the loop ends in a NullPointerException if no capture was
        // started.
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(selfie.intent.getAction())) {
            selfie = shadowOf(mine).getNextStartedActivityForResult();
        }
        // A 400 by 500 JPEG is written under captureImagesDir, named with the last segment of the
        // app's output Uri, before the OK result is sent with no data.
        Uri output = selfie.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(StoragePaths.captureImagesDir, output.getLastPathSegment()))) {
            Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(mine).receiveResult(selfie.intent, Activity.RESULT_OK, null);

        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The upload intent carries the stamped file's path; the name begins with the user's name
        // and the file is not empty.
        File stamped = new File(upload.getStringExtra("path"));
        assertTrue(stamped.getName().startsWith("Anita_Kapoor_") && stamped.length() > 0);
        // PostingService is run by hand; the loop settles at most 20 times while no toast has been
        // shown, and the toast read afterwards reports the failed upload.
        Robolectric.buildService(PostingService.class, upload).create().startCommand(0, 1);
        for (int i = 0; i < 20 && ShadowToast.getTextOfLatestToast() == null; i++) {
            AppDriver.settle();
        }
        assertEquals("Image uploading failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ceoSeesTheSchoolsMonthlyAttendance() {
        Fragment overview = app.openMenu("ceo", 2);
        // The overview's texts hold the month label and its counts.
        List<String> texts = AppDriver.texts(overview.getView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Oct 2026", "90", "5", "3")));
        // The students and staff pages each ask the selected school's server.
        assertEquals(2, app.requests("v1/attendances/listv2.json").size());
    }

    @Test
    public void teacherOpensTheVirtualClassAttendancePage() {
        Fragment page = app.openMenu("teacher", 39);
        // The page's WebView is left on about:blank, while one WebView/vcAttendance request goes
        // to the server.
        android.webkit.WebView web = page.getView().findViewById(R.id.mWebView);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertEquals(1, app.requests("WebView/vcAttendance").size());
    }
}
