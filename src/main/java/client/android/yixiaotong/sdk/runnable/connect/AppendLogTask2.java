/*
 * Appends a log message and then a blank line to the opener's log view, and does nothing when no
 * view is set.
 */
package client.android.yixiaotong.sdk.runnable.connect;

class AppendLogTask2 implements Runnable {
	final BleOpener opener;
	final String message;

	AppendLogTask2(BleOpener opener, String message) {
		this.opener = opener;
		this.message = message;
	}
	
	@Override
	public void run() {
		if(opener.logView != null) {
			opener.logView.append(message);
			opener.logView.append("\n\n");
		}
	}
}
