/*
 * Checks that registering the app with a signing certificate the SDK does not accept disables the
 * protocol. After that, builders return empty strings and replies are not recognised.
 */
package client.android.yixiaotong.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkLicenceTest {

    @Test
    public void unknownCertificateIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature("0123456789abcdef") };
        // The flag is forced on first, so any refusal afterwards has to come from registerApp.
        SdkProtocolTest.setAuthorized(true);

        CommandUtilsWrapper.registerApp(app);

        assertEquals("", CommandUtilsWrapper.getReturnSettingCommand());
        assertEquals("", CommandUtilsWrapper.getOnlineConnectCommand(1L));
        // This frame's last byte matches the XOR rule, so the false result is not a checksum
        // failure.
        assertFalse(CommandUtilsWrapper.isConfirmResult(SdkProtocolTest.bytes("5500010300A1A3")));
    }
}
