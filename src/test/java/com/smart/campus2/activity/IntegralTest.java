/*
 * Drives the points screens with Robolectric against the records in server.store. Each test logs
 * in through login, then starts an activity or hosts IntegralFragment through MallTest.host. It
 * waits with waitUntil for asynchronous answers to reach the views, then checks view text, the
 * next started intent, or the user's points and history in the store. Some tests change
 * server.store before starting a screen, such as adding ads or zeroing an ad's time, so the screen
 * loads that state. The ad and waitForText helpers hold the WebView and button-text waits that the
 * claiming tests share.
 */
package com.smart.campus2.activity;

import static com.smart.campus2.fragment.MallTest.count;
import static com.smart.campus2.fragment.MallTest.extra;
import static com.smart.campus2.fragment.MallTest.items;
import static com.smart.campus2.fragment.MallTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;

import backend.Store;
import com.google.gson.Gson;
import com.smart.campus2.AppTest;
import com.smart.campus2.R;
import com.smart.campus2.adapter.PinnedAdapter;
import com.smart.campus2.fragment.IntegralFragment;
import com.smart.campus2.fragment.MallTest;
import com.smart.campus2.pinnedview.PinnedSectionListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Points jobs: my points, the points mall, and earning points by viewing ads. */
public class IntegralTest extends AppTest {

    /**
     * Store record of the logged-in user, kept so claim tests can read its points after the server
     * changes them; the claim test's assertion of 320 relies on this being the object the claim
     * updates.
     */
    private Store.User user;

    /**
     * Runs before every test, so every screen here starts logged in as MOBILE with the store
     * prepared by MallTest.userLoaded.
     */
    @Before
    public void login() {
        loggedIn(MOBILE);
        user = server.store.user(MOBILE);
        MallTest.userLoaded(server.store);
    }

    /** Opens an ad and lets its page finish loading (the host's WebView loads nothing by itself). */
    private static MakeIntegralActivity ad(String id) {
        // The ad id goes in the "id" extra, the same extra the earn-points list sets when an ad is
        // tapped.
        MakeIntegralActivity a = start(MakeIntegralActivity.class, new Intent().putExtra("id", id));
        WebView web = a.findViewById(R.id.wv_webview);
        // Waiting for a loaded URL makes sure the activity has begun loading before progress is
        // reported; reporting 100 first would finish a page that was never loaded.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // A progress of 100 through the shadow's chrome client tells the activity the page has
        // finished, which is what starts the ad's countdown button.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        return a;
    }

    /**
     * Polls until the button shows exactly this text, used both for the end of the countdown and
     * for the claim answer.
     */
    private static void waitForText(Button b, String text) {
        waitUntil(() -> b.getText().toString().equals(text));
    }

    @Test
    public void myPointsShowsBalanceAndHistory() {
        MyIntegralActivity a = start(MyIntegralActivity.class);
        View v = a.getWindow().getDecorView();
        // The balance label joins the user's 300 points with a unit suffix.
        assertEquals("300 积分", text(v, R.id.tv_my_integral_count));
        AbsListView rows = a.findViewById(R.id.lmlv_ah_list);
        // Two history rows load asynchronously; row 0 is the +200 ad entry.
        waitUntil(() -> count(rows) == 2);
        View row = items(rows).getView(0, null, rows);
        assertEquals("+200", text(row, R.id.id_chg));
        assertEquals("广告积分", text(row, R.id.id_itgl_type));
        // The exchange button starts no activity: it finishes this screen and sends a broadcast,
        // so the first recorded broadcast's action is what is checked.
        a.findViewById(R.id.btn_integral_excharge).performClick();
        assertTrue(a.isFinishing());
        assertEquals("com.smart.campus2.startmallfragment",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void pointsMallListsProductsAndOrders() {
        IntegralMallActivity a = start(IntegralMallActivity.class);
        AbsListView grid = a.findViewById(R.id.gv_commodity_list);
        // The grid fills with 4 products from the server before the points label is read.
        waitUntil(() -> count(grid) == 4);
        assertEquals("300", text(a.getWindow().getDecorView(), R.id.tv_integral_count));
        // Positions are 0-based, so position 1 is the second product, whose id p2 goes in the
        // detail screen's "pid" extra.
        grid.performItemClick(null, 1, 0);
        assertEquals("p2", extra(next(a), MallProductDetailActivity.class, "pid"));
        a.findViewById(R.id.tv_mall_my_order).performClick();
        assertEquals(MallIndentActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void earnPointsTabListsAdsBySection() {
        FragmentActivity a = MallTest.host(new IntegralFragment());
        AbsListView list = a.findViewById(R.id.pslv_listview);
        waitUntil(() -> count(list) == 5); // 4 ads asked for: claimable a1, a2+a3, coming a4, each section under its header
        PinnedSectionListView view = (PinnedSectionListView) list;
        // Touch-scroll state, then a selection two rows from the end, then the idle state is the
        // sequence that makes the list request its next page; the 100 ms of main-looper time lets
        // the selection settle before the idle callback.
        view.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL); // the user drags to the end
        view.setSelection(view.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> count(list) == 7); // claimed: a5 under its header; nothing more
        PinnedAdapter ads = (PinnedAdapter) items(list);
        // Position 5 is the claimed section's header, after the four rows counted before loading
        // more.
        assertEquals("已领取", text(ads.getView(5, null, list), R.id.tv_head_title));
        assertEquals("a4", ads.getItem(4).getAdverts().get(0).getId());
        // The coming ad a4 shows a not-yet-open label on its big button instead of a claim action.
        assertEquals("明天开放", text(ads.getView(4, null, list), R.id.tv_big_click));
        // Position 0 is a header, so row 1 is a1; tapping its big button opens the ad screen with
        // id a1.
        ads.getView(1, null, list).findViewById(R.id.tv_big_click).performClick();
        assertEquals("a1", extra(next(a), MakeIntegralActivity.class, "id"));
        a.findViewById(R.id.btn_integral_detail).performClick();
        assertEquals(IntegralDetailActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.btn_integral_mall).performClick();
        assertEquals(IntegralMallActivity.class.getName(), next(a).getComponent().getClassName());
    }

    /** After a full first batch of claimable ads, loading more lists the ones after it, none twice. */
    @Test
    public void loadMoreAfterAFullFirstBatchListsEachAdOnce() {
        for (int i = 1; i <= 11; i++) // with a1, 12 open big ads: a first batch of 8, then 4 more
            server.store.ads.add(new Gson().fromJson("{\"id\":\"b" + i + "\",\"img\":\"\",\"url\":\"\",\"showstr\":\"\","
                    + "\"integral\":5,\"mode\":2,\"time\":2,\"open\":true}", Store.Ad.class));
        FragmentActivity a = MallTest.host(new IntegralFragment());
        AbsListView list = a.findViewById(R.id.pslv_listview);
        // 9 rows are one section header plus the first batch of 8 claimable ads.
        waitUntil(() -> count(list) == 9);
        PinnedSectionListView view = (PinnedSectionListView) list;
        view.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        view.setSelection(view.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Loading more adds the remaining 4 ads, giving 13 rows.
        waitUntil(() -> count(list) == 13);
        PinnedAdapter ads = (PinnedAdapter) items(list);
        List<String> ids = new ArrayList<>();
        // Position 0 is the header, so positions 1 to 12 hold one ad each; a set of 12 distinct
        // ids means no ad of the first batch came back in the second.
        for (int i = 1; i < ads.getCount(); i++)
            ids.add(ads.getItem(i).getAdverts().get(0).getId());
        assertEquals(12, new HashSet<>(ids).size());
        assertTrue(ids.contains("a1") && ids.contains("b11"));
    }

    @Test
    public void viewingAnAdCountsDownThenClaimsItsPoints() {
        Button b = ad("a1").findViewById(R.id.btn_count_down);
        // The claim button stays disabled until the countdown ends.
        assertFalse(b.isEnabled());
        waitForText(b, "立即领取");
        assertTrue(b.isEnabled());
        b.performClick();
        waitForText(b, "已领取");
        // 300 points before plus the ad's 20 gives 320.
        assertEquals(320, user.points);
        // The new history entry is at index 0, so the store keeps the latest entry first.
        assertEquals(20, server.store.pointsHistory.get(0).chg);
        // The claim is recorded per phone number, keyed by MOBILE.
        assertTrue(server.store.ad("a1").claimed.containsKey(MOBILE));
    }

    /** An open ad with no viewing time left can be claimed at once. */
    @Test
    public void adWithNoTimeLeftIsClaimableAtOnce() {
        server.store.ad("a1").time = 0;
        Button b = ad("a1").findViewById(R.id.btn_count_down);
        // Skips past a zero-second countdown label, if one appears, before checking that the
        // button offers the claim at once.
        waitUntil(() -> !b.getText().toString().equals("还有0可领取"));
        assertEquals("立即领取", b.getText().toString());
        assertTrue(b.isEnabled());
        b.performClick();
        waitForText(b, "已领取");
        assertEquals(320, user.points);
    }

    @Test
    public void adClaimedBeforeShowsClaimed() {
        // a5 is already claimed by MOBILE in the store, so the button reads claimed and is
        // disabled as soon as the page has loaded, with no wait.
        Button b = ad("a5").findViewById(R.id.btn_count_down);
        assertEquals("已领取", b.getText().toString());
        assertFalse(b.isEnabled());
    }

    @Test
    public void secondClaimIsRefused() {
        Button b = ad("a1").findViewById(R.id.btn_count_down);
        waitForText(b, "立即领取");
        // The claim is recorded in the store after the button became enabled, so the screen still
        // offers a claim that the server then refuses.
        server.store.ad("a1").claimed.put(MOBILE, "2024-10-03 10:00"); // claimed meanwhile on another phone
        b.performClick();
        waitForText(b, "已领取");
        // A refused claim adds no points and no history entry: points stay 300 and the history
        // keeps its 2 entries.
        assertEquals(300, user.points);
        assertEquals(2, server.store.pointsHistory.size());
    }

    @Test
    public void pointsDetailShowsCountersAndPage() {
        IntegralDetailActivity a = start(IntegralDetailActivity.class);
        View v = a.getWindow().getDecorView();
        // The counters arrive together; waiting for the remaining-earnings counter means the
        // others are set too.
        waitUntil(() -> text(v, R.id.tv_surplus_earnings_count).equals("40"));
        assertEquals("0", text(v, R.id.tv_today_earnings_count));
        // The total of 200 matches the single +200 entry in the points history.
        assertEquals("200", text(v, R.id.tv_total_earnings_count));
        WebView web = a.findViewById(R.id.wv_m_content);
        assertEquals("http://static.example/ads/rules", shadowOf(web).getLastLoadedUrl());
        // The root layout stays invisible until the rules page reports full progress.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.rl_root).getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_root).getVisibility());
        a.findViewById(R.id.btn_my_integral).performClick();
        assertEquals(MyIntegralActivity.class.getName(), next(a).getComponent().getClassName());
    }
}
