package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.zennolix.activities.SplashScreen;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.ho.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import schooldata.SchoolCache;
import schooldata.SpecificationCache;
import schooldata.StudentCache;
import schooldata.TimeSlotCache;
import server.StubServer;

/**
 * Runs the app from its start as a user would, against the school-server stand-in on the port of
 * R.string.server_url_pattern: SplashScreen, Login (school code demo, password demo123), HomeScreen,
 * a menu. Tests read what the stand-in received.
 */
public final class AppDriver {
    public final StubServer stub;

    public AppDriver() throws IOException {
        // A fresh process: the app's in-memory caches start empty.
        SchoolCache.reset();
        SpecificationCache.reset();
        StudentCache.reset();
        TimeSlotCache.reset();
        // lifecycle-process's owner (a static) has seen no screen, and the system creates the
        // manifest's providers, which Robolectric doesn't.
        try {
            for (String name : new String[]{"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
                Field field = ProcessLifecycleOwner.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(ProcessLifecycleOwner.get(), name.endsWith("Sent") ? (Object) true : (Object) 0);
            }
            ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
            Application app = RuntimeEnvironment.getApplication();
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                app.getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        stub = new StubServer(8089, Paths.get("stubs/server/data"));
    }

    public void stop() {
        stub.stop();
    }

    /** Starts SplashScreen, lets its delay pass and returns the screen it opens. */
    public Activity start() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        return follow(splash);
    }

    /** From a fresh start, signs in on Login with the given user and password; returns the next screen. */
    public Activity login(String user, String password) {
        Activity login = start();
        ((TextView) login.findViewById(R.id.schoolCode)).setText("demo");
        ((TextView) login.findViewById(R.id.email)).setText(user);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in).performClick();
        // The login answer comes from another thread; a busy machine may take a few seconds.
        for (int i = 0; i < 20; i++) {
            settle();
            Activity next = follow(login);
            if (next != login) {
                return next;
            }
        }
        return login;
    }

    /** Signs in and opens the given menu of HomeScreen; returns the fragment on show. */
    public Fragment openMenu(String user, int menuId) {
        HomeScreen home = (HomeScreen) login(user, "demo123");
        home.selectMenu(menuId);
        settle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Starts the screen the given one asked for, as the system would, and lets its requests answer. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return from;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, next).setup().get();
            settle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app read the device's photos, videos and audio, as a user who allowed it. */
    public static void allowMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
    }

    /** Answers the picker the screen started last with one small JPEG photo of that name; returns its Uri. */
    public static Uri pickPhoto(Activity screen, String name) throws IOException {
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        File photo = new File(screen.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<Uri> picked = new ArrayList<>(List.of(Uri.fromFile(photo)));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", picked));
        return picked.get(0);
    }

    /** Lets background requests finish and their callbacks run on the main thread. */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The requests the stand-in got for this path (without school code and query). */
    public List<StubServer.Received> requests(String path) {
        List<StubServer.Received> found = new ArrayList<>();
        synchronized (stub.received) {
            for (StubServer.Received r : stub.received) {
                if (r.path.equals(path)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    /** The visible texts of a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
