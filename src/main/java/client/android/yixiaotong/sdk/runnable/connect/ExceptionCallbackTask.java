/*
 * Hands a ClientException to the session listener, if one is set, while the session is still
 * started. The finally block stops the session in every case, even when it was not started or the
 * listener throws.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.utils.ClientException;

class ExceptionCallbackTask implements Runnable {
    final BleOpener session;
    final ClientException exception;

    ExceptionCallbackTask(BleOpener session, ClientException exception) {
        this.session = session;
        this.exception = exception;
    }

    @Override
    public void run() {
        try {
            if (!session.started) {
                return;
            }
            if (session.listener != null) {
                session.listener.onBluetoothException(this.exception);
            }
        } finally {
            session.stop();
        }
    }
}
