/*
 * Acts on a BleSession timeout only if the session is still started and this timeout is still the
 * session's current one, so a timer replaced by a later step does nothing. Otherwise it marks the
 * device as timed out and reports failure with this timeout.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import client.android.yixiaotong.sdk.runnable.TimeOut;

class TimeOutTask implements Runnable
{
    final BleSession session;
    private TimeOut timeout;

    public TimeOutTask(BleSession session, TimeOut timeout)
    {
        this.session = session;
        this.timeout = timeout;
    }

    @Override
    public void run()
    {
        if (session.started && this.timeout == session.timeOut)
        {
            session.device.isTimeout = true;

            BleSession.notifyFailure(session, session.device, this.timeout);
        }
    }
}
