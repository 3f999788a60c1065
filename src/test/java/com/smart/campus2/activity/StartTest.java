/*
 * Runs the start path as a device would: `LauncherActivity` opens the landing page on first use,
 * then login and main, and on later starts goes to login or main depending on the saved login
 * state. Each screen is started from the intent its predecessor issued, so extras carry through as
 * they would on a device. `launch` moves the main looper's clock past the launcher's delay and
 * returns the intent it started.
 */
package com.smart.campus2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.smart.campus2.AppContext;
import com.smart.campus2.AppPreference;
import com.smart.campus2.AppTest;
import com.smart.campus2.R;
import com.smart.campus2.bean.OperationResult;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The app starts as a phone starts it: launcher, landing page on first use, login, main screen. */
public class StartTest extends AppTest {

    /** Launcher after its 2 s delay: the screen it opens. */
    private static Intent launch() {
        Activity launcher = start(LauncherActivity.class);
        // Advances the main looper's virtual clock by 2000 ms, so the launcher's delayed step runs
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(launcher.isFinishing());
        return next(launcher);
    }

    @Test
    public void firstStartGoesThroughLandingAndLoginToMain() {
        Intent landing = launch();
        assertEquals(LandingPageActivity.class.getName(), landing.getComponent().getClassName());
        // Prints each screen change to the test output as a trace of the path taken.
        System.out.println("screen: LauncherActivity -> LandingPageActivity");

        Activity page = start(LandingPageActivity.class, landing);
        page.findViewById(R.id.btn_confirm).performClick();
        Intent login = next(page);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        System.out.println("screen: LandingPageActivity -> LoginActivity");

        LoginActivity screen = start(LoginActivity.class, login);
        ((EditText) screen.findViewById(R.id.id_et_account)).setText(MOBILE);
        ((EditText) screen.findViewById(R.id.id_et_pwd)).setText(PASSWORD);
        screen.findViewById(R.id.id_btn_dl).performClick();
        // Login goes to the server asynchronously, so the test waits for the screen to finish
        // before reading its next intent.
        waitUntil(() -> screen.isFinishing());
        Intent main = next(screen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The app saved the login answer under "OperationResult". Its access token maps to this
        // mobile in the server's token table, so the app kept the token the server issued.
        OperationResult o = (OperationResult) AppContext.getInstance().readObject("OperationResult");
        assertEquals(MOBILE, server.store.tokens.get(o.getAccess_token()));
        assertTrue(AppPreference.I().isLogin());
        System.out.println("screen: LoginActivity -> MainActivity");

        assertNotNull(start(MainActivity.class, main));
        System.out.println("screen: MainActivity");
    }

    @Test
    public void laterStartsGoToLoginOrMain() {
        // Clearing the first-use flag makes the launcher skip the landing page.
        AppPreference.I().putBoolean("isfirstuse", false);
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        // With a saved login, the same launcher now routes to main instead of login.
        loggedIn(MOBILE);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStays() {
        LoginActivity screen = start(LoginActivity.class);
        ((EditText) screen.findViewById(R.id.id_et_account)).setText(MOBILE);
        ((EditText) screen.findViewById(R.id.id_et_pwd)).setText("wrong");
        screen.findViewById(R.id.id_btn_dl).performClick();
        // Waits for any toast, then checks its text is the wrong-credentials message.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("账号或者密码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(next(screen));
        assertFalse(AppPreference.I().isLogin());
    }
}
