/*
 * Runnable that appends a message and a blank-line separator to the CloseDevice logView, and does
 * nothing when that view is null at run time.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

class AppendSettingLogTask implements Runnable {
	final CloseDevice controller;
	final String message;
	
	AppendSettingLogTask(CloseDevice controller, String message) {
		this.controller = controller;
		this.message = message;
	}
	
	@Override
	public void run() {
		if (controller.logView != null) {
			controller.logView.append(message);
			controller.logView.append("\n\n");
		}
	}
}
