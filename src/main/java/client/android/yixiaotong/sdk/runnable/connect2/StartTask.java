/*
 * Tells the opener's listener that connecting has started, but only while the session is open.
 * Unlike the other tasks, it does not close the opener.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;

class StartTask implements Runnable
{
    final DeviceOpener opener;
    final BluetoothDevice device;

    StartTask(DeviceOpener opener, BluetoothDevice device)
    {
        this.opener = opener;
        this.device = device;
    }

    @Override
    public void run()
    {
        if (opener.open && opener.listener != null) opener.listener.onStart(device);
    }
}
