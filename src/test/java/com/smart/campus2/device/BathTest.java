/*
 * Exercises `BathActivity` against a `BleDeviceStub` that advertises a seeded machine: meter m1
 * (vcode 1) or SDK machine m2 (vcode 2). Each test logs in first. `bath` sets the user's room so
 * the screen binds that room's device. A test then taps the heater button and lets the running
 * scan hear the device; `found` must come after the tap, because it waits for a scan callback.
 * `open` checks the prepay of 5.00: 500 fen is held on the device and the balance falls from 12.50
 * to 7.50.
 */
package com.smart.campus2.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.view.View;

import backend.Store;
import device.BleDeviceStub;

import com.smart.campus2.R;
import com.smart.campus2.activity.BathActivity;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Bath: the room's meter (vcode 1) found over BLE, opened with a prepay, closed and settled; an SDK machine (vcode 2) refused. */
public class BathTest extends DeviceAppTest {

    @Before
    public void login() {
        loggedIn(MOBILE);
    }

    private BathActivity bath(String room) {
        // The room picks the bound machine: s1b1f2r1 gives the meter, s1b1f1r1 the SDK machine.
        server.store.user(MOBILE).rid = room;
        BathActivity a = start(BathActivity.class);
        waitUntil(() -> field(a, "bindedDevice") != null);
        return a;
    }

    private static boolean shown(BathActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private Store.WaterOrder open(BathActivity a, BleDeviceStub d) {
        a.findViewById(R.id.id_heater_normal).performClick();
        found(d);
        // `waitTicking` keeps the looper's clock running, so the screen's and the SDK's timers
        // fire while waiting.
        waitTicking(() -> shown(a, R.id.f_closevalve));
        Store.WaterOrder o = lastOrder();
        waitUntil(() -> o.confirmed);
        assertTrue(d.valveOpen);
        assertEquals(500, d.heldFen);
        assertBalance("7.50");
        return o;
    }

    private static void close(BathActivity a) {
        // Waits past the screen's 2 s tap guard; otherwise the close tap would be ignored.
        pauseForTap();
        a.findViewById(R.id.id_heater_closevalve).performClick();
    }

    @Test
    public void meterOpensWithPrepayThenClosesAndSettlesWhatWasUsed() {
        BleDeviceStub meter = device("m1");
        BathActivity a = bath("s1b1f2r1");
        Store.WaterOrder o = open(a, meter);
        // 230 fen are used, so 2.30 is settled: 7.50 + 5.00 held - 2.30 = 10.20.
        meter.use(230);
        close(a);
        waitUntil(() -> o.settled && shown(a, R.id.f_normal));
        assertFalse(meter.valveOpen);
        assertNull(meter.order);
        assertEquals(0, o.cnsm.compareTo(new BigDecimal("2.30")));
        assertBalance("10.20");
    }

    @Test
    public void sdkMachineIsRefusedAtTheDeviceIdCheck() {
        // Passing the licence check lets the flow reach the device-id check, where m2 is refused
        // after a single command.
        authorize();
        BleDeviceStub m = device("m2");
        BathActivity a = bath("s1b1f1r1");
        a.findViewById(R.id.id_heater_normal).performClick();
        found(m);
        waitTicking(() -> shown(a, R.id.f_heater_exception));
        assertEquals(Arrays.asList("55000103A500A7"), m.commands);
        // The open-failure line appears in the log; no order is created and the balance stays
        // 12.50.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith("msg-->开启消费失败")));
        assertFalse(m.valveOpen);
        assertTrue(server.store.waterOrders.isEmpty());
        assertBalance("12.50");
    }

    @Test
    public void sdkRefusedByTheLicenceCheckEndsAsAnOpenTimeout() {
        BleDeviceStub m = device("m2");
        BathActivity a = bath("s1b1f1r1");
        a.findViewById(R.id.id_heater_normal).performClick();
        found(m);
        waitTicking(() -> shown(a, R.id.f_heater_exception));
        // Without `authorize`, the device records one empty command, and the screen reaches its
        // exception view once the open times out.
        assertEquals(Arrays.asList(""), m.commands);
        assertTrue(server.store.waterOrders.isEmpty());
        assertBalance("12.50");
    }

    @Test
    public void meterLeftoverIsSettledThenWaterOpensAgain() {
        BleDeviceStub meter = device("m1");
        // The leftover order holds 5.00 with 120 fen used, so the balance starts at 12.50 - 5.00 =
        // 7.50.
        Store.WaterOrder old = leftover(meter, "m1", 120);
        BathActivity a = bath("s1b1f2r1");
        a.findViewById(R.id.id_heater_normal).performClick();
        found(meter);
        tapDialog(R.id.btn_confirm);
        // Waits for a newly confirmed order, distinct from the leftover one, with the valve view
        // shown.
        waitUntil(() -> shown(a, R.id.f_closevalve) && lastOrder() != old && lastOrder().confirmed);
        assertEquals(0, old.cnsm.compareTo(new BigDecimal("1.20")));
        assertEquals(lastOrder().hex, meter.order.toUpperCase());
        assertTrue(meter.valveOpen);
        // Settling the leftover gives 7.50 + 5.00 - 1.20 = 11.30, and the new prepay takes 5.00,
        // leaving 6.30.
        assertBalance("6.30");
    }

    @Test
    public void lowBalanceRefusesTheOrderAndOffersRecharge() {
        // A balance of 3.00 is below the 5.00 prepay, so confirming leads to `RechargeActivity`
        // instead of opening water.
        server.store.user(MOBILE).balance = new BigDecimal("3.00");
        BleDeviceStub meter = device("m1");
        BathActivity a = bath("s1b1f2r1");
        a.findViewById(R.id.id_heater_normal).performClick();
        found(meter);
        tapDialog(R.id.btn_confirm);
        assertEquals("com.smart.campus2.activity.RechargeActivity", next(a).getComponent().getClassName());
        // After the refusal, the water API holds no GATT connection.
        assertNull(field(field(field(a, "useWaterBiz"), "waterApi"), "mBluetoothGatt"));
        assertTrue(server.store.waterOrders.isEmpty());
        assertFalse(meter.valveOpen);
        assertBalance("3.00");
    }

    @Test
    public void dropDuringAnUpgradeSearchesAgainFiveSecondsLater() {
        BathActivity a = bath("s1b1f2r1");
        Handler h = (Handler) field(a, "mHandler");
        h.sendEmptyMessage(14);
        h.sendEmptyMessage(44);
        // Right after the two messages the status still reads 14; the search view appears only
        // after a further 5000 ms of looper time.
        idle(0);
        assertEquals(14, field(a, "currentStatus"));
        idle(5000);
        assertTrue(shown(a, R.id.f_search));
    }

    @Test
    public void meterAlreadyClosedIsReportedAsSuch() {
        BleDeviceStub meter = device("m1");
        BathActivity a = bath("s1b1f2r1");
        Store.WaterOrder o = open(a, meter);
        // Closes the valve on the device side, so the app's close finds it already shut, logs that
        // case, shows the exception view and leaves the order unsettled.
        meter.valveOpen = false;
        close(a);
        waitUntil(() -> shown(a, R.id.f_heater_exception));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "水表阀门已经关闭的情况".equals(l.msg)));
        assertFalse(o.settled);
    }
}
