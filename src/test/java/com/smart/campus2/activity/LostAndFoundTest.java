/*
 * Tests the lost-and-found screens with Robolectric against the lafs list in server.store. Each
 * test logs in, starts the list, detail, my-releases or release activity, and waits for network
 * answers to reach the views. It then checks rows, toasts, started intents and the store records
 * the requests changed. The rows, name and detail helpers read list content without footer rows
 * and wait for a detail to fill. Some tests add records or point AppContext.API at an unreachable
 * address before acting, so the screens see a larger store or a failing request.
 */
package com.smart.campus2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;
import com.smart.campus2.AppContext;
import com.smart.campus2.AppTest;
import com.smart.campus2.R;
import com.smart.campus2.view.LoadMoreListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Lost and found: list and search, detail and closing, my releases and deleting, releasing a new item. */
public class LostAndFoundTest extends AppTest {

    /**
     * Returns -1 while no adapter is set, so a wait for a row count cannot pass before the first
     * load; footer rows are left out, so 20 items plus a loading footer count as 20.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? -1 : list.getCount() - list.getFooterViewsCount();
    }

    private static String name(ListView list, int position) {
        // Builds a fresh row through the adapter with no recycled view, so the name comes from the
        // data at that position whether or not the row is laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    private static LostDetailActivity detail(String id) {
        LostDetailActivity a = start(LostDetailActivity.class, new Intent().putExtra("id", id));
        // A non-empty name field marks that the detail request has answered.
        waitUntil(() -> ((TextView) a.findViewById(R.id.tv_name)).length() > 0);
        return a;
    }

    @Test
    public void listSearchesAndOpensDetail() {
        loggedIn(MOBILE);
        LostAndFoundActivity a = start(LostAndFoundActivity.class);
        ListView list = a.findViewById(R.id.lmlv_ah_list);
        // Two items are listed before filtering, both store records.
        waitUntil(() -> rows(list) == 2);
        // The screen loads the first page twice on one shared listener; let both answers arrive first.
        long settled = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > settled);
        ((EditText) a.findViewById(R.id.et_search)).setText("card");
        waitUntil(() -> rows(list) == 1);
        assertEquals("Student card", name(list, 0));
        list.performItemClick(null, 0, 0);
        Intent detail = next(a);
        assertEquals(LostDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the store id of the tapped item as a string, here "2".
        assertEquals("2", detail.getStringExtra("id"));
    }

    @Test
    public void loadingMoreAfterAFailedPageShowsTheNextPage() {
        // Adds 40 records with ids 3 to 42 owned by another phone, so the store holds 42 and the
        // first page shows 20 of them.
        for (int id = 3; id <= 42; id++) {
            Store.Laf l = new Store.Laf();
            l.id = id;
            l.mobile = "13800000002";
            l.nm = "Key " + id;
            l.crt_tm = "2024-09-05 08:00";
            server.store.lafs.add(l);
        }
        loggedIn(MOBILE);
        LostAndFoundActivity a = start(LostAndFoundActivity.class);
        LoadMoreListView list = a.findViewById(R.id.lmlv_ah_list);
        waitUntil(() -> rows(list) == 20);
        long settled = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > settled);
        // Port 1 on the loopback address refuses the connection, so the next-page request fails
        // and the no-network toast appears.
        AppContext.API = "http://127.0.0.1:1/v1/";
        // First visible row 0 with all rows visible puts the last row on screen, which triggers
        // loading more.
        list.onScroll(list, 0, list.getCount(), list.getCount());
        waitUntil(() -> "网络不通，请检查您的网络设置".equals(ShadowToast.getTextOfLatestToast()));
        // Restores the normal API address, built from AppContext.IP, before scrolling again.
        AppContext.API = AppContext.IP + "v1/";
        list.onScroll(list, 0, list.getCount(), list.getCount());
        waitUntil(() -> rows(list) > 20);
        // 40 rows, not 20 or 22, show that the failed attempt neither added rows nor advanced past
        // page two: a third page would hold only the last 2 records.
        assertEquals(40, rows(list));
        assertEquals("Key 22", name(list, 20));
    }

    @Test
    public void ownerClosesOwnItem() {
        loggedIn(MOBILE);
        LostDetailActivity a = detail("1");
        assertEquals("Library 2F", ((TextView) a.findViewById(R.id.tv_addr)).getText().toString());
        Button close = a.findViewById(R.id.btn_close_status);
        // The close button is shown only because item 1 belongs to MOBILE.
        assertTrue(close.isShown());
        close.performClick();
        waitUntil(() -> !close.isEnabled());
        assertEquals("已关闭", close.getText().toString());
        // Closing sets the first store record's clsd to 1.
        assertEquals(1, server.store.lafs.get(0).clsd);
    }

    @Test
    public void closingSomeoneElsesItemIsRefused() {
        loggedIn(MOBILE);
        LostDetailActivity a = detail("2");
        Button close = a.findViewById(R.id.btn_close_status);
        // Item 2 belongs to another phone, so the close button is hidden.
        assertEquals(View.GONE, close.getVisibility());
        // performClick still runs the listener on a hidden view, which lets the test check that
        // closing someone else's item is refused with a toast and leaves clsd at 0.
        close.performClick();
        waitUntil(() -> "只能关闭自己发布的信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.store.lafs.get(1).clsd);
        assertTrue(close.isEnabled());
    }

    @Test
    public void myReleasesListsMineAndDeletes() {
        loggedIn(MOBILE);
        MyReleaseActivity a = start(MyReleaseActivity.class);
        ListView list = a.findViewById(R.id.lmlv_ah_list);
        // Only the one item released by MOBILE is listed.
        waitUntil(() -> rows(list) == 1);
        assertEquals("Blue umbrella", name(list, 0));
        // A long click on row 0 opens the delete dialog whose confirm button sends the deletion.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> rows(list) == 0);
        // After deletion only the other phone's record remains.
        assertEquals(1, server.store.lafs.size());
        assertEquals("13800000002", server.store.lafs.get(0).mobile);
    }

    @Test
    public void releasingUploadsThePictureAndPostsTheItem() throws Exception {
        loggedIn(MOBILE);
        MyReleaseActivity mine = start(MyReleaseActivity.class);
        mine.findViewById(R.id.tv_right).performClick();
        Intent open = next(mine);
        assertEquals(ReleaseActivity.class.getName(), open.getComponent().getClassName());

        ReleaseActivity a = start(ReleaseActivity.class, open);
        GridView pictures = a.findViewById(R.id.gv_uploadpic);
        // The first cell of the picture grid is the picker, which asks for content with
        // ACTION_GET_CONTENT.
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.iv_loadpic).performClick();
        Intent pick = next(a);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(a.getCacheDir(), "found.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a 32 by 32 JPEG into the cache directory so the picked Uri points at a real
            // file that can be read and uploaded.
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The grid grows from one cell to two once the picture is added.
        waitUntil(() -> pictures.getAdapter().getCount() == 2);
        // The uploaded bytes have the same length as the file written above.
        assertEquals(photo.length(), server.store.pictures.values().iterator().next().length);

        ((EditText) a.findViewById(R.id.et_goods_name)).setText("Black wallet");
        ((EditText) a.findViewById(R.id.et_tel)).setText("13800000001");
        ((EditText) a.findViewById(R.id.et_addr)).setText("Gym");
        // Clicking rl_neck before submitting; the saved record is expected to have tp 2 after it.
        a.findViewById(R.id.rl_neck).performClick();
        a.findViewById(R.id.btn_submit).performClick();
        waitUntil(a::isFinishing);
        Store.Laf l = server.store.lafs.get(server.store.lafs.size() - 1);
        assertEquals("Black wallet", l.nm);
        assertEquals(MOBILE, l.mobile);
        assertEquals(2, l.tp);
        // The record's res list equals the uploaded pictures' keys in the store's order.
        assertEquals(List.copyOf(server.store.pictures.keySet()), l.res);
    }

    @Test
    public void releasingNeedsEveryField() {
        loggedIn(MOBILE);
        ReleaseActivity a = start(ReleaseActivity.class);
        ((EditText) a.findViewById(R.id.et_goods_name)).setText("Black wallet");
        // Only the name is filled, so submitting is refused at once with a toast; no request is
        // made, and the store keeps its 2 records.
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(2, server.store.lafs.size());
    }
}
