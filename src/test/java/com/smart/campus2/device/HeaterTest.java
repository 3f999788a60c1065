/*
 * Tests the drinking-water flow on HeaterActivity against a device stub and the server store. Each
 * test registers a device, starts the screen and taps the normal-heater search, then polls with
 * waitTicking until the screen reacts. The first test picks the machine, draws water with a
 * prepaid hold, then checks out, and compares the order, the device's held amount and valve, and
 * the balance. The second never reports the device and expects the not-found view.
 */
package com.smart.campus2.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.Store;
import device.BleDeviceStub;

import com.smart.campus2.R;
import com.smart.campus2.activity.HeaterActivity;

import java.math.BigDecimal;

import org.junit.Test;

/** Drinking water: nearby machines found by scan and named by the server, one picked, water drawn and settled. */
public class HeaterTest extends DeviceAppTest {

    /** The first tappable machine image in a list row. */
    static View machineIn(ListView list) {
        ListAdapter ad = list.getAdapter();
        // Row 0 is built fresh from the adapter with a null convert view, so this works even if
        // the list has not laid out its children.
        ViewGroup row = (ViewGroup) ad.getView(0, null, list);
        // A row has up to three image slots, and only a slot bound to a machine has a click
        // listener, so the first slot with one is the machine to tap.
        for (int id : new int[] {R.id.iv_left_image, R.id.iv_middle_image, R.id.iv_right_image}) {
            View v = row.findViewById(id);
            if (v.hasOnClickListeners())
                return v;
        }
        throw new AssertionError("no machine to pick");
    }

    @Test
    public void nearbyMachineDrawsWaterAndSettles() {
        loggedIn(MOBILE);
        BleDeviceStub heater = device("m3");
        HeaterActivity a = start(HeaterActivity.class);
        a.findViewById(R.id.id_heater_normal).performClick();
        // The device is reported only after the search tap, so the scan that the tap started is
        // the one that sees it.
        found(heater);
        ListView list = a.findViewById(R.id.lv_search_heater);
        waitTicking(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        machineIn(list).performClick();
        a.findViewById(R.id.rl_heater_out_weater).performClick();
        // The device is reported again after the draw tap, because that step looks for the machine
        // anew before connecting.
        found(heater);
        View checkOut = a.findViewById(R.id.rl_heater_check_out);
        waitTicking(checkOut::isEnabled);
        Store.WaterOrder o = lastOrder();
        assertTrue(o.confirmed);
        // 200 fen (2.00) is held on the device. The balance drops from 12.50 to 10.50 while the
        // order is open.
        assertEquals(200, heater.heldFen);
        assertBalance("10.50");

        // The device records 45 fen of water used, which check-out reads back as the consumed
        // amount.
        heater.use(45);
        checkOut.performClick();
        waitTicking(() -> o.settled);
        // compareTo is used so that 0.45 and 0.450 count as equal, whatever scale the order keeps.
        assertEquals(0, o.cnsm.compareTo(new BigDecimal("0.45")));
        // Settling refunds the unused part of the hold, so the balance is 12.50 - 0.45 = 12.05.
        assertBalance("12.05");
        // A settled order is cleared from the device and its valve is closed.
        assertNull(heater.order);
        assertFalse(heater.valveOpen);
    }

    @Test
    public void nothingNearbyShowsNotFound() {
        loggedIn(MOBILE);
        device("m3"); // out of range: it never advertises
        HeaterActivity a = start(HeaterActivity.class);
        a.findViewById(R.id.id_heater_normal).performClick();
        // With nothing advertising, the search ends on the not-found view, and the test waits for
        // it to become visible.
        waitTicking(() -> a.findViewById(R.id.f_notfound).getVisibility() == View.VISIBLE);
    }
}
