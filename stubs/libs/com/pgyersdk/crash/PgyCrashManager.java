// Stand-in for the Pgyer SDK's PgyCrashManager (no registry serves the Pgyer SDK): crash reporting is off.
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {

	public static void register(Context context) {
	}
}
