package client.android.yixiaotong.sdk.bean;

/**
 * The app's answer to an open request: the order id sent as the confirm's user number and the
 * prepaid amount in fen.
 */
public class OpenDeviceBean {

    public long orderId;

    public short balance;

    public OpenDeviceBean(long orderId, short balance) {
        this.orderId = orderId;
        this.balance = balance;
    }

    @Override
    public String toString() {
        return "OpenDeviceBean{orderId=" + orderId + ", balance=" + balance + "}";
    }
}
