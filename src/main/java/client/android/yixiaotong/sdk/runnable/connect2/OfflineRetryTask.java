/*
 * Decides whether the operation may go ahead after the order upload check. An uploaded order
 * resets the session's offline counter and sends a confirm; otherwise offline uses are counted,
 * and the task fails once the limit is reached.
 */
package client.android.yixiaotong.sdk.runnable.connect2;

import client.android.yixiaotong.sdk.runnable.OrderBean;
import client.android.yixiaotong.sdk.utils.LocalBusinessStore;

class OfflineRetryTask implements Runnable {
	final ConnectResultListener resultListener;
	final OrderBean order;
	
	OfflineRetryTask(ConnectResultListener resultListener, OrderBean order) {
		super();
		this.resultListener = resultListener;
		this.order = order;
	}

	@Override
	public void run() {
		if(resultListener.opener.needUploadOrder(resultListener.opener.device,
				order)) {
			// 订单已上传，清零离线次数
			LocalBusinessStore.saveOfflineCount(resultListener.opener.context, resultListener.opener.sessionNo, 0);
			resultListener.sendConfirm();
		} else {
			// 订单未上传，最多允许离线使用三次
			int offlineCount = LocalBusinessStore.getOfflineCount(resultListener.opener.context, resultListener.opener.sessionNo);
			// The count is read before it is incremented, so stored counts of 0, 1 and 2 let the
			// use proceed and save 1, 2 and 3; a stored 3 fails.
			if(offlineCount >= 3) {
				resultListener.opener.notifyFail(resultListener.opener.device, null, "服务器维护或者手机没有网络,不能使用设备");
			} else {
				LocalBusinessStore.saveOfflineCount(resultListener.opener.context, resultListener.opener.sessionNo, offlineCount + 1);
				resultListener.online = false;
				resultListener.sendConnect();
			}
		}
	}
}
