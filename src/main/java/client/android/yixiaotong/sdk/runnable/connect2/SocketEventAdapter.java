/*
 * Socket listener for BleScanner that reacts only to scan events. Each found device with a
 * non-empty address is wrapped as a BluetoothDevice and passed to notifyDevice. The end of a scan
 * calls notifyScanEnd, and all connection and data events are ignored.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import android.text.TextUtils;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.bluetooth.socket.SocketConfig;
import client.android.yixiaotong.sdk.bluetooth.socket.SocketListener;

class SocketEventAdapter implements SocketListener {
    final BleScanner controller;

    SocketEventAdapter(BleScanner controller) {
        this.controller = controller;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onConnecting(SocketConfig config) {

    }

    @Override
    public void onReceive(byte[] data) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onConnected(SocketConfig config) {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onConnectFailed(SocketConfig config) {

    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void onDeviceFound(SocketConfig config) {
        // Results with a null config or an empty address are dropped before any BluetoothDevice is
        // built.
        if ((config != null) && !TextUtils.isEmpty(config.getAddress())) {
            BluetoothDevice device = new BluetoothDevice(config.getName(), config.getAddress());
            controller.notifyDevice(device);
        }
    }

    @Override
    public void onEnd() {
        controller.notifyScanEnd();
    }
}
