/*
 * Delivers a Bluetooth exception to the opener's listener on the main thread while the session is
 * open, then closes the opener even if the listener throws.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import client.android.yixiaotong.sdk.utils.ClientException;

class ExceptionTask implements Runnable
{
    final DeviceOpener opener;
    final ClientException exception;

    ExceptionTask(DeviceOpener opener, ClientException exception)
    {
        this.opener = opener;
        this.exception = exception;
    }

    @Override
    public void run()
    {
        try
        {
            if (opener.open && opener.listener != null) opener.listener.onBluetoothException(exception);
        }
        finally
        {
            opener.close();
        }
    }

}
