/*
 * Exercises the SDK's frame builders and reply parsers through CommandUtilsWrapper with the
 * authorized flag forced on. Expected frames are written out in hex. Reply frames get their
 * checksum from withCk, so a test can change one field and still send a valid frame.
 */
package client.android.yixiaotong.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Frames built and replies parsed behind the licence check (device.md 4.2); CK is the XOR of
 * every byte between the leading 55 and CK itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkProtocolTest {

    /**
     * Writes SdkProtocol's static authorized field by reflection. The null receiver works only
     * because the field is static. The value outlives a test in the same JVM, hence the reset
     * before each test.
     */
    static void setAuthorized(boolean value) throws Exception {
        Field f = SdkProtocol.class.getDeclaredField("authorized");
        f.setAccessible(true);
        f.setBoolean(null, value);
    }

    static byte[] bytes(String hex) {
        return HexUtils2.hexToBytes(hex);
    }

    /** Appends the XOR of the bytes after the first. */
    private static String withCk(String hex) {
        int x = 0;
        // Starts at index 2 to skip the first byte and expects an even-length hex string. For
        // "550102" it XORs 01 and 02 and appends "03".
        for (int i = 2; i < hex.length(); i += 2) {
            x ^= Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return hex + String.format("%02X", x);
    }

    @Before
    public void authorize() throws Exception {
        setAuthorized(true);
    }

    @Test
    public void framesCarryHeaderFieldsAndXor() {
        // Upper-cased so the comparison does not depend on the letter case the builder uses.
        assertEquals("55000103A500A7", CommandUtilsWrapper.getReturnSettingCommand().toUpperCase());
        assertEquals("55000105A2000000A6", CommandUtilsWrapper.getAbortCommand().toUpperCase());
    }

    @Test
    public void settingsReplyNeedsExactPrefixAndReportsDeviceId() {
        String body = "5500011E00A5" + "00112233445566778899AABBCCDDEEFF" + "0102030405060708090A" + "00";
        byte[] ok = bytes(withCk(body));
        assertTrue(CommandUtilsWrapper.isReturnSettingResult(ok));
        assertTrue(CommandUtilsWrapper.getReturnSettingResultStatus(ok));
        assertEquals("0102030405060708090A", CommandUtilsWrapper.getReturnSettingDeviceIdResult(ok));

        // Changing only the fifth byte keeps the prefix isReturnSettingResult accepts, while the
        // status getter now reports false. withCk recomputes the checksum for the changed frame.
        byte[] refused = bytes(withCk(body.replaceFirst("^5500011E00", "5500011E01")));
        assertTrue(CommandUtilsWrapper.isReturnSettingResult(refused));
        assertFalse(CommandUtilsWrapper.getReturnSettingResultStatus(refused));
    }

    @Test
    public void connectReplyFieldsAreRead() {
        byte[] reply = bytes(withCk("5500011902A0" + "000000" + "0159" + "0A0B0C0D" + "000000001234ABCD"
                + "0312154500"));
        assertTrue(CommandUtilsWrapper.isConnectResult(reply));
        assertEquals(2, CommandUtilsWrapper.getConnectResultStatus(reply));
        // The two-byte field 0159, read as one big-endian number, is 1 * 256 + 89 = 345.
        assertEquals(345, CommandUtilsWrapper.getConnectResultBalance(reply));
        assertEquals("0A0B0C0D", CommandUtilsWrapper.getConnectResultDeviceHexNo(reply));
        assertEquals(0x1234ABCDL, CommandUtilsWrapper.getConnectResultUserId(reply));
        assertEquals("0312154500", CommandUtilsWrapper.getConnectResultTime(reply));
    }

    @Test
    public void confirmAndAbortRepliesAndBadChecksum() {
        byte[] confirm = bytes("5500010303A1A0");
        assertTrue(CommandUtilsWrapper.isConfirmResult(confirm));
        assertEquals(3, CommandUtilsWrapper.getConfirmResultStatus(confirm));

        assertTrue(CommandUtilsWrapper.isAbortResult(bytes("5500010300A2A0")));
        assertTrue(CommandUtilsWrapper.getAbortResultStatus(bytes("5500010300A2A0")));
        assertFalse(CommandUtilsWrapper.getAbortResultStatus(bytes("5500010301A2A1")));

        // The last byte differs from the XOR of the bytes between 55 and it, which would be A3, so
        // the frame is rejected.
        assertFalse(CommandUtilsWrapper.isConfirmResult(bytes("5500010300A1A4")));
        assertFalse(CommandUtilsWrapper.isConnectResult(confirm));
    }
}
