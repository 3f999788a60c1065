/*
 * Reports a ClientException to a BleConnector's closeListener on the main thread, but only while
 * it is still connecting; disconnect() runs in finally, so the connector is torn down even if the
 * listener is unset or throws.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.utils.ClientException;

class SessionErrorRunnable implements Runnable {
    final BleConnector session;
    final ClientException exception;

    SessionErrorRunnable(BleConnector session, ClientException exception) {
        this.session = session;
        this.exception = exception;
    }

    @Override
    public void run() {
        try {
            if (session.connecting) {
                if (null != session.closeListener) {
                    session.closeListener.onBluetoothException(exception);
                }
            }
        } finally {
            session.disconnect();
        }
    }
}
