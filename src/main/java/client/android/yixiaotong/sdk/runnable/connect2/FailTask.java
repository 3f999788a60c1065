/*
 * Reports a failure with its timeout (null for protocol failures) and its message to the opener's
 * listener while the session is open. The finally block closes the opener in every case, including
 * a listener exception, so failures after the first are not delivered.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.runnable.TimeOut;

class FailTask implements Runnable
{
    final DeviceOpener opener;
    final BluetoothDevice device;
    final TimeOut timeOut;
    final String text;

    FailTask(DeviceOpener opener, BluetoothDevice device, TimeOut timeOut, String text)
    {
        this.opener = opener;
        this.device = device;
        this.timeOut = timeOut;
        this.text = text;
    }

    @Override
    public void run()
    {
        try
        {
            if (opener.open && opener.listener != null)
                opener.listener.onFail(device, timeOut, text);
        }
        finally
        {
            opener.close();
        }
    }
}
