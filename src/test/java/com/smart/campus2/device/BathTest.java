package com.smart.campus2.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.Store;
import device.BleDeviceStub;

import com.smart.campus2.R;
import com.smart.campus2.activity.BathActivity;

import org.junit.Before;
import org.junit.Test;

/** Bath: the room's meter found over BLE, valve opened with a prepay, closed and settled. */
public class BathTest extends DeviceAppTest {

    @Before
    public void login() {
        loggedIn(MOBILE);
    }

    private BathActivity bath() {
        BathActivity a = start(BathActivity.class);
        waitFor(() -> field(a, "bindedDevice") != null);
        return a;
    }

    @Test
    public void meterOpensWithPrepayThenClosesAndSettlesWhatWasUsed() {
        BleDeviceStub meter = device("m1");
        BathActivity a = bath();
        a.findViewById(R.id.id_heater_normal).performClick();
        found(meter);
        waitShown(a, R.id.f_closevalve);
        Store.WaterOrder o = lastOrder();
        waitFor(() -> o.confirmed);
        assertTrue(meter.valveOpen);
        assertEquals(500, meter.heldFen);
        assertBalance("7.50");

        meter.use(230);
        pauseForTap();
        a.findViewById(R.id.id_heater_closevalve).performClick();
        waitFor(() -> o.settled);
        waitShown(a, R.id.f_normal);
        assertFalse(meter.valveOpen);
        assertNull(meter.order);
        assertEquals(0, o.cnsm.compareTo(new java.math.BigDecimal("2.30")));
        assertBalance("10.20");
    }
}
