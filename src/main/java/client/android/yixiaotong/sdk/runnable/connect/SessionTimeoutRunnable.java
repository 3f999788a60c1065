/*
 * Posted as a SettingSession stage timer. When it runs and its stage is still the current one, it
 * marks the device as timed out, so the GATT callbacks ignore further events, and reports the
 * failure.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.runnable.TimeOut;

class SessionTimeoutRunnable implements Runnable {
    final SettingSession session;
    private TimeOut timeout;

    public SessionTimeoutRunnable(SettingSession session, TimeOut timeout) {
        this.session = session;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        // Only fires if no later stage has replaced this timeout
        if (session.running && timeout == session.timeout) {
            session.device.isTimeout = true;
            session.notifyFail(session.device, timeout);
        }
    }
}
