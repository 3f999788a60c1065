package com.smart.campus2;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

/**
 * The application Robolectric starts in tests (it picks "Test" + the manifest's application class).
 * A phone always gives the app a signing certificate; the host gives one that is not on the SDK's
 * licence list, so the licence check refuses as it would for a re-signed build.
 */
public class TestAppContext extends AppContext {

    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[] {new Signature("0123456789abcdef")};
        super.onCreate();
    }
}
