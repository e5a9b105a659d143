/*
 * Sends real requests through NetworkRequest to an in-process StubServer on a free port. Each test
 * then checks what the server received and which ApiCallback methods ran, in what order and on
 * which thread. setUp starts a fresh server and activity for each test, and tearDown stops the
 * server. The shared events list collects callback calls, and awaitFinish polls it while draining
 * the main looper so that callbacks posted there run. Before each call, onStub rewrites the
 * UserInfo server URL to the stub's port.
 */
package com.zennolix.networkOperations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import network.ApiCallback;
import okhttp3.FormBody;
import server.StubServer;
import user.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Requests as the app sends them (ApiRequest.logout, BaseActivity's update check), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // ESchoolApp is not in the build yet
public class NetworkRequestTest {
    private StubServer stub;
    private Activity activity;
    /**
     * Callback calls in arrival order, with each success entry prefixed by the thread it ran on;
     * both tests assert on the exact sequence.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Receives the exception passed to the error listener, and stays null if the listener never
     * runs.
     */
    private Exception error;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for any free port, which onStub reads back with getPort.
        stub = new StubServer(0, Paths.get("stubs/server/data"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** The callback records what it got and on which thread. */
    private final ApiCallback callback = new ApiCallback() {
        @Override
        public void onSuccess(Object result) {
            // A "main:" prefix shows the reply was delivered on the main thread rather than on the
            // worker that made the request.
            events.add((Looper.myLooper() == Looper.getMainLooper() ? "main:" : "worker:") + result);
        }

        @Override
        public void onFailure() {
            events.add("failure");
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }
    };

    private void awaitFinish() throws InterruptedException {
        // Polls up to 200 times at 25 ms each, about five seconds in all, and stops once "finish"
        // arrives; if it never does, the loop simply ends and the assertions fail.
        for (int i = 0; i < 200 && !events.contains("finish"); i++) {
            Thread.sleep(25);
            // Idling the main looper runs callbacks posted to it; without this step, main-thread
            // callbacks would never run under Robolectric and "finish" would never appear.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The configured server URL (R.string.server_url_pattern) with the in-process stand-in's port. */
    private String onStub(String serverUrl) {
        // Replaces only the first ":digits/" segment, so ":8080/" becomes ":" plus the stub's port
        // and "/"; a URL with no such segment comes back unchanged.
        return serverUrl.replaceFirst(":\\d+/", ":" + stub.getPort() + "/");
    }

    @Test
    public void logoutReachesTheStandInWithItsFieldsAndTheReplyArrivesOnTheMainThread() throws Exception {
        // addCommonFields reads from this UserInfo, as the role_id and school_code values asserted
        // below show.
        UserInfo userInfo = UserInfo.getInstance(activity);
        userInfo.setSchoolCode("demo");
        userInfo.setUserId(301);
        userInfo.setRoleId(5);
        FormBody.Builder formBody = new FormBody.Builder();
        // user_id is added here by hand, while the common fields supply role_id, school_code and
        // device_type.
        formBody.add("user_id", "" + 301);
        NetworkRequest.addCommonFields(activity, formBody, userInfo);

        new NetworkRequest(activity, callback).execute("users/logout", onStub(userInfo.getServerUrl()),
                formBody.build(), false, NetworkRequest.ApiTarget.APP1);
        awaitFinish();

        // The first recorded request; this test makes only one call.
        StubServer.Received request = stub.received.get(0);
        assertEquals("POST", request.method);
        assertEquals("users/logout", request.path);
        assertEquals("301", request.fields.get("user_id"));
        assertEquals("5", request.fields.get("role_id"));
        assertEquals("demo", request.fields.get("school_code"));
        assertEquals("android", request.fields.get("device_type"));
        // Exactly two events, one success and then finish, with no failure in between.
        assertEquals(2, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("main:"));
        // substring(5) drops the "main:" prefix, leaving the reply body to parse as JSON.
        assertTrue(new JSONObject(events.get(0).substring(5)).getBoolean("success"));
        assertEquals("finish", events.get(1));
    }

    @Test
    public void unreachableServerEndsInOnFailureAndTheErrorListener() throws Exception {
        String server = onStub(UserInfo.getInstance(activity).getServerUrl());
        // The server is stopped after its port has been read, so the connection fails and the
        // request takes the failure path.
        stub.stop();
        NetworkRequest request = new NetworkRequest(activity, callback);
        request.setErrorListener(e -> error = e);

        request.execute("v1/versions/check_updates", server, new FormBody.Builder().build(), false,
                NetworkRequest.ApiTarget.APP1);
        awaitFinish();

        // Failure comes before finish, and no success is recorded.
        assertEquals(List.of("failure", "finish"), events);
        assertNotNull(error);
    }
}
