/*
 * Gives each test a fresh local backend server plus helpers to drive the app on Robolectric.
 * Before each test, the server starts and AppContext's addresses are pointed at it; after the
 * test, it stops. The helpers seed a logged-in state, pump the main looper while waiting for
 * asynchronous answers, and start activities through their lifecycle.
 */
package com.smart.campus2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import backend.BackendStub;
import com.google.gson.Gson;
import com.smart.campus2.bean.OperationResult;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Base of the app's tests: the backend stand-in on 127.0.0.1, with AppContext pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String MOBILE = "13800000001", PASSWORD = "123456";

    protected BackendStub server;

    @Before
    public void startServer() throws Exception {
        server = BackendStub.start();
        // API is built from IP, so it has to be reassigned after IP changes.
        AppContext.IP = server.ip();
        AppContext.API = AppContext.IP + "v1/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Leaves the app as a login by that account leaves it: token cached, flags set. */
    protected void loggedIn(String mobile) {
        String token = UUID.randomUUID().toString();
        // The server has to know the token, or it would not recognise the cached one. The school
        // id preference is copied from the server's user record.
        server.store.tokens.put(token, mobile);
        OperationResult o = new Gson().fromJson(
                "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\"}", OperationResult.class);
        AppContext.getInstance().saveObject(o, OperationResult.class.getSimpleName());
        AppPreference.I().setLogin(true);
        AppPreference.I().setAccount(mobile);
        AppPreference.I().putBoolean("isfirstuse", false);
        AppPreference.I().setSchoolId(server.store.user(mobile).sid);
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive from worker threads. */
    protected static void waitUntil(BooleanSupplier done) {
        // Ten-second deadline. Each round idles the main looper so posted callbacks run, then
        // sleeps 10 ms so worker threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        // setup() runs the activity through create, start and resume, so it is ready for clicks.
        return c.setup().get();
    }

    /** The next activity the given one started, or null. */
    protected static Intent next(Activity from) {
        // Takes the intent off the recorded queue, so a second call returns the following one.
        return shadowOf(from).getNextStartedActivity();
    }
}
