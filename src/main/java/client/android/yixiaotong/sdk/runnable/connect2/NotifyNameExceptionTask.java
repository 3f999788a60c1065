/*
 * Delivers a ClientException to the rename listener if the session is still running. It then stops
 * the controller in a finally block, so the socket is released even when no listener is set or the
 * callback throws.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import client.android.yixiaotong.sdk.utils.ClientException;

class NotifyNameExceptionTask implements Runnable {
    final NameSettingController controller;
    final ClientException      exception;

    NotifyNameExceptionTask(NameSettingController controller, ClientException exception) {
        this.controller = controller;
        this.exception = exception;
    }

    @Override
    public void run() {
        try {
            if (controller.running && controller.settingListener != null) {
                controller.settingListener.onBluetoothException(exception);
            }
        } finally {
            controller.stop();
        }
    }
}
