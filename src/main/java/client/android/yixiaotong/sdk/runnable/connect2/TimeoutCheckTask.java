/*
 * Delayed check for NameSettingController that reports a timeout only if the session is still
 * running, still in its armed stage and this is the latest timer. It then marks the device timed
 * out.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import client.android.yixiaotong.sdk.runnable.TimeOut;

class TimeoutCheckTask implements Runnable {
    final NameSettingController controller;

    private TimeOut timeOut;

    public TimeoutCheckTask(NameSettingController controller, TimeOut timeOut) {
        this.controller = controller;
        this.timeOut = timeOut;
    }

    @Override
    public void run() {
        if (controller.running && (timeOut == controller.timeOut) && (this == controller.timer)) {
            controller.device.isTimeout = true;
            controller.notifyFail(controller.device, timeOut);
        }
    }
}
