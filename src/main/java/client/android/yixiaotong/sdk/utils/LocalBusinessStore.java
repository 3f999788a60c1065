/*
 * Stores offline counts under one key per user number.
 */
package client.android.yixiaotong.sdk.utils;

import android.content.Context;

/**
 * Per-user counters kept in the SDK's own SharedPreferences file.
 */
public class LocalBusinessStore {

    private static final String PREFS = "yxt_sdk_business";

    private LocalBusinessStore() { }

    public static void saveOfflineCount(Context context, long userNo, int count) {
        // apply writes in the background; saving again for the same userNo overwrites the earlier
        // count.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt("offline_count_" + userNo, count).apply();
    }
}
