/*
 * Appends a log message and then a blank line to the read's log view, and skips it when no view is
 * set.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

class ReadSettingLogTask implements Runnable {
	final ReadSettingTask controller;
	final String message;

	ReadSettingLogTask(ReadSettingTask controller, String message) {
		this.controller = controller;
		this.message = message;
	}
	
	@Override
	public void run() {
		if(controller.logView != null) {
			controller.logView.append(message);
			controller.logView.append("\n\n");
		}
	}
}
