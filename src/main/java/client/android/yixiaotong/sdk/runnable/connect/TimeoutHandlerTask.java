package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.runnable.TimeOut;

class TimeoutHandlerTask implements Runnable {

    final BleOpener session;

    private TimeOut timeOut;

    public TimeoutHandlerTask(BleOpener session, TimeOut timeOut) {
        this.session = session;
        this.timeOut = timeOut;
    }

    @Override
    public void run() {
        // Acts only if the session is still started and this is still its last timer armed, so a
        // timer left from before a stop cannot fail a restart. Setting isTimeout makes the GATT
        // callbacks ignore the device.
        if (session.started && timeOut == session.timeOut && this == session.timer) {
            session.device.isTimeout = true;
            session.notifyFailure(session.device, timeOut, null);
        }
    }
}
