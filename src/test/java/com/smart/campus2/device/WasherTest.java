/*
 * Tests the washer and hair-drier screens. A machine is picked from a floor's grid or from a
 * nearby search, and a programme is started from the price dialog. startWithFirstPrice waits for
 * that dialog and taps start with its first programme. found reports the device, and waitTicking
 * polls until the server has a confirmed order. The checks compare the prepaid amount, the amount
 * held on the device and the balance. A drier that already runs another order shows the "taken"
 * toast instead.
 */
package com.smart.campus2.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import backend.Store;
import device.BleDeviceStub;

import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.activity.HairDrierActivity;
import com.smart.campus2.activity.WasherActivity;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Washer and hair drier: pick a machine (by floor or nearby), pick a programme, start it with its price prepaid. */
public class WasherTest extends DeviceAppTest {

    @Before
    public void login() {
        loggedIn(MOBILE);
    }

    private static void startWithFirstPrice() {
        // The price dialog opens after the machine tap, so the test waits until it is the latest
        // dialog and is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_start_washer).performClick();
    }

    @Test
    public void washerOfTheFloorStartsWithTheProgrammePrepaid() {
        Store.Machine m4 = server.store.machine("m4");
        // The store's machine record gets a vcode and key before the screen loads it.
        m4.vcode = 1;
        m4.key = "0011223344556677";
        // Presetting the washer floor lets the screen list that floor's machines without the floor
        // chooser.
        AppPreference.I().setWasherFloorId("s1b1f1");
        AppPreference.I().setWasherFloor("Building 1 Floor 1");
        BleDeviceStub washer = device("m4");
        WasherActivity a = start(WasherActivity.class);
        GridView grid = a.findViewById(R.id.gv_gridView);
        waitUntil(() -> grid.getAdapter().getCount() > 0 && "WS001".equals(((com.smart.campus2.bean.SearchHeater.GrpsBean.MachsBean) grid.getAdapter().getItem(0)).getNo()));
        grid.getAdapter().getView(0, null, grid).performClick();
        startWithFirstPrice();
        found(washer);
        // isEmpty is checked first so lastOrder is read only once an order exists.
        waitTicking(() -> !server.store.waterOrders.isEmpty() && lastOrder().confirmed);
        Store.WaterOrder o = lastOrder();
        // The first programme costs 3.00, held on the device as 300 fen, so the balance goes from
        // 12.50 to 9.50.
        assertEquals(0, o.pre.compareTo(new BigDecimal("3.00")));
        // The device keeps the order id in lower case, so it is upper-cased before comparing with
        // the store's hex.
        assertEquals(o.hex, washer.order.toUpperCase());
        assertEquals(300, washer.heldFen);
        assertBalance("9.50");
    }

    @Test
    public void nearbyHairDrierStartsWithItsPricePrepaid() {
        BleDeviceStub drier = device("m5");
        startNearbyDrier(drier);
        found(drier);
        waitTicking(() -> !server.store.waterOrders.isEmpty() && lastOrder().confirmed);
        assertTrue(drier.valveOpen);
        // The drier's first price is 100 fen, so the balance goes from 12.50 to 11.50, and the
        // valve is open.
        assertEquals(100, drier.heldFen);
        assertBalance("11.50");
    }

    /** A drier still running someone else's order answers "taken". */
    @Test
    public void takenHairDrierClosesTheConnectingDialog() {
        BleDeviceStub drier = device("m5");
        // The device already holds another order with its valve open before the screen connects.
        drier.order = "1a2b0000";
        drier.valveOpen = true;
        startNearbyDrier(drier);
        Dialog connecting = ShadowDialog.getLatestDialog();
        // The connecting progress dialog is captured before the device is reported, so the test
        // can later check that this same dialog was closed.
        assertTrue(connecting instanceof ProgressDialog && connecting.isShowing());
        found(drier);
        waitTicking(() -> "已占用".equals(ShadowToast.getTextOfLatestToast()));
        // Gives the screen a second after the toast to close the dialog.
        idle(1000);
        assertFalse(connecting.isShowing());
    }

    /** Searches nearby from the hair-drier screen, picks the drier found and starts it with the first price. */
    private void startNearbyDrier(BleDeviceStub drier) {
        HairDrierActivity a = start(HairDrierActivity.class);
        a.findViewById(R.id.btn_search_washer).performClick();
        // Lets the search start before the device is reported.
        idle(500);
        found(drier);
        ListView list = a.findViewById(R.id.lv_search_washer);
        waitTicking(() -> list.getAdapter().getCount() == 1);
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        ((ViewGroup) row.findViewById(R.id.ll_horizontal_layout)).getChildAt(0).findViewById(R.id.iv_image).performClick();
        startWithFirstPrice();
    }
}
