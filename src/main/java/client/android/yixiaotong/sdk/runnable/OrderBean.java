/*
 * Plain data for one order: student number, money value and time text.
 */
package client.android.yixiaotong.sdk.runnable;

public class OrderBean {

    public long studentNo;

    public short money;

    /** Time format: "2018-01-01 12:00:00". */
    public String time;
}
