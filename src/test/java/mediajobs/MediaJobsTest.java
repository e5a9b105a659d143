/*
 * Runs the app's media screens end to end under Robolectric: live streaming, web pages per menu,
 * virtual classes, a course code check, the e-class player for video, audio and outside links, web
 * file downloads, and photo editing before a feedback attachment. JUnit builds a new instance per
 * test method, so the constructor gives each test its own AppDriver, and stop releases it
 * afterwards. Tests sign in through openMenu or login, then check screen state together with the
 * requests the driver's server recorded. Helper only insists a path got exactly one request, row
 * finds a list row by its text after a fixed layout, and openPoem prepares the audio fixture used
 * by two tests.
 */
package mediajobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.activities.webview.UDTWebview;
import com.zennolix.fragments.livestreaming.FullViewStreaming;
import com.zennolix.ho.R;
import com.zennolix.image_editing.EditPhotoActivity;
import android.widget.ListView;
import android.webkit.MimeTypeMap;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.robolectric.Robolectric;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import org.robolectric.shadows.ShadowDownloadManager;
import ui.audio.AudioPlayerDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.widget.SeekBar;
import android.widget.TextView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import static org.junit.Assert.assertFalse;
import com.zennolix.player.PlayerActivity;
import com.zennolix.activities.virtualclass.VirtualClassActivity;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

import server.StubServer;
import testsupport.AppDriver;

/** The media jobs of the app, each run from the start through Login and the menu it lives in. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    private final AppDriver app;

    public MediaJobsTest() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Fails with the path as its message unless exactly one request reached this path, then
     * returns that request.
     */
    private StubServer.Received only(String path) {
        List<StubServer.Received> found = app.requests(path);
        assertEquals(path, 1, found.size());
        return found.get(0);
    }

    @Test
    public void liveStreamingPlaysAChannelCountsDownItsDailyLimitAndOpensTheFullView() {
        Fragment live = app.openMenu("teacher", 11);
        View root = live.getView();
        // The channel label joins title and plan as title(plan).
        assertTrue(AppDriver.texts(root).contains("Class Room 1(Daily 60 min)"));

        root.findViewById(R.id.ivPlay).performClick();
        // The countdown starts at 45:00 for this channel, so 3 s after play the timer reads 44:57,
        // checked only as 44:5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String timer = ((android.widget.TextView) root.findViewById(R.id.tvTimer)).getText().toString();
        assertTrue(timer, timer.startsWith("44:5"));

        root.findViewById(R.id.ivExpand).performClick();
        ShadowActivity.IntentForResult full = shadowOf(live.getActivity()).getNextStartedActivityForResult();
        // Expand starts the full view for a result, with request code 2224.
        assertEquals(2224, full.requestCode);
        assertEquals(FullViewStreaming.class.getName(), full.intent.getComponent().getClassName());
    }

    @Test
    public void aReloadWithFewerChannelsThanThePickedOneFallsBackToTheFirst() throws Exception {
        Fragment live = app.openMenu("teacher", 11);
        View root = live.getView();
        root.findViewById(R.id.ivPlay).performClick();
        root.findViewById(R.id.tvFilter).performClick();
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.mBottomList);
        // Picks the second channel from the filter sheet, so index 1 becomes the current choice.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        // The first channel's limit runs out and the list comes again with that channel alone.
        Path file = Paths.get("stubs/server/data/eView.json");
        // The data file's bytes are kept and written back in finally, so later tests read the
        // unchanged file even if idling throws.
        byte[] kept = Files.readAllBytes(file);
        try {
            // The rewritten list has a single channel, so the picked index 1 no longer exists
            // after the reload.
            Files.write(file, ("{\"success\": true, \"result\": [{\"api_url\": \"http://127.0.0.1:8089/demo/stream/class-room-1.mp4\","
                    + " \"title\": \"Class Room 1\", \"plan\": \"Daily 60 min\", \"time_left\": 45}]}").getBytes(StandardCharsets.UTF_8));
            // 46 minutes is past a 45-minute limit, so the reload happens inside the try while the
            // one-channel file is in place.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(46));
            AppDriver.settle();
        } finally {
            Files.write(file, kept);
        }
        // With index 1 gone, the filter shows the label of index 0.
        assertEquals("Class Room 1(Daily 60 min)", ((TextView) root.findViewById(R.id.tvFilter)).getText().toString());
    }

    @Test
    public void onlineAulaLoadsThePageTheServerGivesForMenu33() {
        Fragment aula = app.openMenu("teacher", 33);
        // The page for this menu is fetched with menu_id 33.
        assertEquals("33", only("webView/webView").fields.get("menu_id"));
        WebView web = aula.getView().findViewById(R.id.mWebView);
        // The server's page is loaded as a data: URL, so only the start of that URL is compared.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("data:text/html,<h2>School web page </h2>"));
    }

    @Test
    public void webMenuLoadsItsOwnPage() {
        Fragment page = app.openMenu("principal", 45);
        // This menu fetches its page from its own path, webView3, with menu_id 45.
        assertEquals("45", only("webView/webView3").fields.get("menu_id"));
        WebView web = page.getView().findViewById(R.id.mWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("data:text/html,<h2>School web page 3</h2>"));
    }

    @Test
    public void contentMenuLoadsTheContentPage() {
        Fragment content = app.openMenu("parent", 42);
        // This page's request is checked by role_id 5 instead of a menu id.
        assertEquals("5", only("webView/contentView").fields.get("role_id"));
        WebView web = content.getView().findViewById(R.id.mWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("data:text/html,<h2>Content</h2>"));
    }

    @Test
    public void virtualClassListsTheServersClasses() {
        Fragment vc = app.openMenu("teacher", 34);
        // The dashboard shown after login asks for activityV2 too, without the virtual-class type.
        assertTrue(app.requests("v1/activity/activityV2").stream().anyMatch(r -> "15".equals(r.fields.get("activity_type"))));
        RecyclerView list = vc.getView().findViewById(R.id.updates);
        // measure(0, 0) means UNSPECIFIED in both directions, so the list sizes to its content;
        // layout then gives it 4000 px of height to build rows in.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertTrue(AppDriver.texts(list).contains("Sports day"));
    }

    @Test
    public void dlpmCourseVerifiesACodeAtTheUrlTheSchoolServerGives() {
        Fragment dlpm = app.openMenu("teacher", 38);
        View root = dlpm.getView();
        ((EditText) root.findViewById(R.id.editCode)).setText(" MATH5 ");
        // The code was typed with spaces around it; the request below carries it trimmed, as
        // MATH5.
        root.findViewById(R.id.tvVerify).performClick();
        AppDriver.settle();
        assertEquals("MATH5", only("api/DlpmCourse/courseByCode").fields.get("code"));
        // A verified code hides the code card and lists the course in the selection view.
        assertEquals(View.GONE, root.findViewById(R.id.cvCode).getVisibility());
        assertTrue(AppDriver.texts(root.findViewById(R.id.mSelectionView)).contains("Numbers and Shapes"));
    }

    @Test
    public void dlpmCourseRefusesAnEmptyCode() {
        Fragment dlpm = app.openMenu("teacher", 38);
        View root = dlpm.getView();
        ((EditText) root.findViewById(R.id.editCode)).setText("  ");
        // A code of spaces only trims to empty: no request goes out and the code card stays
        // visible.
        root.findViewById(R.id.tvVerify).performClick();
        AppDriver.settle();
        assertTrue(app.requests("api/DlpmCourse/courseByCode").isEmpty());
        assertEquals(View.VISIBLE, root.findViewById(R.id.cvCode).getVisibility());
    }

    @Test
    public void aboutUsInTheDrawerShowsTheSchoolsPage() {
        Activity home = app.login("principal", "demo123");
        RecyclerView drawer = home.findViewById(R.id.drawerList);
        // The drawer is laid out 8000 px tall so entries far down the list, About Us among them,
        // become children to search.
        drawer.measure(0, 0);
        drawer.layout(0, 0, 1080, 8000);
        View about = null;
        // Keeps the last row whose texts include "About Us"; if none does, about stays null and
        // the click below throws.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (AppDriver.texts(drawer.getChildAt(i)).contains("About Us")) {
                about = drawer.getChildAt(i);
            }
        }
        about.performClick();
        Activity page = AppDriver.follow(home);
        assertTrue(page instanceof UDTWebview);
        WebView web = page.findViewById(R.id.paymentWebView);
        // The about page is compared as the whole URL, not only its start.
        assertEquals("data:text/html,<h2>About Demo Public School</h2>", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aVirtualClassIsJoinedWithTheMeetingItNames() {
        Fragment vc = app.openMenu("teacher", 34);
        // The class row is found by its title text rather than by its position.
        row(vc, R.id.updates, "Maths live class").performClick();
        Activity details = AppDriver.follow(vc.requireActivity());
        assertTrue(shadowOf(details).clickMenuItem(R.id.action_join_class));
        AppDriver.settle();
        // Joining first asks the server for the meeting config, sending the class's meeting id.
        assertEquals("81234567890", only("v1/activity/getVirtualClassConfig").fields.get("meeting_id"));
        Activity meeting = AppDriver.follow(details);
        assertTrue(meeting instanceof VirtualClassActivity);
        // The meeting password from that config reaches the meeting screen as an intent extra.
        assertEquals("frac5", meeting.getIntent().getStringExtra("meeting_password"));
        // The meeting SDK's stand-in has no meeting server: the join fails and the screen closes.
        assertTrue(meeting.isFinishing());
    }

    /**
     * Returns the first row whose texts contain this text, after laying the list out at 1080x4000,
     * taller than the InfoJobsTest helper so that more rows are built. If no row matches, it fails
     * with the text and every text the list shows.
     */
    private static View row(Fragment fragment, int recyclerId, String text) {
        RecyclerView list = fragment.getView().findViewById(recyclerId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + AppDriver.texts(list));
    }

    @Test
    public void aVideoOfTheEClassContentPlaysInThePlayer() {
        Fragment content = app.openMenu("parent", 13);
        row(content, R.id.updates, "Water cycle").performClick();
        Activity player = AppDriver.follow(content.requireActivity());
        assertTrue(player instanceof PlayerActivity);
        StyledPlayerView view = player.findViewById(R.id.player_view);
        assertEquals("http://127.0.0.1:8089/demo/media/water_cycle.mp4",
                view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(view.getPlayer().getPlayWhenReady());
        // Fullscreen turns the screen to landscape; back then returns it to portrait and leaves
        // the player open instead of finishing it.
        view.findViewById(R.id.exo_fullscreen_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertFalse(player.isFinishing());
    }

    /** The parent's e-class content (menu 13): taps its 65-second poem and returns the dialog shown 200 ms later. */
    private Dialog openPoem() {
        String poem = "http://127.0.0.1:8089/demo/media/poem.mp3";
        // ShadowMediaPlayer needs info for a data source before that source can play, so the poem
        // is registered here as 65000 ms long with no preparation delay, before the tap opens it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(poem), new ShadowMediaPlayer.MediaInfo(65000, 0));
        Fragment content = app.openMenu("parent", 13);
        row(content, R.id.updates, "Poem recitation").performClick();
        // The dialog appears 200 ms after the tap, so the looper is advanced that far before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aPausedAudioPlaysOnFromWhereItWasSeekedTo() {
        AudioPlayerDialog dialog = (AudioPlayerDialog) openPoem();
        // Lets the poem play for 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View play = dialog.findViewById(R.id.ivPlay);
        SeekBar bar = dialog.findViewById(R.id.sbProgress);
        // The first click pauses playback.
        play.performClick();
        // What dragging the bar to 0:40 reports.
        dialog.onProgressChanged(bar, 40000, true);
        // The second click resumes from the sought position: the bar holds 40000, not the 5 s
        // reached before the pause.
        play.performClick();
        assertEquals(40000, bar.getProgress());
    }

    @Test
    public void aYouTubeLessonOfTheEClassContentGoesToTheYouTubeApp() {
        Fragment content = app.openMenu("parent", 13);
        row(content, R.id.updates, "Fractions - video lesson").performClick();
        // A video-site lesson leaves the app: the tap starts a VIEW intent for the watch URL
        // instead of the in-app player.
        Intent youtube = shadowOf(content.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=dQw4w9WgXcQ"), youtube.getData());
    }

    @Test
    public void anAudioOfTheEClassContentPlaysInTheAudioDialog() {
        Dialog dialog = openPoem();
        assertTrue(dialog instanceof AudioPlayerDialog);
        // Once prepared, the loading label is hidden and the bar's maximum equals the registered
        // 65000 ms.
        assertEquals(View.GONE, dialog.findViewById(R.id.tvLoading).getVisibility());
        assertEquals(65000, ((SeekBar) dialog.findViewById(R.id.sbProgress)).getMax());
        // After 1.1 s the time label has been refreshed; it ends with the total, 65000 ms shown as
        // 01:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(((TextView) dialog.findViewById(R.id.tvTime)).getText().toString().endsWith(" / 01:05"));
    }

    @Test
    public void aFileLinkOfAWebPageIsDownloadedToTheDownloadsFolder() {
        AppDriver.allowMedia();
        Fragment page = app.openMenu("principal", 45);
        WebView web = page.getView().findViewById(R.id.mWebView);
        String url = "http://127.0.0.1:8089/demo/media/fee_receipt.pdf";
        // Calls the web view's download listener directly, as a tap on a file link would, with
        // 1200 as the content length.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "Mozilla", "attachment", "application/pdf", 1200);
        DownloadManager manager = (DownloadManager) page.requireContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download is queued, for this URL, and saved as fee_receipt.pdf in the public
        // Downloads directory.
        assertEquals(1, shadowOf(manager).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        assertEquals(Uri.parse(url), request.getUri());
        assertTrue(request.getDestination().toString().endsWith("/" + Environment.DIRECTORY_DOWNLOADS + "/fee_receipt.pdf"));
    }

    @Test
    public void aPickedPhotoIsEditedBeforeItIsAttachedToFeedback() throws Exception {
        AppDriver.allowMedia();
        // Robolectric's MimeTypeMap has no mappings of its own, so jpg is mapped to image/jpeg for
        // code that looks up the picked file's type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        Fragment feedback = app.openMenu("parent", 22);
        Activity home = feedback.requireActivity();
        feedback.getView().findViewById(R.id.ivAttach).performClick();
        ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choice 1 of the attach dialog leads to picking a photo.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        Uri photo = AppDriver.pickPhoto(home, "class_photo.jpg");

        // The picked photo is not attached at once: EditPhotoActivity is started for a result,
        // carrying the photo's URI as its data.
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(EditPhotoActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(photo, edit.intent.getData());
        // Robolectric only records started activities, so the editor is built from the recorded
        // intent here.
        Activity editor = Robolectric.buildActivity(EditPhotoActivity.class, edit.intent).setup().get();
        editor.findViewById(R.id.tvRotate).performClick();
        editor.findViewById(R.id.tvDone).performClick();
        assertTrue(editor.isFinishing());
        Intent edited = shadowOf(editor).getResultIntent();
        // Delivers the editor's result to the home activity, as the system would once the editor
        // finishes.
        shadowOf(home).receiveResult(edit.intent, shadowOf(editor).getResultCode(), edited);

        // The attachment shown is the edited file: its name matches the result's path, starts with
        // edited_, and the file is not empty.
        String name = ((TextView) feedback.getView().findViewById(R.id.tvFile)).getText().toString();
        assertEquals(new File(edited.getData().getPath()).getName(), name);
        assertTrue(name.startsWith("edited_"));
        assertTrue(new File(edited.getData().getPath()).length() > 0);
        assertEquals(View.VISIBLE, feedback.getView().findViewById(R.id.llFile).getVisibility());
    }
}
