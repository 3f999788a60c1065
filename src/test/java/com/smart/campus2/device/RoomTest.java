/*
 * Tests the room screens, where a screen starts a chooser and the test runs that chooser itself.
 * The chooser is started with the captured intent, a row is tapped, and its result is fed back
 * into the caller. listOf waits until a list holds enough data rows, and tapRow turns a data index
 * into a list position. The tests cover switching the bath to another bound room, unbinding one,
 * binding a new building, floor and room, clearing a floor when the building changes, and choosing
 * the washer floor.
 */
package com.smart.campus2.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.campus2.R;
import com.smart.campus2.activity.BathActivity;
import com.smart.campus2.activity.DormitoryActivity;
import com.smart.campus2.activity.DormitoryChooseActivity;
import com.smart.campus2.activity.DormitoryHistoryActivity;
import com.smart.campus2.activity.WasherActivity;
import com.smart.campus2.activity.WasherFloorChoiceActivity;
import com.smart.campus2.bean.SearchHeater;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Rooms: choose another bound room for the bath, unbind one, bind a new one, pick the washer floor. */
public class RoomTest extends DeviceAppTest {

    @Before
    public void login() {
        loggedIn(MOBILE);
    }

    /**
     * The adapter may be unset until data arrives, so the wait checks for null before counting the
     * rows that are neither headers nor footers.
     */
    private static ListView listOf(Activity a, int id, int rows) {
        ListView l = a.findViewById(id);
        waitUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() - l.getHeaderViewsCount()
                - l.getFooterViewsCount() >= rows);
        return l;
    }

    private static void tapRow(ListView l, int i) {
        // Positions passed to performItemClick count header views, so a data index is shifted by
        // their number.
        int p = i + l.getHeaderViewsCount();
        l.performItemClick(l.getAdapter().getView(p, null, l), p, p);
    }

    /** Runs the chooser the screen started on the given row and hands its result back. */
    private static void choose(Activity from, int row) {
        // next takes the intent the caller just started, which is the chooser request.
        Intent request = next(from);
        assertEquals(DormitoryChooseActivity.class.getName(), request.getComponent().getClassName());
        Activity chooser = start(DormitoryChooseActivity.class, request);
        // row + 1 rows must be present before the row at index row can be tapped.
        tapRow(listOf(chooser, R.id.lmlv_list, row + 1), row);
        ShadowActivity sc = shadowOf(chooser);
        // The chooser's result code and intent are handed back to the caller as an activity
        // result, which finishes the round trip the screen expects.
        shadowOf(from).receiveResult(request, sc.getResultCode(), sc.getResultIntent());
    }

    @Test
    public void bathSwitchesToAnotherBoundRoom() {
        BathActivity bath = start(BathActivity.class);
        // Waits for the bath's bound machine to load, so the switch replaces a known value.
        waitUntil(() -> field(bath, "bindedDevice") != null);
        bath.findViewById(R.id.id_ll_user_heater).performClick();
        Intent request = next(bath);
        DormitoryHistoryActivity h = start(DormitoryHistoryActivity.class, request);
        // Taps the second bound room, which the store knows as s1b1f1r1.
        tapRow(listOf(h, R.id.lmlv_ah_list, 2), 1);
        shadowOf(bath).receiveResult(request, Activity.RESULT_OK, shadowOf(h).getResultIntent());
        // The server records the chosen room as the user's current rid.
        waitUntil(() -> "s1b1f1r1".equals(server.store.user(MOBILE).rid));
        // The bath then reloads its bound machine, and the room's machine is LX101.
        waitUntil(() -> field(bath, "bindedDevice") != null
                && "LX101".equals(((SearchHeater.GrpsBean.MachsBean) field(bath, "bindedDevice")).getNo()));
    }

    @Test
    public void longPressUnbindsARoom() {
        DormitoryHistoryActivity h = start(DormitoryHistoryActivity.class);
        ListView l = listOf(h, R.id.lmlv_ah_list, 2);
        // The long-click listener is called directly on the second data row, with a null view and
        // the position counting headers.
        l.getOnItemLongClickListener().onItemLongClick(l, null, 1 + l.getHeaderViewsCount(), 1);
        // Unbinding needs the confirm button of the dialog that the long press opens.
        tapDialog(R.id.btn_confirm);
        waitUntil(() -> server.store.userRooms.get(MOBILE).size() == 1);
        // Of the two bound rooms only s1b1f2r1 is left, so the pressed row was the other one.
        assertEquals(Arrays.asList("s1b1f2r1"), server.store.userRooms.get(MOBILE));
    }

    @Test
    public void buildingFloorAndRoomPickedAreBound() {
        DormitoryActivity d = start(DormitoryActivity.class);
        d.findViewById(R.id.rl_building).performClick();
        // Building row 1 is b2, floor row 0 is f1 and room row 1 is r2, which together give
        // s1b2f1r2.
        choose(d, 1);
        d.findViewById(R.id.rl_floor).performClick();
        choose(d, 0);
        d.findViewById(R.id.rl_no).performClick();
        choose(d, 1);
        // Binding the third choice finishes the screen, so the check waits for that before reading
        // the store.
        waitUntil(d::isFinishing);
        assertTrue(server.store.userRooms.get(MOBILE).contains("s1b2f1r2"));
        // The finished screen returns the new room id under "id".
        assertEquals("s1b2f1r2", shadowOf(d).getResultIntent().getStringExtra("id"));
    }

    /** Another building clears the floor picked for the earlier one. */
    @Test
    public void anotherBuildingClearsThePickedFloor() {
        DormitoryActivity d = start(DormitoryActivity.class);
        d.findViewById(R.id.rl_building).performClick();
        choose(d, 0);
        d.findViewById(R.id.rl_floor).performClick();
        choose(d, 0);
        d.findViewById(R.id.rl_building).performClick();
        // Choosing building row 1 after a floor was picked for building row 0.
        choose(d, 1);
        // The floor label goes back to the "please choose" placeholder.
        assertEquals("请选择", ((TextView) d.findViewById(R.id.tv_floor)).getText().toString());
        d.findViewById(R.id.rl_no).performClick();
        Intent rooms = next(d);
        // The room chooser is asked for the new building s1b2 and gets no floor id, so the old
        // floor is not carried over.
        assertEquals("s1b2", rooms.getStringExtra("bid"));
        assertNull(rooms.getStringExtra("fid"));
    }

    @Test
    public void washerFloorPickedListsItsWashers() {
        WasherActivity w = start(WasherActivity.class);
        w.findViewById(R.id.btn_choice_floor).performClick();
        Intent request = next(w);
        WasherFloorChoiceActivity f = start(WasherFloorChoiceActivity.class, request);
        // Confirm stays disabled until both a building and a floor are chosen.
        assertFalse(f.findViewById(R.id.btn_confirm).isEnabled());
        f.findViewById(R.id.btn_add_build).performClick();
        choose(f, 0);
        f.findViewById(R.id.btn_add_floor).performClick();
        choose(f, 0);
        f.findViewById(R.id.btn_confirm).performClick();
        // The floor screen's result is handed back to the washer screen, which then lists that
        // floor's machines.
        shadowOf(w).receiveResult(request, Activity.RESULT_OK, shadowOf(f).getResultIntent());
        GridView grid = w.findViewById(R.id.gv_gridView);
        // The grid is filled from the server, and its first machine must be WS001.
        waitUntil(() -> grid.getAdapter().getCount() > 0
                && "WS001".equals(((SearchHeater.GrpsBean.MachsBean) grid.getAdapter().getItem(0)).getNo()));
    }
}
