/*
 * Reports a ClientException to a SettingSession's listener on the main thread, but only while the
 * session runs; stop() runs in finally, so the session ends even if the listener is unset or
 * throws.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.utils.ClientException;

class SessionExceptionRunnable implements Runnable {
    final SettingSession session;
    final ClientException exception;

    SessionExceptionRunnable(SettingSession session, ClientException exception) {
        this.session = session;
        this.exception = exception;
    }

    @Override
    public void run() {
        try {
            if (session.running) {
                if (null != session.listener) {
                    session.listener.onBluetoothException(exception);
                }
            }
        } finally {
            session.stop();
        }
    }
}
