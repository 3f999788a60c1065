/*
 * Builds the hex command strings sent to a water meter over Bluetooth and turns its hex replies
 * into numeric messages for an Android Handler. creatConnect picks a random factor, InitKey then
 * derives the session KEY and sync count SYCS from the meter's reply, and every later command is
 * encrypted with that KEY and ends with HexUtils.HexstrSum of the text before it. The fields act
 * as shared state across calls: setBalance stores TEMPKEY for openValue and CloseValve, and getYE
 * stores YEHEX for Checkout, so those pairs must run in that order. The listener compares each
 * reply with the previous one, then routes it by its first four characters and its length.
 */
package com.smart.campus2.version;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.smart.campus2.bluetooth.DES;
import com.smart.campus2.bluetooth.HexUtils;

import java.math.BigDecimal;
import java.security.SecureRandom;

public class HlhFirstAgreement extends Agreement {
    protected static final String TAG = "FirstVersion";

    //每次只需判断lastReceviceCMD不等于任何一次发送命令的回复即可
    private String lastReceviceCMD = "";

    //预结算回复需要使用这个数据做为加密
    private String YEHEX;

    //初始化随机因子
    private String FACTOR = "0000000000000000";

    //初始化水表的同步次数
    private String SYCS = null;

    //创建连接命令，预结算，结算，开机 需要用到即 发码和校验
    private DES des = new DES();
    /**
     * Holds the most recently built command; every builder overwrites it and returns it, so it
     * holds no state for later calls.
     */
    private String HEX = null;

    //发码需要 由命令 随机因子 秘钥组成
    public String KEY = null;

    //关机，设置秘钥 由 由命令 秘钥 同步次数 组成
    private String TEMPKEY = null;

    //升级
    private String upgradeStartStr = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";
    /**
     * UpgradeInto appends a checksum to this string, while UpgradeNotify returns upgradeStartStr
     * as it is.
     */
    private String upgradeIntoStr = "a70b08000000000000aa55";

    /**
     * Replaces the HlhAPI callback, so replies go only to this handler; each reply becomes either
     * an empty message or a message whose obj is the whole reply string.
     */
    @Override
    public void setWaterListener(final Handler agreementHandler, HlhAPI QppApi) {
        //设置 监听器
        QppApi.setCallback(new HlhAPI.iQppCallback() {
            @Override
            public void onReceiveData(HlhAPI.ACTION_STATE action_state, String data) {
                Log.e(TAG, "水表发回数据:data-->"+data+"    lastReceviceCMD--->"+lastReceviceCMD);
                // Only the single previous reply is remembered, so a reply identical to the one
                // before it is dropped even when it answers a new command, but an A, B, A sequence
                // passes in full.
                if (lastReceviceCMD.equals(data)) {
                    Log.e(TAG, "重复水表命令:" + data + ",已经过滤");
                    return;
                }
                // Stored before routing, so replies the switch ignores (such as a806) still count
                // for the duplicate check.
                lastReceviceCMD = data;
                // A reply shorter than four characters makes substring throw here. Matching is
                // case-sensitive, so replies must arrive as lowercase hex, although the commands
                // are built in uppercase.
                switch (data.substring(0,4)) {
                    case "a800":
                        agreementHandler.sendEmptyMessage(22);
                        break;
                    case "a801":
                        // A 28-character a801 reply is forwarded whole as message 23; any other
                        // a801 text is matched as a fixed status code, and unknown codes fall to
                        // 34.
                        if (data.length() == 28) {
                            Message message = new Message();
                            message.obj = data;
                            message.what = 23;
                            agreementHandler.sendMessage(message);
                        } else {
                            switch (data) {
                                case "a80101aa":
                                    agreementHandler.sendEmptyMessage(32);
                                    break;
                                case "a80102ab":
                                    agreementHandler.sendEmptyMessage(33);
                                    break;
                                default:
                                    agreementHandler.sendEmptyMessage(34);
                                    break;
                            }
                        }
                        break;
                    case "a802":
                        switch (data) {
                            case "a80201ab":
                                agreementHandler.sendEmptyMessage(32);
                                break;
                            case "a80202ac":
                                agreementHandler.sendEmptyMessage(33);
                                break;
                            case "a80203ad":
                                agreementHandler.sendEmptyMessage(35);
                                break;
                            case "a80205af":
                                agreementHandler.sendEmptyMessage(36);
                                break;
                            case "a80200aa":
                                agreementHandler.sendEmptyMessage(24);
                                break;
                            default:
                                agreementHandler.sendEmptyMessage(34);
                                break;
                        }
                        break;
                    case "a808":
                        // A 24-character a808 reply carries its data to the handler as message 29.
                        if (data.length() == 24) {
                            Message message = new Message();
                            message.what = 29;
                            message.obj = data;
                            agreementHandler.sendMessage(message);
                        } else {
                            switch (data) {
                                case "a80801b1":
                                    agreementHandler.sendEmptyMessage(32);
                                    break;
                                case "a80802b2":
                                    agreementHandler.sendEmptyMessage(33);
                                    break;
                                case "a80803b3":
                                    agreementHandler.sendEmptyMessage(35);
                                    break;
                                case "a80805b5":
                                    agreementHandler.sendEmptyMessage(36);
                                    break;
                                default:
                                    agreementHandler.sendEmptyMessage(34);
                                    break;
                            }
                        }
                        break;
                    case "a803":
                        switch (data) {
                            case "a80301ac":
                                agreementHandler.sendEmptyMessage(32);
                                break;
                            case "a80302ad":
                                agreementHandler.sendEmptyMessage(33);
                                break;
                            case "a80305b0":
                                agreementHandler.sendEmptyMessage(36);
                                break;
                            case "a80300ab":
                                agreementHandler.sendEmptyMessage(25);
                                break;
                            default:
                                agreementHandler.sendEmptyMessage(34);
                                break;
                        }
                        break;
                    case "a804":

                        // Only the 40-character a804 reply is forwarded with its data, as message
                        // 26.
                        if (data.length() == 40) {
                            Message message = new Message();
                            message.obj = data;
                            message.what = 26;
                            agreementHandler.sendMessage(message);
                        } else {
                            switch (data) {
                                case "a80401ad":
                                    agreementHandler.sendEmptyMessage(32);
                                    break;
                                case "a80402ae":
                                    agreementHandler.sendEmptyMessage(37);
                                    break;
                                case "a80403af":
                                    agreementHandler.sendEmptyMessage(36);
                                    break;
                                default:
                                    agreementHandler.sendEmptyMessage(34);
                                    break;
                            }
                        }
                        break;
                    case "a805":
                        switch (data) {
                            case "a80500ad":
                                agreementHandler.sendEmptyMessage(27);
                                break;
                            case "a80501ae":
                                agreementHandler.sendEmptyMessage(32);
                                break;
                            case "a80502af":
                                agreementHandler.sendEmptyMessage(33);
                                break;
                            default:
                                agreementHandler.sendEmptyMessage(34);
                                break;
                        }
                        break;
                    // a806 replies produce no message at all.
                    case "a806":
                        break;
                    case "a807":
                        // Unlike a801, a808 and a804, the 24-character a807 reply sends message 28
                        // without attaching the data.
                        if (data.length() == 24) {
                            agreementHandler.sendEmptyMessage(28);
                        } else {
                            switch (data) {
                                case "a80701b0":
                                    agreementHandler.sendEmptyMessage(32);
                                    break;
                                case "a80702b1":
                                    agreementHandler.sendEmptyMessage(38);
                                    break;
                                case "a80705b4":
                                    agreementHandler.sendEmptyMessage(36);
                                    break;
                                default:
                                    agreementHandler.sendEmptyMessage(34);
                                    break;
                            }
                        }
                        break;
                    case "a80b":
                        switch (data) {
                            case "a80b00b3":
                                agreementHandler.sendEmptyMessage(30);
                                break;
                            case "a80b01b4":
                                agreementHandler.sendEmptyMessage(32);
                                break;
                            case "a80b02b5":
                                agreementHandler.sendEmptyMessage(33);
                                break;
                            case "a80b05b8":
                                agreementHandler.sendEmptyMessage(39);
                                break;
                            default:
                                agreementHandler.sendEmptyMessage(34);
                                break;
                        }
                        break;


                    // Each of the three six-character literals below returns after posting its
                    // code, and they are checked before the "01" prefix test.
                    default:
                        if (data.equals("000000")) {
                            agreementHandler.sendEmptyMessage(31);
                            return;
                        }
                        if (data.equals("555555")){
                            agreementHandler.sendEmptyMessage(40);
                            return;
                        }
                        if (data.equals("030000")) {
                            agreementHandler.sendEmptyMessage(41);
                            return;
                        }
                        // Any other reply that starts with "01" and did not match a case above is
                        // forwarded whole as message 42.
                        if(data.startsWith("01"))
                        {
                            Message message = new Message();
                            message.obj = data;
                            message.what =42;
                            agreementHandler.sendMessage(message);
                            return;
                        }

                        // A reply that matches nothing is discarded with no message to the
                        // handler.
                        break;
                }
            }
        });
    }



    //秘钥初始化-创建连接
    @Override
    public void InitKey(String Hex, String key) {
        // Hex must have at least 22 characters. SYCS takes characters 10 to 13, and the DES input
        // on the next line takes 16 characters from 6 to 21.
        SYCS = Hex.substring(10, 14);

        // FACTOR is whatever creatConnect last generated, so creatConnect must run before this;
        // otherwise its initial field value is used instead.
        String temp = des.des_code(0, FACTOR, Hex.substring(6, 22));

        // KEY feeds preCheckout, setBalance, SetRate, Checkout and getYE, so all of them need
        // InitKey to have run first.
        KEY = des.des_code(0, temp, key);

    }

    //创建连接
    @Override
    public String creatConnect() {
        String factor = "";
        // toHexString drops leading zeros and nextInt stays below 999999999, so the result has one
        // to eight hex digits.
        String randomHex = Integer.toHexString(new SecureRandom().nextInt(999999999));
        // Pads the digits on the right to exactly 16 characters; for example "3ade68b1" becomes
        // "3ade68b100000000".
        for (int i = 0; i < 16; i++
                ) {
            if (randomHex.length() >= i + 1) {
                factor += randomHex.substring(i, i+1);
            } else {
                factor += "0";
            }
        }
        // Saved because InitKey uses it later to derive KEY.
        FACTOR = factor;
        HEX = "A701" + "08" + FACTOR;
        // The checksum covers the whole prefix, including "A701" and "08".
        HEX += HexUtils.HexstrSum(HEX);
        return HEX;
    }

    //预结算
    @Override
    public String preCheckout(String orderId) {

        // The plaintext is orderId, then "0000", then SYCS from InitKey; the fixed zeros sit where
        // Checkout later puts YEHEX.
        String temp = des.des_code(0, orderId + "0000" + SYCS, KEY);
        HEX = "A708" + "08" + temp;
        HEX += HexUtils.HexstrSum(HEX);
        return HEX;
    }

    //开机
    @Override
    public String setBalance(String orderId, double money) {
        // The encrypted block is kept in TEMPKEY so that openValue and CloseValve can send the
        // same block under their own command bytes.
        TEMPKEY = des.des_code(0, orderId + HexUtils.moneyToHexstr(money) + SYCS, KEY);
        HEX = "A702" + "08" + TEMPKEY;
        HEX += HexUtils.HexstrSum(HEX);
        return HEX;
    }

    //开阀
    @Override
    public String openValue() {
        // Reuses TEMPKEY, so setBalance must be called first in the session.
        HEX = "A703" + "08" + TEMPKEY;
        HEX += HexUtils.HexstrSum(HEX);
        return HEX;
    }

    //关阀
    @Override
    public String CloseValve() {
        // Sends the same TEMPKEY block as openValue, so it also depends on setBalance.
        HEX = "A704" + "08" + TEMPKEY;
        HEX += HexUtils.HexstrSum(HEX);
        return HEX;
    }

    //设置费率
    @Override
    public String SetRate(String rate) {
        // rate goes to DES as given, with no padding or SYCS added, so the caller must pass text
        // of the block length des_code expects.
        HEX = "A705" + "08" + des.des_code(0, rate, KEY);
        HEX += HexUtils.HexstrSum(HEX);
        return HEX;
    }

    //结算
    @Override
    public String Checkout(String orderId) {
        // YEHEX is set only by getYE, so getYE must parse a reply before this runs.
        String temp = des.des_code(0, orderId + YEHEX + SYCS, KEY);
        HEX = "A707" + "08" + temp;
        HEX += HexUtils.HexstrSum(HEX);
        return HEX;
    }

    //获取余额
    @Override
    public BigDecimal getYE(String data) {
        // Takes the 16 characters that end two characters before the end of the reply, dropping
        // the final byte; for a 40-character reply that is characters 22 to 37.
        String ye_hex = data.substring(data.length() - 18, data.length() - 2);
        // Copies characters 8 to 11 of the still-encrypted slice for Checkout to send back
        // unchanged.
        YEHEX = ye_hex.substring(8, 12);
        // Mode 1 with the session KEY; the plain result is read below at the same offsets used for
        // YEHEX.
        String result = new DES().des_code(1, ye_hex, KEY);
        // Four hex digits are parsed as a whole number of cents; for example "04d2" gives 1234.
        String res = Integer.valueOf(result.substring(8, 12), 16).toString();
        BigDecimal ye = new BigDecimal(res);
        BigDecimal hundred = new BigDecimal(100);
        // Divides by 100 with scale 2; rounding mode 4 is ROUND_HALF_UP, so 1234 becomes 12.34.
        return ye.divide(hundred, 2, 4);
    }

    @Override
    public String UpgradeInto() {
        // Only this upgrade step adds a checksum; Notify, Transfer, Clear and Goto return their
        // text without one.
        HEX = upgradeIntoStr;
        HEX += HexUtils.HexstrSum(HEX);
        return HEX;
    }

    @Override
    public String UpgradeNotify() {
        HEX = upgradeStartStr;
        return HEX;
    }

    @Override
    public String UpgradeTransfer(String h, int start, int end) {
        // Returns characters start to end minus one of h, and throws if the range falls outside h;
        // Clear and Goto below work the same way.
        HEX = h.substring(start, end);
        return HEX;
    }

    @Override
    public String UpgradeClear(String h, int start, int end) {
        HEX = h.substring(start, end);
        return HEX;
    }

    @Override
    public String UpgradeGoto(String h, int start, int end) {
        HEX = h.substring(start, end);
        return HEX;
    }


}
