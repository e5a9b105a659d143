package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolix.ho.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.time.Duration;

import server.StubServer;

/**
 * The start command (README): runs the app in Robolectric with the server stand-in on the port of
 * R.string.server_url_pattern, launches SplashScreen, lets its 2.5 s delay pass and prints the
 * screen it lands on. With -Dlogin=USER (school code demo, password demo123) it then signs in on
 * Login and prints the screen after that.
 *
 *     mvn -B -ntp test -Dtest=StartApp [-Dlogin=parent]
 *
 * Its name keeps it out of the default test run (surefire's *Test patterns).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer stub = new StubServer(8089, Paths.get("stubs/server/data"));
        try {
            // By name: the launcher class is built only with the whole HomeScreen/menu cycle.
            Activity splash = Robolectric.buildActivity(Class.forName("com.zennolix.activities.SplashScreen")
                    .asSubclass(Activity.class)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            Activity screen = follow(splash);
            print(screen);

            String user = System.getProperty("login");
            if (user != null && !user.isEmpty()) {
                ((TextView) screen.findViewById(R.id.schoolCode)).setText("demo");
                ((TextView) screen.findViewById(R.id.email)).setText(user);
                ((TextView) screen.findViewById(R.id.password)).setText("demo123");
                screen.findViewById(R.id.sign_in).performClick();
                settle();
                print(follow(screen));
            }
        } finally {
            stub.stop();
        }
    }

    /** Starts the screen the given one asked for, as the system would, and lets its requests answer. */
    private static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return from;
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return screen;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + screen.getClass().getName() + "\n" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.append("  ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
