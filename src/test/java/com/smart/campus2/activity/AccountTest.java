/*
 * Drives account flows end to end through real activities against the local backend server,
 * checking both the screens and the server's store. Tests type into fields and click views, then
 * wait for toasts, dialogs or finishing activities, because answers arrive asynchronously. open
 * starts the screen a test launched from its recorded intent, and result hands a child screen's
 * result back to its parent, doing between two activities what the system would.
 */
package com.smart.campus2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.campus2.AppPreference;
import com.smart.campus2.AppTest;
import com.smart.campus2.R;
import com.smart.campus2.dialog.BusyOnlineDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs through their screens: register, log in, forgotten password, profile, settings, forced log-out. */
public class AccountTest extends AppTest {
    /**
     * A second mobile number, used for accounts a test creates or moves an account to.
     */
    static final String NEW = "13900000009";

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void toast(String text) {
        // Waits instead of reading once, because the toast follows an HTTP answer delivered on the
        // main looper.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts the screen the given one opened, as the system would. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // next() removes the intent from the queue. The launch is checked and consumed before the
        // child is started with that same intent and its extras.
        Intent i = next(from);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return start(type, i);
    }

    /** Hands the result the child screen set back to its parent. */
    static void result(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // Pops the parent's pending for-result request and delivers the child's result code and
        // data to the parent, as happens when the child finishes.
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private void login(String mobile, String password) {
        LoginActivity screen = start(LoginActivity.class);
        type(screen, R.id.id_et_account, mobile);
        type(screen, R.id.id_et_pwd, password);
        screen.findViewById(R.id.id_btn_dl).performClick();
        // Waiting for the screen to finish covers the asynchronous login. The screen it started
        // has to be MainActivity.
        waitUntil(screen::isFinishing);
        assertEquals(MainActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void registerWithSmsCodeAndSchoolThenLogIn() {
        Register02Activity reg = start(Register02Activity.class);
        type(reg, R.id.id_et_moblie, NEW);
        reg.findViewById(R.id.id_btn_verification).performClick();
        toast("短信验证码已经发送成功");
        assertFalse(reg.findViewById(R.id.id_btn_verification).isEnabled());

        reg.findViewById(R.id.id_et_school).performClick();
        SchoolChooseActivity choose = open(reg, SchoolChooseActivity.class);
        ListView list = choose.findViewById(R.id.lmlv_school);
        // Row 1 is clicked next, so the list has to hold at least two rows first.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        list.performItemClick(null, 1, 1);
        result(reg, choose);
        assertEquals("South Campus College", text(reg, R.id.id_et_school));

        // The server store keeps the code it sent for each mobile, so the test types the real
        // code.
        type(reg, R.id.id_et_code, server.store.sms.get(NEW));
        type(reg, R.id.id_et_pwd, "secret7");
        reg.findViewById(R.id.id_btn_register).performClick();
        toast("注册成功");
        assertEquals(LoginActivity.class.getName(), next(reg).getComponent().getClassName());
        assertEquals("s2", server.store.user(NEW).sid);

        login(NEW, "secret7");
        // Logging in also leads to a device registration whose tag the server records. Waiting on
        // getRegStatus ensures it has completed before the tag is compared with the chosen
        // school's id.
        waitUntil(() -> AppPreference.I().getRegStatus());
        assertEquals("s2", server.store.user(NEW).device.get("tag"));
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        Register02Activity reg = start(Register02Activity.class);
        type(reg, R.id.id_et_moblie, NEW);
        reg.findViewById(R.id.id_btn_verification).performClick();
        toast("短信验证码已经发送成功");
        // Prefixing x makes the code differ from the one sent, so registration has to fail and
        // create no user.
        type(reg, R.id.id_et_code, "x" + server.store.sms.get(NEW));
        type(reg, R.id.id_et_pwd, "secret7");
        reg.findViewById(R.id.id_btn_register).performClick();
        toast("验证码错误");
        assertNull(server.store.user(NEW));
    }

    @Test
    public void badMobileSendsNoRequest() {
        Register02Activity reg = start(Register02Activity.class);
        type(reg, R.id.id_et_moblie, "12345");
        // No waiting here: the malformed mobile is refused before any request, as the empty SMS
        // store and the absence of any dialog confirm.
        reg.findViewById(R.id.id_btn_verification).performClick();
        reg.findViewById(R.id.id_btn_register).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.sms.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void emptyLoginFieldsAreRefused() {
        LoginActivity screen = start(LoginActivity.class);
        // Each click is checked locally, account first, then password. An empty token store shows
        // no login went through.
        screen.findViewById(R.id.id_btn_dl).performClick();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.id_et_account, MOBILE);
        screen.findViewById(R.id.id_btn_dl).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.tokens.isEmpty());
    }

    @Test
    public void stepOneShowsAgreementAndHandsTheMobileOn() {
        Register01Activity first = start(Register01Activity.class);
        first.findViewById(R.id.id_tv_protocol).performClick();
        // The launch is polled for, since it does not happen within the click itself.
        waitUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
        RegProtocolActivity page = open(first, RegProtocolActivity.class);
        assertEquals(server.store.agreement, shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_problem_details)).getLastLoadedUrl());

        type(first, R.id.id_et_mobile, NEW);
        first.findViewById(R.id.id_btn_next).performClick();
        // Without the agreement box checked, the next button is refused and no code is sent.
        assertEquals("必须同意注册协议", ShadowToast.getTextOfLatestToast());
        assertFalse(server.store.sms.containsKey(NEW));
        ((android.widget.CheckBox) first.findViewById(R.id.id_cb_agree)).setChecked(true);
        first.findViewById(R.id.id_btn_next).performClick();
        waitUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
        assertTrue(server.store.sms.containsKey(NEW));
        // Step two receives the mobile typed in step one.
        assertEquals(NEW, text(open(first, Register02Activity.class), R.id.id_et_moblie));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        ForgetPwdActivity screen = start(ForgetPwdActivity.class);
        type(screen, R.id.id_et_moblie, MOBILE);
        screen.findViewById(R.id.id_btn_verification).performClick();
        toast("发送验证码成功");
        type(screen, R.id.id_et_code, server.store.sms.get(MOBILE));
        type(screen, R.id.id_et_newpwd, "newpass");
        screen.findViewById(R.id.id_btn_confirm).performClick();
        waitUntil(screen::isFinishing);
        // Logging in with the new password proves the reset reached the server.
        login(MOBILE, "newpass");
    }

    @Test
    public void stalenessShowsForcedLogoutThenLogin() {
        loggedIn(MOBILE);
        // Clearing the server's tokens makes the cached token unknown, so the profile screen's
        // request meets an expired session.
        server.store.tokens.clear();
        start(UserInfoActivity.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BusyOnlineDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录已失效，请重新登录", ((TextView) dialog.findViewById(R.id.mMessage)).getText().toString());
        dialog.findViewById(R.id.mYes).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(AppPreference.I().isLogin());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void profileShowsAndSavesEachEditor() {
        loggedIn(MOBILE);
        UserInfoActivity info = start(UserInfoActivity.class);
        // The nickname showing marks the profile as loaded before the other fields are read.
        waitUntil(() -> text(info, R.id.tv_user_nickname).equals("lilei"));
        assertEquals("Li Lei", text(info, R.id.tv_user_name));

        info.findViewById(R.id.ll_user_nickname).performClick();
        SetTextActivity set = open(info, SetTextActivity.class);
        type(set, R.id.et_text, "lei");
        // tv_right saves the edited text. Its result goes back to the profile, which then sends
        // the new nickname to the server.
        set.findViewById(R.id.tv_right).performClick();
        result(info, set);
        waitUntil(() -> text(info, R.id.tv_user_nickname).equals("lei"));
        assertEquals("lei", server.store.nick.get(MOBILE));

        info.findViewById(R.id.ll_user_sex).performClick();
        SetGenderActivity gender = open(info, SetGenderActivity.class);
        gender.findViewById(R.id.rl_woman).performClick();
        result(info, gender);
        waitUntil(() -> "女".equals(server.store.user(MOBILE).sex));

        info.findViewById(R.id.ll_user_department).performClick();
        SetDepartmentActivity dep = open(info, SetDepartmentActivity.class);
        ListView deps = dep.findViewById(R.id.lmlv_ah_list);
        waitUntil(() -> deps.getAdapter().getCount() > 1);
        deps.performItemClick(null, 1, 1);
        result(info, dep);
        waitUntil(() -> text(info, R.id.tv_user_department).equals("Mathematics"));
        assertEquals("Mathematics", server.store.user(MOBILE).dep);
        // Changing the department also sets the profile screen's own result to OK.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

        info.findViewById(R.id.ll_user_school).performClick();
        // With a school already set, the school row opens the switch screen, not the chooser used
        // when the user has none.
        assertEquals(SwitchSchoolActivity.class.getName(), next(info).getComponent().getClassName());
    }

    /** A user without a school chooses one on the profile; the department picker then gets it. */
    @Test
    public void profileChoosesSchoolThenDepartmentPickerGetsIt() {
        // Cleared before loggedIn, because loggedIn copies the user's school id into the
        // preferences.
        server.store.user(MOBILE).sid = null;
        loggedIn(MOBILE);
        UserInfoActivity info = start(UserInfoActivity.class);
        waitUntil(() -> text(info, R.id.tv_user_nickname).equals("lilei"));
        info.findViewById(R.id.ll_user_school).performClick();
        SchoolChooseActivity choose = open(info, SchoolChooseActivity.class);
        ListView list = choose.findViewById(R.id.lmlv_school);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        list.performItemClick(null, 1, 1);
        result(info, choose);
        toast("修改成功");
        // Waits until the latest dialog has closed before checking the server record and the
        // preference.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("s2", server.store.user(MOBILE).sid);
        assertEquals("s2", AppPreference.I().getSchoolId());

        info.findViewById(R.id.ll_user_department).performClick();
        // The department picker receives the newly chosen school through the sid extra.
        assertEquals("s2", open(info, SetDepartmentActivity.class).getIntent().getStringExtra("sid"));
    }

    @Test
    public void avatarIsUploaded() throws Exception {
        loggedIn(MOBILE);
        UserInfoActivity info = start(UserInfoActivity.class);
        waitUntil(() -> text(info, R.id.tv_user_nickname).equals("lilei"));
        info.findViewById(R.id.iv_user_image).performClick();
        // The avatar click starts a content picker for a result. The test answers it with a URI to
        // a temporary file.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = File.createTempFile("avatar", ".jpg");
        Files.writeString(picture.toPath(), "picture bytes");
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitUntil(() -> server.store.avatars.containsKey(MOBILE));
        assertEquals("picture bytes", server.store.avatars.get(MOBILE));
        // The server stores the file's content as the avatar and sets the user's avatar URL.
        assertTrue(server.store.user(MOBILE).ava_url.startsWith("http://static.example/ava/"));
    }

    @Test
    public void settingsVerifyPasswordThenChangeMobile() {
        loggedIn(MOBILE);
        SetActivity set = start(SetActivity.class);
        set.findViewById(R.id.rl_modify_moblie).performClick();
        Dialog verify = ShadowDialog.getLatestDialog();
        ((EditText) verify.findViewById(R.id.et_verify_pwd)).setText("wrong");
        verify.findViewById(R.id.btn_confirm).performClick();
        // String.valueOf turns a missing toast into "null", so contains does not throw before the
        // toast appears. The wrong password starts no screen.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("密码错误"));
        assertNull(next(set));

        set.findViewById(R.id.rl_modify_moblie).performClick();
        verify = ShadowDialog.getLatestDialog();
        ((EditText) verify.findViewById(R.id.et_verify_pwd)).setText(PASSWORD);
        verify.findViewById(R.id.btn_confirm).performClick();
        // With the right password, the change-mobile screen is launched after the check is
        // answered, so the launch is polled for.
        waitUntil(() -> shadowOf(set).peekNextStartedActivity() != null);
        ModifyMoblieActivity modify = open(set, ModifyMoblieActivity.class);
        type(modify, R.id.id_et_moblie, NEW);
        modify.findViewById(R.id.id_btn_verification).performClick();
        toast("发送验证码成功");
        type(modify, R.id.id_et_code, server.store.sms.get(NEW));
        modify.findViewById(R.id.id_btn_confirm).performClick();
        toast("修改成功");
        // Changing the mobile logs the user out and moves the whole account: the old record is
        // gone, and the new one keeps the password.
        assertEquals(LoginActivity.class.getName(), next(modify).getComponent().getClassName());
        assertEquals(NEW, AppPreference.I().getAccount());
        assertFalse(AppPreference.I().isLogin());
        assertNull(server.store.user(MOBILE));
        assertEquals(PASSWORD, server.store.user(NEW).password);
    }

    @Test
    public void settingsLogOut() {
        loggedIn(MOBILE);
        SetActivity set = start(SetActivity.class);
        set.findViewById(R.id.rl_close_account).performClick();
        // The log-out needs the dialog's confirm button. It starts login and clears the login flag
        // without any waiting.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals(LoginActivity.class.getName(), next(set).getComponent().getClassName());
        assertFalse(AppPreference.I().isLogin());
    }
}
