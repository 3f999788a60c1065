/*
 * Reports a successful connection, and whether it ran online, to the opener's listener if the
 * session is still open. It then always closes the opener, which releases the socket.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;

class SuccessTask implements Runnable
{
    final DeviceOpener opener;
    final BluetoothDevice device;
    final boolean online;

    SuccessTask(DeviceOpener opener, BluetoothDevice device, boolean online)
    {
        this.opener = opener;
        this.device = device;
        this.online = online;
    }

    @Override
    public void run()
    {
        try
        {
            if (opener.open && opener.listener != null)
                opener.listener.onSuccess(device, online);
        }
        finally
        {
            opener.close();
        }
    }
}
