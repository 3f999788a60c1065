/*
 * Drives the repair screens under Robolectric against the test server's store: the records list,
 * rating a record on its detail screen, and submitting the apply form with a room, a checked item
 * and a photo. Two helpers carry the shared setup. `filledForm` waits for the form's asynchronous
 * loads and then fills it. `pickPhoto` writes a real JPEG to the cache, then registers `Media`
 * under the "media" authority so the gallery reply resolves to that file. It then waits for the
 * upload to show in the grid. The refusal tests check that the store still holds its two seeded
 * repairs, which shows that nothing was submitted.
 */
package com.smart.campus2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;
import com.smart.campus2.AppTest;
import com.smart.campus2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Repairs: records, detail and rating, applying with a room, items and a photo. */
public class RepairTest extends AppTest {

    /** The phone's media store: answers the DATA column of a picked picture with the file {@link #path}. */
    public static class Media extends ContentProvider {
        /**
         * Static so that `pickPhoto` can set it before the provider is created. Every query
         * answers with this path, whatever uri or projection is asked for.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A single DATA column with a single row: an activity resolving the picked uri to a
            // file path reads the cache file.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports as JPEG, so the picked item is treated as an image.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Counts only data rows, leaving out headers and footers; for example, a count of 3 with one
     * header gives 2.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The form once rooms and items have arrived, with item 1 (Light) checked and the text fields filled. */
    private static RepairsActivity filledForm() {
        RepairsActivity a = start(RepairsActivity.class);
        GridView items = a.findViewById(R.id.gv_maintain_items);
        TextView build = a.findViewById(R.id.tv_maintain_build);
        // Both loads are asynchronous, so the wait covers the items adapter and the room label.
        // The label has to end in "201" before any click is made.
        waitUntil(() -> items.getAdapter() != null && build.getText().toString().endsWith("201"));
        // Position 1 is the Light item; the submit test later checks that `itns` is "Light".
        items.performItemClick(null, 1, 1);
        type(a, R.id.et_name, "Li Lei");
        type(a, R.id.et_mobile, "13800000001");
        type(a, R.id.et_remark, "Broken since Monday");
        return a;
    }

    /** Picks a photo from the gallery through the grid's add cell and waits until it is uploaded and shown. */
    private static GridView pickPhoto(RepairsActivity a) throws Exception {
        File photo = new File(a.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Compressing a 64×48 bitmap gives the upload a decodable JPEG file rather than an
            // empty one.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Media.path = photo.getPath();
        Robolectric.buildContentProvider(Media.class).create("media");
        GridView photos = a.findViewById(R.id.gv_uploadpic);
        // `populateItems` lays out the grid's children so that `getChildAt(0)`, the add cell,
        // exists to be clicked.
        shadowOf(photos).populateItems();
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        Intent gallery = next(a);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Replies to the gallery request as if image 7 were chosen; the activity resolves it
        // through `Media` to the cache file.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // A count of 2 means the uploaded photo plus the add cell; after deleting the photo, the
        // count drops back to 1.
        waitUntil(() -> photos.getAdapter().getCount() == 2);
        return photos;
    }

    @Test
    public void recordsListOpensDetailAndApply() {
        loggedIn(MOBILE);
        RepairStateActivity a = start(RepairStateActivity.class);
        ListView list = a.findViewById(R.id.lv_reflash_listview);
        // The seeded store holds two repair records for this user.
        waitUntil(() -> rows(list) == 2);
        // Clicking the second row opens the detail with extra id "2".
        list.performItemClick(null, 1, 1);
        Intent detail = next(a);
        assertEquals(RepairDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("id"));
        // The title bar's right button opens the apply form.
        a.findViewById(R.id.tv_right).performClick();
        assertEquals(RepairsActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void ratingSendsEachScoreUnderItsName() {
        loggedIn(MOBILE);
        RepairDetailActivity a = start(RepairDetailActivity.class, new Intent().putExtra("id", "1"));
        waitUntil(() -> a.findViewById(R.id.btn_repair_evaluate).isShown());
        assertEquals("Tap", ((TextView) a.findViewById(R.id.tv_repair_item_title)).getText().toString());
        int[] grids = {R.id.gv_repair_speed, R.id.gv_repair_service_manner, R.id.gv_repair_major_degree};
        // Grid positions are zero-based, and the server receives position + 1: clicks 4, 2 and 0
        // arrive as `wxsd` 5, `fwtd` 3 and `zyjn` 1.
        int[] marks = {4, 2, 0};
        for (int i = 0; i < 3; i++) {
            GridView g = a.findViewById(grids[i]);
            waitUntil(() -> g.getChildCount() == 5);
            g.performItemClick(g.getChildAt(marks[i]), marks[i], marks[i]);
        }
        a.findViewById(R.id.btn_repair_evaluate).performClick();
        waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Store.Repair r = server.store.repairs.get(0);
        // After rating, the record's `st` reads 4.
        assertEquals(4, r.st);
        assertEquals(5, r.wxsd);
        assertEquals(3, r.fwtd);
        assertEquals(1, r.zyjn);
    }

    @Test
    public void ratingNeedsAllThreeScoresAndAKnownRecord() {
        loggedIn(MOBILE);
        RepairDetailActivity a = start(RepairDetailActivity.class, new Intent().putExtra("id", "1"));
        waitUntil(() -> a.findViewById(R.id.btn_repair_evaluate).isShown());
        int[] grids = {R.id.gv_repair_speed, R.id.gv_repair_service_manner, R.id.gv_repair_major_degree};
        GridView speed = a.findViewById(grids[0]);
        waitUntil(() -> speed.getChildCount() == 5);
        // Only the speed grid gets a score, so evaluating stops at the toast for the missing
        // second score, before any request is sent.
        speed.performItemClick(speed.getChildAt(2), 2, 2);
        a.findViewById(R.id.btn_repair_evaluate).performClick();
        assertEquals("请评价服务态度！", ShadowToast.getTextOfLatestToast());

        for (int i = 1; i < 3; i++) {
            GridView g = a.findViewById(grids[i]);
            waitUntil(() -> g.getChildCount() == 5);
            g.performItemClick(g.getChildAt(2), 2, 2);
        }
        // Once record 1 is removed from the store, the server answers that the record does not
        // exist, and the screen shows that message without finishing.
        server.store.repairs.remove(0);
        a.findViewById(R.id.btn_repair_evaluate).performClick();
        waitUntil(() -> "维修记录不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void applyingSendsTheChosenRoomItemsAndUploadedPhoto() throws Exception {
        loggedIn(MOBILE);
        RepairsActivity a = filledForm();

        // The room label starts `DormitoryHistoryActivity` for a result. The test starts that
        // screen itself with the same intent, then hands its result back.
        a.findViewById(R.id.tv_maintain_build).performClick();
        Intent pick = next(a);
        DormitoryHistoryActivity rooms = start(DormitoryHistoryActivity.class, pick);
        ListView list = rooms.findViewById(R.id.lmlv_ah_list);
        waitUntil(() -> rows(list) == 2);
        list.performItemClick(null, 1, 1);
        assertTrue(rooms.isFinishing());
        // Delivers the room list's result intent to the form, as the system would on return.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(rooms).getResultIntent());
        // The label joins floor, building and room; the chosen room's id, s1b1f1r1, is checked on
        // the submitted repair.
        assertEquals("Floor 1Building 1 101",
                ((TextView) a.findViewById(R.id.tv_maintain_build)).getText().toString());

        pickPhoto(a);
        // The photo reached the server when it was picked, before submit was tapped.
        assertEquals(1, server.store.pictures.size());

        a.findViewById(R.id.btn_submit).performClick();
        waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        List<Store.Repair> repairs = server.store.repairs;
        Store.Repair r = repairs.get(repairs.size() - 1);
        assertEquals("s1b1f1r1", r.rid);
        assertEquals("Light", r.itns);
        assertEquals("Li Lei", r.cntc);
        // The repair's `res` lists the uploaded pictures' keys in the store's key order.
        assertEquals(List.copyOf(server.store.pictures.keySet()), r.res);
    }

    @Test
    public void applyingAfterDeletingThePhotoIsRefused() throws Exception {
        loggedIn(MOBILE);
        RepairsActivity a = filledForm();
        GridView photos = pickPhoto(a);
        shadowOf(photos).populateItems();
        // The delete button on cell 0 removes the uploaded photo, leaving only the add cell.
        photos.getChildAt(0).findViewById(R.id.iv_del).performClick();
        assertEquals(1, photos.getAdapter().getCount());
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择上传图片", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // Still only the two seeded repairs, so the refused submit created none.
        assertEquals(2, server.store.repairs.size());
    }

    @Test
    public void applyingWithoutAPhotoIsRefused() {
        loggedIn(MOBILE);
        RepairsActivity a = filledForm();
        a.findViewById(R.id.btn_submit).performClick();
        // Without a photo, the same toast as after deleting one; the form stays open and no repair
        // is stored.
        assertEquals("请选择上传图片", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(2, server.store.repairs.size());
    }
}
