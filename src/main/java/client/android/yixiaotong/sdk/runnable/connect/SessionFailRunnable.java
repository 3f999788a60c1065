/*
 * Reports a failed SettingSession, with the TimeOut stage that caused it, to its listener while
 * the session is running, then stops the session; a session already stopped gets only the stop()
 * call.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.runnable.TimeOut;

class SessionFailRunnable implements Runnable {
    final SettingSession session;
    final BluetoothDevice device;
    final TimeOut timeout;

    SessionFailRunnable(SettingSession session, BluetoothDevice device,
                        TimeOut timeout) {
        this.session = session;
        this.device = device;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        try {
            if (session.running) {
                if (null != session.listener) {
                    session.listener.onFail(device, timeout);
                }
            }
        } finally {
            // Runs even when the listener throws.
            session.stop();
        }
    }
}
