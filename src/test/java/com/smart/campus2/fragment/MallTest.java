/*
 * Robolectric tests of the mall screens, run against the fake backend's store that AppTest
 * provides. Before each test the user MOBILE is logged in, and the store's user record is copied
 * into UserHelper. Each test drives the real fragment or activity with clicks or direct listener
 * calls and polls with waitUntil while the loads run. It then checks the shown text, the Intent
 * that next() reports, and the store's own state: balance, points, stock and orders. The public
 * static helpers only read views, adapters and intents, and keep no state of their own.
 */
package com.smart.campus2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import backend.Store;
import com.google.gson.Gson;
import com.smart.campus2.AppPreference;
import com.smart.campus2.AppTest;
import com.smart.campus2.R;
import com.smart.campus2.activity.MallIndentActivity;
import com.smart.campus2.activity.MallIndentDetailActivity;
import com.smart.campus2.activity.MallListActivity;
import com.smart.campus2.activity.MallProductDetailActivity;
import com.smart.campus2.activity.ServiceCenterActivity;
import com.smart.campus2.bean.UserInfo;
import com.smart.campus2.dialog.MallDialog;
import com.smart.campus2.utils.UserHelper;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Mall jobs: the mall tab, product detail and order, product list by status, mall orders. */
public class MallTest extends AppTest {

    /**
     * The store's own user object, not a copy. Tests change it before a screen loads and read it
     * after a purchase to see what the server charged.
     */
    private Store.User user;

    @Before
    public void login() {
        // Runs before every test, so each test starts logged in with a filled UserHelper.
        loggedIn(MOBILE);
        user = server.store.user(MOBILE);
        userLoaded(server.store);
    }

    /** What the app keeps after GET user (the home tab loads it on every resume). */
    public static void userLoaded(Store store) {
        Gson gson = new Gson();
        // The Gson round trip turns the store record into the UserInfo the app would parse from
        // JSON. It must run again after a test changes the user, as orderPaidWithPointsTakesPoints
        // does after lowering the balance.
        UserHelper.setUserInfo(gson.fromJson(gson.toJson(store.record(store.user(MOBILE))), UserInfo.class));
    }

    /** A plain host for a fragment, as the main tabs host theirs. */
    public static FragmentActivity host(Fragment f) {
        // setup() brings the activity to resumed before the fragment is added.
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction at once, so the fragment's views can be found as soon as
        // host returns.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return a;
    }

    public static int count(AbsListView list) {
        Adapter a = items(list);
        // Gives 0 while no adapter is set, so waitUntil can poll this before the first load ends.
        return a == null ? 0 : a.getCount();
    }

    public static Adapter items(AbsListView list) {
        Adapter a = list.getAdapter();
        // Unwraps header and footer rows, so a list with one header and four products counts 4,
        // not 5.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String extra(Intent i, Class<?> type, String name) {
        // Fails the test unless the intent names this class before it reads the extra. An implicit
        // intent has no component and would throw here.
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i.getStringExtra(name);
    }

    private MallProductDetailActivity product(String pid) {
        MallProductDetailActivity a = start(MallProductDetailActivity.class,
                new Intent().putExtra("pid", pid).putExtra("nm", "x"));
        // A non-empty title is the sign that the product detail has loaded.
        waitUntil(() -> text(a.getWindow().getDecorView(), R.id.tv_product_title).length() > 0);
        return a;
    }

    private static void buy(Activity a) {
        a.findViewById(R.id.tv_mall_product_buy).performClick();
        // Assumes the buy click opened a dialog holding btn_confirm. pausedProductCannotBeBought
        // shows a case where it does not.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void mallTabShowsBannerAndProductsAndOpensThem() {
        MallFragment f = new MallFragment();
        FragmentActivity a = host(f);
        AbsListView grid = a.findViewById(R.id.gv_commodity_list);
        ViewGroup pages = (ViewGroup) ((ViewGroup) a.findViewById(R.id.mAbSlidingPlayView)).getChildAt(0);
        // Waits for both loads: four products in the grid and two banner pages.
        waitUntil(() -> count(grid) == 4 && pages.getChildCount() == 2); // products, and the banner's
        // The user starts with 300 points. orderPaidWithPointsTakesPoints takes 100 and leaves
        // 200.
        assertEquals("300", text(a.getWindow().getDecorView(), R.id.tv_integral_count));

        grid.performItemClick(null, 2, 0);
        // Grid position 2 and banner page 1 both lead to product p3.
        assertEquals("p3", extra(next(a), MallProductDetailActivity.class, "pid"));
        pages.getChildAt(1).performClick();
        assertEquals("p3", extra(next(a), MallProductDetailActivity.class, "pid"));
        a.findViewById(R.id.tv_mall_my_order).performClick();
        assertEquals(MallIndentActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.tv_get_more_integral).performClick();
        assertEquals(ServiceCenterActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void mallTabLoadsMoreAndRefreshes() {
        for (int i = 0; i < 20; i++) {
            // Gson sets the fields by their JSON names. Every added product uses store s1, status
            // 2 and an amount of 1, with ids n0 to n19 set on the next line.
            Store.Product p = new Gson().fromJson("{\"sid\":\"s1\",\"status\":2,\"ex_bal\":1,\"amt\":1}", Store.Product.class);
            p.id = p.nm = "n" + i;
            server.store.products.add(p);
        }
        MallFragment f = new MallFragment();
        AbsListView grid = host(f).findViewById(R.id.gv_commodity_list);
        // Only 20 of the 24 products come on the first load. The footer load brings the other 4.
        waitUntil(() -> count(grid) == 20);
        // Calls the listeners directly with a null view in place of a drag, so the fragment must
        // not use that argument.
        f.onFooterLoad(null);
        waitUntil(() -> count(grid) == 24);
        // subList(6, 26) needs 26 products in the store, so it began with six. Clearing it removes
        // exactly the 20 added, and the refresh goes back to four rows.
        server.store.products.subList(6, 26).clear();
        f.onHeaderRefresh(null);
        waitUntil(() -> count(grid) == 4);
    }

    @Test
    public void orderPaidWithMoneyChargesBalanceAndStock() {
        MallProductDetailActivity a = product("p1");
        assertEquals("5.00元", text(a.getWindow().getDecorView(), R.id.tv_product_price));
        a.findViewById(R.id.iv_product_add).performClick();
        // One click on add takes the count from 1 to 2, so the total is 2 × 5.00 = 10.00.
        assertEquals("10.00元", text(a.getWindow().getDecorView(), R.id.tv_product_total));
        buy(a);
        waitUntil(a::isFinishing);
        assertEquals(MallIndentActivity.class.getName(), next(a).getComponent().getClassName());
        // Uses compareTo because BigDecimal.equals also compares scale, and "2.50" is not equal to
        // "2.5". The balance goes from 12.50 to 12.50 − 10.00 = 2.50. Stock goes from 2 to 0, and
        // itgl stays 0 because money paid.
        assertEquals(0, new BigDecimal("2.50").compareTo(user.balance));
        assertEquals("2.50", AppPreference.I().getBalance());
        assertEquals(0, server.store.product("s1", "p1").stock);
        Store.MallOrder o = server.store.mallOrders.get(0);
        assertEquals(2, o.count);
        assertEquals(0, o.itgl);
    }

    @Test
    public void orderPaidWithPointsTakesPoints() {
        user.balance = new BigDecimal("1.00");
        // Reloads the user so the app sees the 1.00 balance, which is below the 5.00 price.
        userLoaded(server.store);
        MallProductDetailActivity a = product("p1");
        assertEquals("余额不足", text(a.getWindow().getDecorView(), R.id.tv_account_insufficient));
        // Switches payment to points. The total becomes 100 points, which the 300 on hand cover.
        a.findViewById(R.id.ll_used_ok_money).performClick();
        assertEquals("100 积分", text(a.getWindow().getDecorView(), R.id.tv_product_total));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_mall_product_buy).getVisibility());
        buy(a);
        waitUntil(a::isFinishing);
        assertEquals(200, user.points);
        assertEquals(200, AppPreference.I().getIntegral());
        // Paying in points leaves the money balance as it was.
        assertEquals(0, new BigDecimal("1.00").compareTo(user.balance));
        assertEquals("兑换Notebook", server.store.pointsHistory.get(0).itgl_type);
        assertEquals(100, server.store.mallOrders.get(0).itgl);
    }

    @Test
    public void notEnoughPointsHidesBuy() {
        MallProductDetailActivity a = product("p2");
        // p2 costs 500 points and the user holds 300, so buy is hidden.
        assertEquals("500 积分", text(a.getWindow().getDecorView(), R.id.tv_product_total));
        assertEquals("积分不足", text(a.getWindow().getDecorView(), R.id.tv_account_insufficient));
        assertEquals(View.GONE, a.findViewById(R.id.tv_mall_product_buy).getVisibility());
    }

    @Test
    public void orderBeyondStockIsRefused() {
        MallProductDetailActivity a = product("p1");
        a.findViewById(R.id.iv_product_add).performClick();
        // Two clicks ask for 3 items against a stock of 2, so the order is refused.
        a.findViewById(R.id.iv_product_add).performClick();
        buy(a);
        // The toast comes after the server replies, so the test waits for it.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.store.product("s1", "p1").stock);
        assertTrue(server.store.mallOrders.isEmpty());
        // Nothing changed: the balance is still 12.5, nothing was ordered and no screen was
        // started.
        assertEquals(0, new BigDecimal("12.5").compareTo(user.balance));
        assertNull(next(a));
    }

    @Test
    public void pausedProductCannotBeBought() {
        MallProductDetailActivity a = product("p4");
        a.findViewById(R.id.tv_mall_product_buy).performClick();
        // This toast is read without waiting, so it is shown at once on the click. No MallDialog
        // opens.
        assertEquals("该商品暂时不能购买", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof MallDialog);
    }

    @Test
    public void productListByStatus() {
        // The status extra is the string "1". The grid then shows one product, p5.
        MallListActivity a = start(MallListActivity.class, new Intent().putExtra("status", "1"));
        AbsListView grid = a.findViewById(R.id.gv_commodity_list);
        waitUntil(() -> count(grid) == 1);
        grid.performItemClick(null, 0, 0);
        assertEquals("p5", extra(next(a), MallProductDetailActivity.class, "pid"));
    }

    @Test
    public void ordersListAndDetail() {
        // Sets fields by their JSON names. The test expects sta 1 to show as 待发货, and a price of
        // 10.00 to show as -10.00元 in the list and 10.00 in the detail.
        Store.MallOrder o = new Gson().fromJson("{\"code\":\"S1\",\"mobile\":\"" + MOBILE + "\",\"pid\":\"p1\","
                + "\"pnm\":\"Notebook\",\"crt_dt\":\"2024-10-03 09:00\",\"count\":2,\"price\":10.00,\"sta\":1,"
                + "\"imgs\":[\"http://static.example/img/p1a.png\"]}", Store.MallOrder.class);
        server.store.mallOrders.add(o);
        MallIndentActivity list = start(MallIndentActivity.class);
        AbsListView rows = list.findViewById(R.id.lmlv_ah_list);
        waitUntil(() -> count(rows) == 1);
        // A null convertView makes the adapter build a fresh row to read.
        View row = items(rows).getView(0, null, rows);
        assertEquals("-10.00元", text(row, R.id.tv_spend_amount));
        assertEquals("待发货", text(row, R.id.tv_indent_status));
        rows.performItemClick(null, 0, 0);
        Intent next = next(list);
        assertEquals("S1", extra(next, MallIndentDetailActivity.class, "code"));

        // Starts the detail with the intent the list produced, so it gets the same "code" extra.
        MallIndentDetailActivity d = start(MallIndentDetailActivity.class, next);
        View v = d.getWindow().getDecorView();
        waitUntil(() -> text(v, R.id.tv_mall_detail_code).equals("S1"));
        assertEquals("Notebook", text(v, R.id.tv_mall_detail_name));
        assertEquals("10.00", text(v, R.id.tv_mall_detail_spend_amount));
    }
}
