/*
 * Decides the step after a connect reply. It fetches the open-device data once and copies its
 * balance and order id into session fields. With network, it then either arms a FailConnect timer
 * or sends the online confirm command.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.core.CommandUtilsWrapper;
import client.android.yixiaotong.sdk.runnable.TimeOut;

class ConfirmOrderTask implements Runnable {
    final ConnectGattHandler handler;

    ConfirmOrderTask(ConnectGattHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // orderFetched limits askOpenDevice to one call per handler; later runs reuse the stored
        // result, even a null one.
        if (!handler.orderFetched) {
            handler.session.openDeviceBean = handler.session.askOpenDevice();
            handler.orderFetched = true;
        }
        if (handler.session.openDeviceBean != null) {
            handler.session.flags = handler.session.openDeviceBean.balance;
            handler.session.lastTime = handler.session.openDeviceBean.orderId;
            if (handler.networkAvailable) {
                // A zero value only arms a 100 ms FailConnect timer; a negative one returns with
                // nothing sent.
                if (handler.session.flags == (short) 0) {
                    handler.session.startTimer(TimeOut.FailConnect, 100);
                    return;
                } else if (handler.session.flags > (short) 0) {
                    String command = CommandUtilsWrapper.getOnlineConfirmCommand(handler.session.lastTime, handler.session.flags, handler.deviceHexNo);
                    handler.session.startTimer(TimeOut.SendConfirm, 1500);
                    handler.session.writeData(handler.characteristic, command);
                    return;
                } else {
                    return;
                }
            }
            // Reached only without network and with a non-null bean; a null bean ends the task
            // silently.
            handler.session.notifyFailure(handler.session.device, null, "不能脱网消费");
        }
    }
}
