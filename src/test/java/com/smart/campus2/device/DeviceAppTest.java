package com.smart.campus2.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;

import backend.Store;
import device.BleDeviceStub;

import com.smart.campus2.AppTest;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** Helpers of the device tests: the stand-in device of a seeded machine, scans, timers, the screen's state. */
abstract class DeviceAppTest extends AppTest {

    protected BleDeviceStub device(String machineId) {
        Store.Machine m = server.store.machine(machineId);
        return new BleDeviceStub(m.no, "00:11:22:33:44:0" + machineId.substring(1), m.vcode, m.key);
    }

    /** Lets the screen's running scan hear the device. */
    protected static void found(BleDeviceStub d) {
        waitUntil(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        d.advertise();
    }

    /** Runs the main looper's clock forward. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The screens ignore taps within 2 s (wall clock) of a state change. */
    protected static void pauseForTap() {
        try {
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void waitShown(Activity a, int id) {
        waitUntil(() -> a.findViewById(id).getVisibility() == View.VISIBLE);
    }

    /** Like waitUntil, but the main looper's clock also runs (4 ms of it per wall-clock ms), for the SDK's timers. */
    protected static void waitTicking(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            idle(20);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Test code alone passes the SDK's licence check. */
    protected static void authorize() {
        try {
            Field f = Class.forName("client.android.yixiaotong.sdk.core.SdkProtocol").getDeclaredField("authorized");
            f.setAccessible(true);
            f.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a button of the dialog on screen. */
    protected static void tapDialog(int id) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    protected static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** An order left unsettled by an earlier use: held on the server, running on the device. */
    protected Store.WaterOrder leftover(BleDeviceStub d, String machineId, int usedFen) {
        Store.WaterOrder o = new Store.WaterOrder();
        o.hex = "1A2B0000";
        o.code = "W" + o.hex;
        o.mobile = MOBILE;
        o.did = machineId;
        o.pre = new BigDecimal("5.00");
        o.crt_dt = "2024-10-01 08:00:00";
        server.store.waterOrders.add(o);
        Store.User u = server.store.user(MOBILE);
        u.balance = u.balance.subtract(o.pre);
        d.order = o.hex;
        d.heldFen = 500;
        d.usedFen = usedFen;
        d.valveOpen = true;
        return o;
    }

    protected Store.WaterOrder lastOrder() {
        return server.store.waterOrders.get(server.store.waterOrders.size() - 1);
    }

    protected void assertBalance(String expected) {
        assertEquals(0, new BigDecimal(expected).compareTo(server.store.user(MOBILE).balance));
    }
}
