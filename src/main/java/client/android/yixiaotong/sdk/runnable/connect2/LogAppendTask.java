/*
 * Appends a message followed by a blank line to the opener's log view, and does nothing when no
 * view is set.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

class LogAppendTask implements Runnable
{
    final DeviceOpener opener;
    final String text;

    LogAppendTask(DeviceOpener opener, String text)
    {
        this.opener = opener;
        this.text = text;
    }

    @Override
    public void run()
    {
        if (opener.logView != null)
        {
            opener.logView.append(text);
            opener.logView.append("\n\n");
        }
    }
}
