// Stand-in for the campus water meters and machines the app drives over Bluetooth LE; replaces the
// real devices under Robolectric (the phone's Bluetooth is Robolectric's shadows).
package device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for one BLE device: a water meter (vcode 1, frames A7xx / a8xx with byte-sum checksum and
 * the DES key exchange) or an SDK machine (vcode 2, frames 55 00 01 .. with XOR checksum; it answers
 * the settings query a5, which the SDK sends first and whose device id the SDK refuses). It
 * advertises under the machine number, hooks Robolectric's gatt connection interceptor, serves the
 * services the app looks for, reads each command the app writes and answers from its state: the
 * order it runs, the money it holds for it, the money used so far (set by the test as water flows),
 * the valve.
 * Robolectric's disconnect() calls the app's callback at once, inside the call; a phone delivers it
 * later, so this device posts it to the main looper.
 */
public class BleDeviceStub {
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String no, mac, key;
    public final int vcode;
    /** Answers nothing, so the app's timers run out. */
    public boolean silent;
    /** Order running on the meter (8 hex), null when none. */
    public String order;
    /** Money held for the order and money used of it so far, in fen. */
    public int heldFen, usedFen;
    public boolean valveOpen;
    /** Meter: sync count, part of every block; it moves on after each checkout. */
    public int sycs = 7;
    /** Every frame the app wrote, upper-case hex. */
    public final List<String> commands = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Random random = new Random(1);
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private String sessionKey;

    public BleDeviceStub(String no, String mac, int vcode, String key) {
        this.no = no;
        this.mac = mac;
        this.vcode = vcode;
        this.key = key;
        Context c = RuntimeEnvironment.getApplication();
        shadowOf(c.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        for (BluetoothAdapter a : adapters()) {
            shadowOf(a).setEnabled(true);
            BluetoothDevice d = a.getRemoteDevice(mac);
            shadowOf(d).setName(no);
            shadowOf(d).setGattConnectionInterceptor(this::connected);
        }
    }

    private static List<BluetoothAdapter> adapters() {
        BluetoothManager m = (BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        return Arrays.asList(BluetoothAdapter.getDefaultAdapter(), m.getAdapter());
    }

    /** One advertisement heard by every scan running now. */
    public void advertise() {
        for (BluetoothAdapter a : adapters())
            for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(a).getLeScanCallbacks()))
                cb.onLeScan(a.getRemoteDevice(mac), -50, new byte[0]);
    }

    /** Water flows: fen used of the money held. */
    public void use(int fen) {
        usedFen = Math.min(heldFen, usedFen + fen);
    }

    private void connected(BluetoothGatt g) {
        ShadowBluetoothGatt s = shadowOf(g);
        gatt = g;
        app = s.getGattCallback();
        s.setGattCallback(new Link());
        BluetoothGattService service;
        BluetoothGattCharacteristic write;
        if (vcode == 1) {
            service = new BluetoothGattService(UUID.fromString("0000fee9-0000-1000-8000-00805f9b34fb"), 0);
            write = new BluetoothGattCharacteristic(UUID.fromString("d44bc439-abfd-45a2-b575-925416129600"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            notify = new BluetoothGattCharacteristic(UUID.fromString("d44bc439-abfd-45a2-b575-925416129601"),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            service.addCharacteristic(write);
        } else {
            service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), 0);
            notify = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
        }
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        s.addDiscoverableService(service);
        if (!silent)
            main.post(() -> s.notifyConnection(mac));
    }

    /** The app's callback behind the phone's gatt: sees the writes, delivers the rest. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state == BluetoothProfile.STATE_DISCONNECTED)
                main.post(() -> app.onConnectionStateChange(g, status, state));
            else
                app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] frame = c.getValue().clone();
            main.post(() -> receive(frame));
            app.onCharacteristicWrite(g, c, status);
        }
    }

    private void receive(byte[] b) {
        String hex = hex(b);
        commands.add(hex);
        if (silent)
            return;
        if (vcode == 1)
            meter(b, hex);
        else
            sdk(b, hex);
    }

    // ---- vcode 2: SDK frames 55 00 01 LL CMD .. CK, CK = XOR of the bytes between 55 and CK ----

    private void sdk(byte[] b, String hex) {
        if (b.length < 7 || xor(b, 1, b.length - 1) != (b[b.length - 1] & 0xFF))
            return;
        String cmd = hex.substring(8, 10);
        if (cmd.equals("A5")) {
            send(frame("00A5", "00000000000000000000000000000000" + deviceId() + "00"));
        }
    }

    /** The 10-byte device id of the a5 reply: the machine's number as hex, zero-padded. */
    private String deviceId() {
        return String.format("%-20s", hex(no.getBytes())).replace(' ', '0').substring(0, 20);
    }

    private static String frame(String stCmd, String payload) {
        String body = "0001" + String.format("%02X", (stCmd + payload).length() / 2 + 1) + stCmd + payload;
        return "55" + body + String.format("%02X", xor(bytes(body), 0, body.length() / 2));
    }

    // ---- vcode 1: meter frames A7 CC 08 <8> SUM in, a8 CC .. SUM out; SUM = byte sum & FF ----

    private void meter(byte[] b, String hex) {
        if (b.length != 12 || sum(b, 0, 11) != (b[11] & 0xFF))
            return;
        String cmd = hex.substring(0, 4), data = hex.substring(6, 22);
        String sy = String.format("%04x", sycs);
        if (cmd.equals("A701")) {
            String k1 = String.format("%04x", random.nextInt(0x10000)) + sy + String.format("%08x", random.nextInt());
            sessionKey = des(Cipher.ENCRYPT_MODE, des(Cipher.ENCRYPT_MODE, data, k1), key);
            send(withSum("a80100" + k1 + "0001"));
            return;
        }
        if (sessionKey == null)
            return;
        String plain = des(Cipher.DECRYPT_MODE, data, sessionKey);
        String code = plain.substring(0, 8);
        boolean mine = code.equalsIgnoreCase(order), synced = plain.endsWith(sy);
        String left = des(Cipher.ENCRYPT_MODE, code + String.format("%04x", heldFen - usedFen) + sy, sessionKey);
        switch (cmd) {
            case "A702":
                if (!synced)
                    send(withSum("a80205"));
                else if (order != null)
                    send(withSum("a80202"));
                else {
                    order = code;
                    heldFen = Integer.parseInt(plain.substring(8, 12), 16);
                    usedFen = 0;
                    valveOpen = true;
                    send(withSum("a80200"));
                }
                break;
            case "A704":
                if (!valveOpen)
                    send(withSum("a80402"));
                else if (!mine || !synced)
                    send(withSum("a80401"));
                else {
                    valveOpen = false;
                    send(withSum("a80400" + code + String.format("%04x", usedFen) + sy + left));
                }
                break;
            case "A708":
                if (!mine || !synced)
                    send(withSum("a80801"));
                else {
                    valveOpen = false;
                    send(withSum("a80800" + left));
                }
                break;
            case "A707":
                if (!mine || !synced)
                    send(withSum("a80701"));
                else {
                    order = null;
                    valveOpen = false;
                    sycs++;
                    send(withSum("a80700" + left));
                }
                break;
            default:
                break;
        }
    }

    private static String withSum(String hex) {
        byte[] b = bytes(hex);
        return hex + String.format("%02x", sum(b, 0, b.length));
    }

    private static String des(int mode, String dataHex, String keyHex) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
            c.init(mode, new SecretKeySpec(bytes(keyHex), "DES"));
            return hex(c.doFinal(bytes(dataHex))).toLowerCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Notifies the reply in packets of at most 20 bytes, as the link carries them. */
    private void send(String hex) {
        byte[] all = bytes(hex);
        for (int i = 0; i < all.length; i += 20) {
            notify.setValue(Arrays.copyOfRange(all, i, Math.min(all.length, i + 20)));
            app.onCharacteristicChanged(gatt, notify);
        }
    }

    private static int xor(byte[] b, int from, int to) {
        int x = 0;
        for (int i = from; i < to; i++)
            x ^= b[i] & 0xFF;
        return x;
    }

    private static int sum(byte[] b, int from, int to) {
        int x = 0;
        for (int i = from; i < to; i++)
            x += b[i] & 0xFF;
        return x & 0xFF;
    }

    static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b)
            s.append(String.format("%02X", x & 0xFF));
        return s.toString();
    }
}
