/*
 * Asks the session whether the order needs uploading. If it does, it resets the offline count and
 * moves on to order confirmation; otherwise it fails the session.
 */
package client.android.yixiaotong.sdk.runnable.connect;

import client.android.yixiaotong.sdk.runnable.OrderBean;
import client.android.yixiaotong.sdk.utils.LocalBusinessStore;

class UploadOrderTask implements Runnable {
    final ConnectGattHandler handler;
    final OrderBean order;

    UploadOrderTask(ConnectGattHandler handler, OrderBean order) {
        this.handler = handler;
        this.order = order;
    }

    @Override
    public void run() {
        if (handler.session.needUploadOrder(handler.session.device, this.order)) {
            // The stored offline count is set to zero, keyed by session.magic.
            LocalBusinessStore.saveOfflineCount(handler.session.context, handler.session.magic, 0);
            handler.confirmOrder();
            return;
        }
        handler.session.notifyFailure(handler.session.device, null, "不能脱网消费");
    }
}
