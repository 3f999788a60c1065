/*
 * Reports a failure, with its device, timeout kind and message, to the session listener, if one is
 * set, while the session is still started.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.runnable.TimeOut;

class FailureCallbackTask implements Runnable {
    final BleOpener session;
    final BluetoothDevice device;
    final TimeOut timeOut;
    final String message;

    FailureCallbackTask(BleOpener session, BluetoothDevice device, TimeOut timeOut, String message) {
        this.session = session;
        this.device = device;
        this.timeOut = timeOut;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            if (!session.started) {
                return;
            }
            if (session.listener != null) {
                session.listener.onFail(this.device, this.timeOut, this.message);
            }
        } finally {
            // Runs even after the early return or a throwing listener, so every failure report
            // ends the session.
            session.stop();
        }
    }
}
