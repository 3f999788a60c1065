/*
 * Builds outgoing device commands as hex strings, and checks and reads incoming frames, all gated
 * by a static authorized flag. authorize sets that flag from the app's package name and the MD5 of
 * its first signing certificate. Each builder starts with 55, appends fields as hex text, adds a
 * truncated KeyedHasher value for connect, confirm and setting commands, and ends with an XOR
 * check from XorHexCodec.xorPairs over everything after the first byte. The is* methods recompute
 * that check and read the command code at hex offset 10, with a status byte at offset 8. The get*
 * readers take fields at fixed hex offsets.
 */
package client.android.yixiaotong.sdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;


/**
 * Internal SDK protocol engine.
 * Builds and parses device commands; everything returns empty/false/-1
 * unless the calling app has been authorized by package name and signature.
 */
class SdkProtocol {

    /**
     * The confirm and setting builders replace its last 8 characters with the device id.
     */
    private static String encodedKey = "49,53,53,52,55,55,55,51,50,53,53,52,55,55,55,51,51,53,53,52,55,55,55,51,48,48,48,48,48,48,48,65";

    /**
     * Written only by authorize and clearAuthorization; read by every builder and by all readers
     * except getReturnSettingDeviceTypeString.
     */
    private static boolean authorized = false;

    /**
     * Changes only through setReadSettingEnabled while authorized. clearAuthorization does not
     * reset it, but isReadSettingCommand reports false while unauthorized.
     */
    private static boolean readSettingEnabled = false;

    /**
     * authorize accepts this package name or sdkPackageName.
     */
    public static String appPackageName = "com.smart.campus2";

    /**
     * authorize accepts a signature MD5 equal to any of the three signatureHash fields, compared
     * as lowercase hex.
     */
    public static String signatureHashA = "bd5345ee462be5f5125926cda5660295";

    public static String signatureHashB = "267d98f38ff234e2cec2ec6504086ddd";

    public static String sdkPackageName = "client.android.yixiaoyong.sdk";

    public static String signatureHashC = "8a5e46041dc0f0d4a1cf88072ab7495d";

    private SdkProtocol() { }

    /**
     * Hashes only signatures[0]. If the package lookup fails it returns an empty string, which
     * authorize treats as a rejection.
     */
    public static String getSignatureMd5(Context context) {
        String signatureStr = "";
        try {
            PackageInfo pContext = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            signatureStr = md5Hex(pContext.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return signatureStr;
    }

    /**
     * Gives 32 lowercase hex digits, or an empty string if MD5 is unavailable.
     */
    public static String md5Hex(final byte[] b) {
        StringBuffer hs = new StringBuffer();
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(b);
            byte[] messageDigest = algorithm.digest();
            String temp;
            for (int i = 0; i < messageDigest.length; i++) {
                temp = Integer.toHexString(0xFF & messageDigest[i]);
                // toHexString drops a leading zero, so 0x0A comes back as "a" and is padded to
                // "0a".
                if (temp.length() == 1) {
                    hs.append("0").append(temp);
                } else {
                    hs.append(temp);
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hs.toString();
    }

    /**
     * The package name is checked before the signature. Either check failing sets authorized to
     * false, so a later call from a rejected context revokes earlier access.
     */
    public static void authorize(Context context) {
        String signatureStr = SdkProtocol.getSignatureMd5(context);

        String packageName = context.getPackageName();
        if (!appPackageName.equals(packageName) && !sdkPackageName.equals(packageName)) {
            SdkProtocol.authorized = false;
            return;
        }

        // Catches the empty string that getSignatureMd5 returns when the package lookup fails.
        if (signatureStr == null || signatureStr.length() <= 0) {
            SdkProtocol.authorized = false;
            return;
        }

        boolean isValid = signatureHashA.equals(signatureStr) || signatureHashC.equals(signatureStr) || signatureHashB.equals(signatureStr);
        SdkProtocol.authorized = isValid;
    }

    public static void clearAuthorization() {
        SdkProtocol.authorized = false;
    }

    /**
     * Frame layout: header, then the 8-byte big-endian user number, the time, eight random hex
     * digits, the last eight digits of a keyed hash over day-to-second time plus the random value,
     * and finally the XOR check.
     */
    static String buildOnlineConnectCommand(long userNo) {
        String str = "";
        if (SdkProtocol.authorized) {

            StringBuilder sbCmd = new StringBuilder();

            // 55 00 01 18 a0
            sbCmd.append("55 00 01 18 a0");
            // 十六进制 03 04 05 06 07 08 09
            byte[] bytes = LongBytes.longToBytes(userNo);
            sbCmd.append(HexUtils2.bytesToHex(bytes));
            // yy MM dd HH mm ss
            Calendar calendar = Calendar.getInstance();
            // Each two-digit decimal field is sent as one byte whose hex digits are those decimal
            // digits, so 17 seconds goes out as 0x17; the spaces are stripped later.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy MM dd HH mm ss");
            sbCmd.append(simpleDateFormat.format(calendar.getTime()));
            // 随机数
            String hex = RandomHex.randomHexString();
            sbCmd.append(hex);

            // 时间(ddHHmmss)+随机数，签名取后八位
            simpleDateFormat = new SimpleDateFormat("ddHHmmss");
            String body = simpleDateFormat.format(calendar.getTime()) + hex;
            body = body.toUpperCase().replace(" ", "");

            // Connect commands use the decoded key without the device-id substitution.
            String key = HexDecoder.decode(encodedKey);

            String generate = new KeyedHasher().hash(body, key, 0);
            // Keeps the last eight characters; a shorter hash output would throw
            // StringIndexOutOfBoundsException.
            generate = generate.substring(generate.length() - 8);
            sbCmd.append(generate);

            // Spaces are removed first and the leading 55 dropped, so the check covers the clean
            // hex after the first byte.
            String subByte = sbCmd.toString().replace(" ", "").substring(2);

            // 异或校验
            String xorStr = new XorHexCodec().xorPairs(subByte);
            sbCmd.append(xorStr);

            // Strips the spaces that came from the literal header and time fields.
            str = sbCmd.toString().replace(" ", "");
        }

        return str;
    }

    /**
     * Same layout and signing as the online connect command; only header bytes two and three
     * differ (AA AA instead of 00 01).
     */
    static String buildOfflineConnectCommand(long userNo) {
        String str = "";
        if (SdkProtocol.authorized) {

            StringBuilder sbCmd = new StringBuilder();

            // 55 AA AA 18 a0
            sbCmd.append("55 AA AA 18 a0");
            // 十六进制 03 04 05 06 07 08 09
            byte[] bytes = LongBytes.longToBytes(userNo);
            sbCmd.append(HexUtils2.bytesToHex(bytes));
            // yy MM dd HH mm ss
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy MM dd HH mm ss");
            sbCmd.append(simpleDateFormat.format(calendar.getTime()));
            // 随机数
            String hex = RandomHex.randomHexString();
            sbCmd.append(hex);

            // 时间(ddHHmmss)+随机数，签名取后八位
            simpleDateFormat = new SimpleDateFormat("ddHHmmss");
            String body = simpleDateFormat.format(calendar.getTime()) + hex;
            body = body.toUpperCase().replace(" ", "");

            String key = HexDecoder.decode(encodedKey);

            String generate = new KeyedHasher().hash(body, key, 0);
            generate = generate.substring(generate.length() - 8);
            sbCmd.append(generate);

            String subByte = sbCmd.toString().replace(" ", "").substring(2);

            // 异或校验
            String xorStr = new XorHexCodec().xorPairs(subByte);
            sbCmd.append(xorStr);

            str = sbCmd.toString().replace(" ", "");
        }

        return str;
    }

    /**
     * Frame layout: header, then the 8-byte user number, the 2-byte amount from ShortBytes, rule
     * bytes 00 00, a random value, the last 16 digits of a MAC over the random value plus
     * deviceId, and the XOR check.
     */
    static String buildOnlineConfirmCommand(long userNo, short payValue, String deviceId) {

        String str = "";
        if (SdkProtocol.authorized) {

            StringBuilder sbCmd = new StringBuilder();

            // 55 00 01 1A a1
            sbCmd.append("55 00 01 1A a1");

            // 03 04 05 06 07 08 09
            byte[] bytes = LongBytes.longToBytes(userNo);
            sbCmd.append(HexUtils2.bytesToHex(bytes));

            byte[] bytesPay = ShortBytes.toBytes(payValue);
            sbCmd.append(HexUtils2.bytesToHex(bytesPay));

            // 消费规则
            sbCmd.append("00 00");

            // 验签
            // 随机数
            String hex = RandomHex.randomHexString();
            sbCmd.append(hex);
            // 随机数+设备ID，签名取后十六位
            String body = hex + deviceId;
            body = body.toUpperCase().replace(" ", "");

            // The key is the decoded key without its last eight characters, followed by deviceId;
            // decode runs twice per call.
            String key = HexDecoder.decode(encodedKey).substring(
                    0,
                    HexDecoder.decode(encodedKey).length() - 8)
                    + deviceId;

            // Uses mac instead of hash and keeps 16 digits instead of 8.
            String generate = new KeyedHasher().mac(body, key, 0);
            generate = generate.substring(generate.length() - 16);
            sbCmd.append(generate);
            // 计算校验位
            String subByte = sbCmd.toString().replace(" ", "").substring(2);

            // 异或校验
            String xorStr = new XorHexCodec().xorPairs(subByte);
            sbCmd.append(xorStr);

            str = sbCmd.toString().replace(" ", "");
        }
        return str;

    }

    /**
     * Same as the online confirm command, including the header, except that the rule bytes are 00
     * 03.
     */
    static String buildOfflineConfirmCommand(long userNo, short payValue, String deviceId) {

        String str = "";
        if (SdkProtocol.authorized) {

            StringBuilder sbCmd = new StringBuilder();

            // 55 00 01 1A a1
            sbCmd.append("55 00 01 1A a1");

            // 03 04 05 06 07 08 09
            byte[] bytes = LongBytes.longToBytes(userNo);
            sbCmd.append(HexUtils2.bytesToHex(bytes));

            byte[] bytesPay = ShortBytes.toBytes(payValue);
            sbCmd.append(HexUtils2.bytesToHex(bytesPay));

            // 消费规则
            sbCmd.append("00 03");

            // 验签
            // 随机数
            String hex = RandomHex.randomHexString();
            sbCmd.append(hex);
            // 随机数+设备ID，签名取后十六位
            String body = hex + deviceId;
            body = body.toUpperCase().replace(" ", "");

            String key = HexDecoder.decode(encodedKey).substring(
                    0,
                    HexDecoder.decode(encodedKey).length() - 8)
                    + deviceId;

            String generate = new KeyedHasher().mac(body, key, 0);
            generate = generate.substring(generate.length() - 16);
            sbCmd.append(generate);
            // 计算校验位
            String subByte = sbCmd.toString().replace(" ", "").substring(2);

            // 异或校验
            String xorStr = new XorHexCodec().xorPairs(subByte);
            sbCmd.append(xorStr);

            str = sbCmd.toString().replace(" ", "");
        }
        return str;

    }

    /**
     * Frame layout: header, then devType as given, eight random hex digits, a 16-digit MAC over
     * the random value plus deviceId under the deviceId-based key, and the XOR check. A new
     * SecureRandom with IntBytes gives the same eight-digit form RandomHex produces.
     */
    static String buildSettingCommand(String devType, String deviceId) {
        String str = "";
        if (SdkProtocol.authorized) {

            StringBuilder sbCmd = new StringBuilder();

            // 55 00 01 1E a4
            sbCmd.append("55 00 01 1E a4");

            // Appended unchecked; any character besides hex digits and spaces would break the
            // frame and its check.
            sbCmd.append(devType);

            int rnd = new SecureRandom()
                    .nextInt(Integer.MAX_VALUE);
            byte[] bytes = IntBytes.intToBytes(rnd);
            String str02 = HexUtils2.bytesToHex(bytes);
            sbCmd.append(str02);

            // 随机数+设备ID，签名取后十六位
            String body = str02 + deviceId;
            body = body.toUpperCase().replace(" ", "");

            String key = HexDecoder.decode(encodedKey).substring(
                    0,
                    HexDecoder.decode(encodedKey).length() - 8)
                    + deviceId;

            String generate = new KeyedHasher().mac(body, key, 0);
            generate = generate.substring(generate.length() - 16);
            sbCmd.append(generate);
            // 计算校验位
            String subByte = sbCmd.toString().replace(" ", "").substring(2);

            // 异或校验
            String xorStr = new XorHexCodec().xorPairs(subByte);
            sbCmd.append(xorStr);

            str = sbCmd.toString().replace(" ", "");
        }
        return str;
    }

    /**
     * Frame layout: header, then byte 01, the address as hex padded or cut to 10 bytes, six zero
     * bytes, bytes 00 to 0F, and the XOR check. No signature is added.
     */
    public static String buildSetAddressCommand(String deviceAddress) {
        String cmd = "";
        if (SdkProtocol.authorized) {

            StringBuilder sbCmd = new StringBuilder();

            // 55 00 01 23 ae
            sbCmd.append("55 00 01 23 ae");
            sbCmd.append("01");
            String deviceStr = HexUtils2.stringToHex(deviceAddress);
            String str02 = "";
            // 地址补齐或截断为 10 字节
            if (deviceStr.length() < 20) {
                // Pads by whole bytes: a 3-byte address gives 6 digits, so 10 - 3 = 7 pairs of 00
                // are added. Multi-byte characters count by their encoded bytes.
                for (int i = 0; i < 10 - deviceStr.length() / 2; i++) {
                    str02 = str02 + "00";
                }
                deviceStr = deviceStr + str02;
            } else if (deviceStr.length() > 20) {
                deviceStr = deviceStr.substring(0, 20);
            }
            sbCmd.append(deviceStr);
            sbCmd.append("00 00 00 00 00 00");
            sbCmd.append("00 01 02 03 04 05 06 07 08 09 0A 0B 0C 0D 0E 0F");

            // 计算校验位
            String subByte = sbCmd.toString().replace(" ", "").substring(2);

            // 异或校验
            String xorStr = new XorHexCodec().xorPairs(subByte);
            sbCmd.append(xorStr);

            cmd = sbCmd.toString().replace(" ", "");
        }
        return cmd;
    }

    /**
     * 封装获取设备详细信息的命令方法
     *
     * @return 命令文本
     */

    static String buildReturnSettingCommand() {
        // The frame is fixed (55 00 01 03 a5 00 plus its check), so every authorized call returns
        // the same text.
        String str = "";
        if (SdkProtocol.authorized) {

            StringBuilder sbCmd = new StringBuilder();

            // 55 00 01 03 a5
            sbCmd.append("55 00 01 03 a5 00");

            // 计算校验位
            String subByte = sbCmd.toString().replace(" ", "").substring(2);

            // 异或校验
            String xorStr = new XorHexCodec().xorPairs(subByte);
            sbCmd.append(xorStr);

            str = sbCmd.toString().replace(" ", "");
        }

        return str;

    }

    /**
     * Fixed frame: header, three zero bytes and the XOR check.
     */
    static String buildAbortCommand() {
        String str = "";
        if (SdkProtocol.authorized) {
            StringBuilder sbCmd = new StringBuilder();

            // 55 00 01 05 a2
            sbCmd.append("55 00 01 05 a2");

            sbCmd.append("00 00 00");
            // 计算校验位
            String subByte = sbCmd.toString().replace(" ", "").substring(2);

            // 异或校验
            String xorStr = new XorHexCodec().xorPairs(subByte);
            sbCmd.append(xorStr);

            str = sbCmd.toString().replace(" ", "");
        }
        return str;
    }

    /**
     * Accepts a frame whose last two digits equal the XOR recomputed over the bytes between the
     * first and the last, and whose command code is A0. Hex length is always even, so the under-13
     * test means at least 7 bytes.
     */
    static boolean isConnectResult(byte[] bytes) {
        if (SdkProtocol.authorized) {
            String originalStr = HexUtils2.bytesToHex(bytes).toUpperCase();
            if (originalStr.length() < 13) {
                return false;
            }

            // Leaves out the leading byte and the received check byte from the recomputation.
            String subByte = originalStr.toString().replace(" ", "")
                    .substring(2, originalStr.length() - 2);
            String xorStr = new XorHexCodec().xorPairs(subByte);

            if (xorStr.equals(originalStr.substring(originalStr.length() - 2,
                    originalStr.length()))) {
                // Incoming frames carry a status byte at offset 8, so the command code sits one
                // byte later than in outgoing frames.
                String validStr = originalStr.substring(10, 12);
                if (validStr.equals("a0".toUpperCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same validation as isConnectResult, accepting command code A1.
     */
    static boolean isConfirmResult(byte[] bytes) {
        if (SdkProtocol.authorized) {
            String originalStr = HexUtils2.bytesToHex(bytes).toUpperCase();
            if (originalStr.length() < 13) {
                return false;
            }

            String subByte = originalStr.toString().replace(" ", "")
                    .substring(2, originalStr.length() - 2);
            String xorStr = new XorHexCodec().xorPairs(subByte);

            if (xorStr.equals(originalStr.substring(originalStr.length() - 2,
                    originalStr.length()))) {
                String validStr = originalStr.substring(10, 12);
                if (validStr.equals("a1".toUpperCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same validation, accepting A2.
     */
    static boolean isAbortResult(byte[] bytes) {
        if (SdkProtocol.authorized) {
            String originalStr = HexUtils2.bytesToHex(bytes).toUpperCase();
            if (originalStr.length() < 13) {
                return false;
            }

            String subByte = originalStr.toString().replace(" ", "")
                    .substring(2, originalStr.length() - 2);
            String xorStr = new XorHexCodec().xorPairs(subByte);

            if (xorStr.equals(originalStr.substring(originalStr.length() - 2,
                    originalStr.length()))) {
                String validStr = originalStr.substring(10, 12);
                if (validStr.equals("a2".toUpperCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same validation, accepting A5.
     */
    static boolean isReturnSettingResult(byte[] bytes) {
        if (SdkProtocol.authorized) {
            String originalStr = HexUtils2.bytesToHex(bytes).toUpperCase();
            if (originalStr.length() < 13) {
                return false;
            }

            String subByte = originalStr.toString().replace(" ", "")
                    .substring(2, originalStr.length() - 2);
            String xorStr = new XorHexCodec().xorPairs(subByte);

            if (xorStr.equals(originalStr.substring(originalStr.length() - 2,
                    originalStr.length()))) {
                String validStr = originalStr.substring(10, 12);
                if (validStr.equals("a5".toUpperCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same validation, accepting A4.
     */
    static boolean isSettingResult(byte[] bytes) {
        if (SdkProtocol.authorized) {
            String originalStr = HexUtils2.bytesToHex(bytes).toUpperCase();
            if (originalStr.length() < 13) {
                return false;
            }

            String subByte = originalStr.toString().replace(" ", "")
                    .substring(2, originalStr.length() - 2);
            String xorStr = new XorHexCodec().xorPairs(subByte);

            if (xorStr.equals(originalStr.substring(originalStr.length() - 2,
                    originalStr.length()))) {
                String validStr = originalStr.substring(10, 12);
                if (validStr.equals("a4".toUpperCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Besides a valid check and command code AE, also requires status 00, so a frame reporting
     * another status returns false.
     */
    public static boolean isReturnSetDeviceName(byte[] bytes) {
        boolean commandStatus = false;
        if (SdkProtocol.authorized) {
            String originalStr = HexUtils2.bytesToHex(bytes).toUpperCase();
            if (originalStr.length() < 13) {
                return false;
            }

            String subByte = originalStr.toString().replace(" ", "")
                    .substring(2, originalStr.length() - 2);
            String xorStr = new XorHexCodec().xorPairs(subByte);

            if (xorStr.equals(originalStr.substring(originalStr.length() - 2,
                    originalStr.length()))) {
                String commandStr = originalStr.substring(10, 12).toUpperCase();
                String statusStr = originalStr.substring(8, 10);
                if (commandStr.equals("ae".toUpperCase())) {
                    if (statusStr.equals("00")) {
                        commandStatus = true;
                    }
                }
            }
        }
        return commandStatus;
    }

    /**
     * Does no validation, so call isConnectResult first. Right-aligns the byte at hex offset 8 in
     * four bytes and reads it big-endian, so 0x80 gives 128, not -128; -1 only comes from the
     * unauthorized path.
     */
    static short getConnectResultStatus(byte[] bytes) {
        if (SdkProtocol.authorized) {
            byte[] bytet = HexUtils2.hexToBytes(HexUtils2.bytesToHex(bytes)
                    .substring(8, 10));
            long errorStr = 0;
            byte[] b1 = new byte[4];
            System.arraycopy(bytet, 0, b1, b1.length - bytet.length,
                    bytet.length);
            errorStr = IntBytes.bytesToInt(b1, 0);// 0保存起始位置
            return (short) errorStr;

        }
        return -1;
    }

    /**
     * Reads bytes 15 to 22 (hex 30 to 46) as a big-endian long; a frame shorter than 23 bytes
     * throws.
     */
    static long getConnectResultUserId(byte[] bytes) {
        if (SdkProtocol.authorized) {
            byte[] bytet = HexUtils2.hexToBytes(HexUtils2.bytesToHex(bytes)
                    .substring(30, 46));
            long errorStr = 0;
            byte[] b1 = new byte[8];
            System.arraycopy(bytet, 0, b1, 0, 8);
            errorStr = LongBytes.bytesToLong(b1);
            return errorStr;
        }
        return -1;
    }

    /**
     * Places bytes 9 and 10 in the low half of an int, then narrows to short: 0x00C8 gives 200,
     * and values from 0x8000 up become negative.
     */
    static short getConnectResultBalance(byte[] bytes) {
        if (SdkProtocol.authorized) {
            byte[] bytet = HexUtils2.hexToBytes(HexUtils2.bytesToHex(bytes)
                    .substring(18, 22));
            long errorStr = 0;
            byte[] b1 = new byte[4];
            System.arraycopy(bytet, 0, b1, 2, 2);
            errorStr = IntBytes.bytesToInt(b1, 0);// 0保存起始位置

            return (short) errorStr;
        }
        return -1;

    }

    /**
     * Returns five raw bytes (hex 46 to 56) as text without decoding them.
     */
    static String getConnectResultTime(byte[] bytes) {
        if (SdkProtocol.authorized) {
            String commandStr = HexUtils2.bytesToHex(bytes).substring(46, 56);

            return commandStr;
        }
        return "";
    }

    /**
     * Same extraction as getConnectResultStatus; call isConfirmResult first.
     */
    static short getConfirmResultStatus(byte[] bytes) {
        if (SdkProtocol.authorized) {
            byte[] bytet = HexUtils2.hexToBytes(HexUtils2.bytesToHex(bytes)
                    .substring(8, 10));
            long errorStr = 0;
            byte[] b1 = new byte[4];
            System.arraycopy(bytet, 0, b1, b1.length - bytet.length,
                    bytet.length);
            errorStr = IntBytes.bytesToInt(b1, 0);// 0保存起始位置
            return (short) errorStr;

        }
        return -1;

    }

    /**
     * True only when the byte at hex offset 8 is 00. There is no frame check, and a frame under 5
     * bytes throws.
     */
    static boolean getAbortResultStatus(byte[] bytes) {
        boolean statusFlag = false;
        if (SdkProtocol.authorized) {
            String str02 = HexUtils2.bytesToHex(bytes).substring(8, 10);
            if ("00".equals(str02)) {
                statusFlag = true;
            } else {
                statusFlag = false;
            }
        }
        return statusFlag;
    }

    /**
     * Returns bytes 11 to 14 as eight hex digits.
     */
    static String getConnectResultDeviceHexNo(byte[] bytes) {
        if (SdkProtocol.authorized) {
            String commandStr = HexUtils2.bytesToHex(bytes).substring(22, 30);

            return commandStr;
        }
        return "";
    }

    /**
     * Not gated by authorized. Any exception, such as a frame under 20 bytes, leaves the default
     * 0000.
     */
    public static String getReturnSettingDeviceTypeString(byte[] bytes) {
        String deviceType = "0000";
        try {

            deviceType = HexUtils2.bytesToHex(bytes).substring(36, 40);
        } catch (Exception e) {
        }

        return deviceType;
    }

    /**
     * Joins hex 12 to 44 (bytes 6 to 21) and, only when the frame exceeds 33 bytes, byte 32. A
     * frame under 22 bytes throws.
     */
    static String getReturnSettingResult(byte[] bytes) {
        String str = "";
        if (SdkProtocol.authorized) {
            String originalStr = HexUtils2.bytesToHex(bytes);

            StringBuilder sb = new StringBuilder();

            sb.append(originalStr.substring(12, 44));
            if (originalStr.length() > 66) {
                String s = originalStr.substring(64, 66);
                sb.append(s);
            }
            str = sb.toString();
        }

        return str;

    }

    /**
     * Returns bytes 22 to 31 as 20 hex digits, or an empty string when the frame is shorter.
     */
    static String getReturnSettingDeviceId(byte[] bytes) {
        if (SdkProtocol.authorized) {
            String commandStr = "";
            try {
                commandStr = HexUtils2.bytesToHex(bytes).substring(44, 64);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return commandStr;
        }
        return "";
    }

    /**
     * Prefix test only: 55 00 01 1E, then status 00 and command A5. A null array makes bytesToHex
     * throw, which the catch turns into false.
     */
    static boolean getReturnSettingResultStatus(byte[] bytes) {
        boolean enable = false;
        if (SdkProtocol.authorized) {
            try {
                String originalStr = HexUtils2.bytesToHex(bytes).toUpperCase();

                if (originalStr
                        .startsWith("5500011e00a5".toUpperCase())) {
                    enable = true;
                }

            } catch (Exception e) {
            }

        }
        return enable;

    }

    /**
     * Prefix test for 55 00 01 03, status 00 and command A4.
     */
    static boolean getSettingResultStatus(byte[] bytes) {
        boolean enable = false;
        if (SdkProtocol.authorized) {
            try {
                String originalStr = HexUtils2.bytesToHex(bytes).toUpperCase();

                if (originalStr
                        .startsWith("5500010300a4".toUpperCase())) {
                    enable = true;
                }

            } catch (Exception e) {
            }

        }
        return enable;

    }

    /**
     * Prefix test for 55 00 01 03, status 00 and command AE.
     */
    static boolean getSettingnameResultStatus(byte[] bytes) {
        boolean enable = false;
        if (SdkProtocol.authorized) {
            try {
                String originalStr = HexUtils2.bytesToHex(bytes).toUpperCase();

                if (originalStr
                        .startsWith("5500010300ae".toUpperCase())) {
                    enable = true;
                }

            } catch (Exception e) {
            }

        }
        return enable;

    }

    /**
     * 设置是否发送设备信息读取指令
     */
    static void setReadSettingEnabled(boolean readSetting) {
        // Ignored while unauthorized, so the flag cannot be set before authorize succeeds.
        if (SdkProtocol.authorized) {
            readSettingEnabled = readSetting;
        }

    }

    /**
     * Reports false while unauthorized, even when the stored flag is true.
     */
    static boolean isReadSettingCommand() {
        if (SdkProtocol.authorized) {
            return readSettingEnabled;
        }
        return false;
    }
}
