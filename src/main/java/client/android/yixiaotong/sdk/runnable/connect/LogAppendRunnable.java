/*
 * Appends the text and a blank line to the task's log TextView on the main thread, checking
 * logView again at run time because it can be reassigned after posting.
 */
package client.android.yixiaotong.sdk.runnable.connect;

class LogAppendRunnable implements Runnable {
    final DeviceSettingTask task;
    final String text;

    LogAppendRunnable(DeviceSettingTask task, String text) {
        this.task = task;
        this.text = text;
    }

    @Override
    public void run() {
        if (null != task.logView) {
            task.logView.append(text);
            task.logView.append("\n\n");
        }
    }
}
