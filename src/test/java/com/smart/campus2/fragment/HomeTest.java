/*
 * Tests MainActivity with its home and user tabs against the server store. The home tab's balance,
 * points, coupons, message icon, banner pages, marquee notice and function carousel are checked.
 * Disabled carousel keys toast instead of opening a screen. Broadcasts raise badges, reload data,
 * switch tabs or log out. The two-press back, the update download, the user tab's screens and the
 * share reward are also covered. main() logs in and waits for the root view before asserting, and
 * many steps idle the main looper so posted work runs first.
 */
package com.smart.campus2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import backend.Store;
import com.me.mystatic.carousel.Carousel;
import com.smart.campus2.AppTest;
import com.smart.campus2.R;
import com.smart.campus2.activity.AccountHistoryActivity;
import com.smart.campus2.activity.BathActivity;
import com.smart.campus2.activity.HeaterActivity;
import com.smart.campus2.activity.LostAndFoundActivity;
import com.smart.campus2.activity.MainActivity;
import com.smart.campus2.activity.MessageActivity;
import com.smart.campus2.activity.ProblemDetailsActivity;
import com.smart.campus2.activity.RechargeActivity;
import com.smart.campus2.activity.RepairStateActivity;
import com.smart.campus2.activity.ServiceCenterActivity;
import com.smart.campus2.activity.SetActivity;
import com.smart.campus2.activity.UserCouponActivity;
import com.smart.campus2.activity.UserInfoActivity;
import com.smart.campus2.activity.WasherActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Main screen with its home and user tabs, against the backend stand-in. */
public class HomeTest extends AppTest {

    /** Screens of the carousel keys 1-9 (index = key). */
    private static final Class<?>[] KEYS = {null, BathActivity.class, HeaterActivity.class, LostAndFoundActivity.class,
            UserCouponActivity.class, RepairStateActivity.class, RechargeActivity.class, WasherActivity.class,
            AccountHistoryActivity.class, null};

    @After
    public void noShare() {
        // Resets the static share result so the next test starts with a failing share.
        UMSocialService.sharedTo = null;
    }

    /** Main screen of a logged-in account once the home tab has its user info. */
    private MainActivity main(String mobile) {
        loggedIn(mobile);
        MainActivity main = start(MainActivity.class);
        // The root view becomes visible once the home tab has loaded user info, which is the point
        // where the header values can be read.
        waitUntil(() -> main.findViewById(R.id.rl_root).getVisibility() == View.VISIBLE);
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void opened(Activity from, Class<?> screen) {
        // next takes the started intent, so a later check sees only what the latest tap opened.
        Intent next = next(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    private static void tap(View parent, View child) {
        // getLeft and getTop are relative to the parent, so this is the child's centre in the
        // parent's coordinates.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 10 ms apart are sent through the parent, so the carousel's own touch
        // handling picks the item instead of a direct performClick.
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private String tab(MainActivity main) {
        // Tags are "1" for home, "2" for mall and "3" for user, as the tab tests below show.
        return ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag();
    }

    @Test
    public void homeShowsHeaderBannerMarqueeAndMessages() {
        MainActivity main = main(MOBILE);
        // Store values for this account: balance 12.5, 300 points and two coupons.
        assertEquals("12.5", text(main, R.id.tv_balance));
        assertEquals("300", text(main, R.id.tv_integral));
        assertEquals("2个", text(main, R.id.tv_coupon));
        // The active message icon is shown when the account has messages.
        assertEquals(R.drawable.icon_user_msg_active,
                shadowOf(((android.widget.ImageView) main.findViewById(R.id.iv_message)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_nav_mall).getVisibility());

        ViewGroup banner = main.findViewById(R.id.mAbSlidingPlayView);
        // The banner's pages live inside its first child.
        ViewGroup pages = (ViewGroup) banner.getChildAt(0);
        ViewGroup marquee = main.findViewById(R.id.ll_marquee);
        waitUntil(() -> pages.getChildCount() == 2 && marquee.getChildCount() == 1);
        // The second banner page opens the detail screen with that page's URL and the
        // event-details title.
        pages.getChildAt(1).performClick();
        Intent page = next(main);
        assertEquals(ProblemDetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://static.example/banner/2", page.getStringExtra("url"));
        assertEquals("活动详情", page.getStringExtra("title"));
        assertEquals("Hot water off on Sunday 2-4 pm", ((TextView) marquee.getChildAt(0)).getText().toString());
        marquee.getChildAt(0).performClick();
        assertEquals("http://static.example/notice/1", next(main).getStringExtra("url"));

        main.findViewById(R.id.iv_message).performClick();
        opened(main, MessageActivity.class);
    }

    @Test
    public void carouselKeysOpenTheirScreensAndClosedOnesSaySo() {
        MainActivity main = main(MOBILE);
        Carousel carousel = main.findViewById(R.id.carousel);
        // Waits for all nine function items and for the carousel to be shown.
        waitUntil(() -> carousel.getChildCount() == 9 && carousel.getVisibility() == View.VISIBLE);
        List<Store.Func> funcs = server.store.school("s1").funcs.fucs;
        for (int i = 0; i < 9; i++) {
            Store.Func f = funcs.get(8 - i); // the carousel shows the list reversed
            tap(carousel, carousel.getChildAt(i));
            // elb == 1 marks an enabled function, which opens the screen at KEYS[key]; any other
            // value starts nothing and shows the "not yet open" toast.
            if (f.elb == 1) {
                opened(main, KEYS[f.key]);
            } else {
                assertNull(next(main));
                assertEquals("该功能暂未开放", ShadowToast.getTextOfLatestToast());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // turn ends
        }
    }

    @Test
    public void reloadBroadcastsRaiseBadgesAndReload() {
        MainActivity main = main(MOBILE);
        main.sendBroadcast(new Intent("com.smart.campus2.updatehomefragment").putExtra("type", "coupon"));
        main.sendBroadcast(new Intent("com.smart.campus2.updatehomefragment").putExtra("type", "integral"));
        // Runs the two broadcast receivers before the badges are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_coupon_hint).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_integral_hint).getVisibility());

        // Raising the stored balance shows whether the reload fetched user info again.
        server.store.user(MOBILE).balance = new BigDecimal("20.5");
        main.sendBroadcast(new Intent("com.smart.campus2.home.reload"));
        waitUntil(() -> text(main, R.id.tv_balance).equals("20.5"));
    }

    @Test
    public void reloadReplacesBannerMarqueeAndCarouselItems() {
        MainActivity main = main(MOBILE);
        ViewGroup pages = (ViewGroup) ((ViewGroup) main.findViewById(R.id.mAbSlidingPlayView)).getChildAt(0);
        ViewGroup marquee = main.findViewById(R.id.ll_marquee);
        Carousel carousel = main.findViewById(R.id.carousel);
        waitUntil(() -> pages.getChildCount() == 2 && marquee.getChildCount() == 1 && carousel.getChildCount() == 9);
        View page = pages.getChildAt(1), title = marquee.getChildAt(0);
        // The old child views and adapter are kept, so the reload counts as done only when all
        // three have been replaced by new objects.
        Adapter functions = carousel.getAdapter();
        main.sendBroadcast(new Intent("com.smart.campus2.home.reload"));
        waitUntil(() -> pages.getChildAt(pages.getChildCount() - 1) != page
                && marquee.getChildAt(0) != title && carousel.getAdapter() != functions);
        // The counts are unchanged after the reload, so the items were replaced and not appended.
        assertEquals(2, pages.getChildCount());
        assertEquals(1, marquee.getChildCount());
        assertEquals(9, carousel.getAdapter().getCount());
        pages.getChildAt(1).performClick();
        assertEquals("http://static.example/banner/2", next(main).getStringExtra("url"));
    }

    @Test
    public void userInfoFailureSendsExitLogin() {
        loggedIn(MOBILE);
        // With the server stopped the user-info request fails, which makes the screen broadcast
        // exit-login.
        server.stop();
        start(MainActivity.class);
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.smart.campus2.exitlogin".equals(i.getAction())));
    }

    @Test
    public void mallTabHiddenWhenTheSchoolHasNoMall() {
        // This account's school has no mall, so the mall tab and the points view are hidden.
        MainActivity main = main("13800000002");
        assertEquals(View.GONE, main.findViewById(R.id.id_nav_mall).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.f_integral).getVisibility());
    }

    @Test
    public void bottomButtonsAndMallBroadcastSwitchTabs() {
        MainActivity main = main(MOBILE);
        main.findViewById(R.id.id_nav_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", tab(main));
        // The fragment for a tab is registered under the same tag as the tab.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("3") instanceof UserFragment);
        main.sendBroadcast(new Intent("com.smart.campus2.startmallfragment"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", tab(main));
        assertTrue(((RadioButton) main.findViewById(R.id.id_nav_mall)).isChecked());
        main.findViewById(R.id.id_nav_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", tab(main));
    }

    @Test
    public void backTwiceLeavesAndComesBackHome() {
        loggedIn(MOBILE);
        // Built through a controller so the lifecycle can be driven after the back presses.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        waitUntil(() -> main.findViewById(R.id.rl_root).getVisibility() == View.VISIBLE);
        // Moves to the user tab first, so the return to home can be seen.
        main.findViewById(R.id.id_nav_user).performClick();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出校OK", ShadowToast.getTextOfLatestToast());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second press within the window shows no second toast and does not finish the
        // activity.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // After a stop and restart the main screen is back on the home tab "1".
        c.pause().stop().restart().start().resume();
        assertEquals("1", tab(main));
    }

    @Test
    public void newerVersionOnResumeDownloadsTheFileTheServerNames() throws Exception {
        // A version number of 2 from the server is newer than the app, so resuming shows the
        // update dialog.
        server.store.version.nb = 2;
        MainActivity main = main(MOBILE);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The positive button starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = next(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points through the file provider at app.apk in the downloads path.
        assertEquals("content://com.smart.campus2.fileprovider/downloads/app.apk", install.getData().toString());
        // The saved file holds exactly the body the server sent.
        assertEquals("APK 2", new String(Files.readAllBytes(new File(main.getFilesDir(), "app.apk").toPath())));
    }

    @Test
    public void userTabShowsProfileAndOpensItsScreens() {
        MainActivity main = main(MOBILE);
        main.findViewById(R.id.id_nav_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // These texts come from the server store for this account and its school.
        assertEquals("Save water, save money", text(main, R.id.id_user_tel));
        assertEquals("http://static.example/cir/s1", text(main, R.id.id_user_name));
        assertEquals("Join me on campus services", text(main, R.id.tv_user_share_text));
        main.findViewById(R.id.id_rl_set).performClick();
        opened(main, SetActivity.class);
        main.findViewById(R.id.id_rl_server_center).performClick();
        opened(main, ServiceCenterActivity.class);
        main.findViewById(R.id.ll_user_info).performClick();
        opened(main, UserInfoActivity.class);
        main.findViewById(R.id.rl_check_update).performClick();
        // Checking for updates against the current version reports that the app is up to date.
        waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareEarnsTheRewardOnce() {
        MainActivity main = main(MOBILE);
        main.findViewById(R.id.id_nav_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.id_rl_shared).performClick();
        // With no share platform set the share fails, and the error code 40000 is toasted.
        assertEquals("分享失败 : error code : 40000", ShadowToast.getTextOfLatestToast());

        // A successful share to WeChat is simulated from here on.
        UMSocialService.sharedTo = SHARE_MEDIA.WEIXIN;
        main.findViewById(R.id.id_rl_shared).performClick();
        // The first successful share earns 10 points, taking the account from 300 to 310.
        waitUntil(() -> server.store.user(MOBILE).points == 310);
        main.findViewById(R.id.id_rl_shared).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 4); // shared, then "shared" with nothing earned
        // The second share earns nothing, so the points stay at 310.
        assertEquals(310, server.store.user(MOBILE).points);
    }
}
