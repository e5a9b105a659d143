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

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.activities.webview.UDTWebview;
import com.zennolix.fragments.livestreaming.FullViewStreaming;
import com.zennolix.ho.R;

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

    /** openMenu, letting a login answer that comes late (a cold first test) arrive before going on. */
    private Fragment open(String user, int menuId) {
        Activity screen = app.login(user, "demo123");
        for (int i = 0; i < 10 && !(screen instanceof HomeScreen); i++) {
            AppDriver.settle();
            screen = AppDriver.follow(screen);
        }
        ((HomeScreen) screen).selectMenu(menuId);
        AppDriver.settle();
        return ((HomeScreen) screen).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private StubServer.Received only(String path) {
        List<StubServer.Received> found = app.requests(path);
        assertEquals(path, 1, found.size());
        return found.get(0);
    }

    @Test
    public void liveStreamingPlaysAChannelCountsDownItsDailyLimitAndOpensTheFullView() {
        Fragment live = open("teacher", 11);
        View root = live.getView();
        assertTrue(AppDriver.texts(root).contains("Class Room 1(Daily 60 min)"));

        root.findViewById(R.id.ivPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String timer = ((android.widget.TextView) root.findViewById(R.id.tvTimer)).getText().toString();
        assertTrue(timer, timer.startsWith("44:5"));

        root.findViewById(R.id.ivExpand).performClick();
        ShadowActivity.IntentForResult full = shadowOf(live.getActivity()).getNextStartedActivityForResult();
        assertEquals(2224, full.requestCode);
        assertEquals(FullViewStreaming.class.getName(), full.intent.getComponent().getClassName());
    }

    @Test
    public void onlineAulaLoadsThePageTheServerGivesForMenu33() {
        Fragment aula = open("teacher", 33);
        assertEquals("33", only("webView/webView").fields.get("menu_id"));
        WebView web = aula.getView().findViewById(R.id.mWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("data:text/html,<h2>School web page </h2>"));
    }

    @Test
    public void webMenuLoadsItsOwnPage() {
        Fragment page = open("principal", 45);
        assertEquals("45", only("webView/webView3").fields.get("menu_id"));
        WebView web = page.getView().findViewById(R.id.mWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("data:text/html,<h2>School web page 3</h2>"));
    }

    @Test
    public void contentMenuLoadsTheContentPage() {
        Fragment content = open("parent", 42);
        assertEquals("5", only("webView/contentView").fields.get("role_id"));
        WebView web = content.getView().findViewById(R.id.mWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("data:text/html,<h2>Content</h2>"));
    }

    @Test
    public void virtualClassListsTheServersClasses() {
        Fragment vc = open("teacher", 34);
        // The dashboard shown after login asks for activityV2 too, without the virtual-class type.
        assertTrue(app.requests("v1/activity/activityV2").stream().anyMatch(r -> "15".equals(r.fields.get("activity_type"))));
        RecyclerView list = vc.getView().findViewById(R.id.updates);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertTrue(AppDriver.texts(list).contains("Sports day"));
    }

    @Test
    public void dlpmCourseVerifiesACodeAtTheUrlTheSchoolServerGives() {
        Fragment dlpm = open("teacher", 38);
        View root = dlpm.getView();
        ((EditText) root.findViewById(R.id.editCode)).setText(" MATH5 ");
        root.findViewById(R.id.tvVerify).performClick();
        AppDriver.settle();
        assertEquals("MATH5", only("api/DlpmCourse/courseByCode").fields.get("code"));
        assertEquals(View.GONE, root.findViewById(R.id.cvCode).getVisibility());
        assertTrue(AppDriver.texts(root.findViewById(R.id.mSelectionView)).contains("Numbers and Shapes"));
    }

    @Test
    public void dlpmCourseRefusesAnEmptyCode() {
        Fragment dlpm = open("teacher", 38);
        View root = dlpm.getView();
        ((EditText) root.findViewById(R.id.editCode)).setText("  ");
        root.findViewById(R.id.tvVerify).performClick();
        AppDriver.settle();
        assertTrue(app.requests("api/DlpmCourse/courseByCode").isEmpty());
        assertEquals(View.VISIBLE, root.findViewById(R.id.cvCode).getVisibility());
    }

    @Test
    public void aboutUsInTheDrawerShowsTheSchoolsPage() {
        Activity home = app.login("principal", "demo123");
        RecyclerView drawer = home.findViewById(R.id.drawerList);
        drawer.measure(0, 0);
        drawer.layout(0, 0, 1080, 8000);
        View about = null;
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (AppDriver.texts(drawer.getChildAt(i)).contains("About Us")) {
                about = drawer.getChildAt(i);
            }
        }
        about.performClick();
        Activity page = AppDriver.follow(home);
        assertTrue(page instanceof UDTWebview);
        WebView web = page.findViewById(R.id.paymentWebView);
        assertEquals("data:text/html,<h2>About Demo Public School</h2>", shadowOf(web).getLastLoadedUrl());
    }
}
