/*
 * Lazily built singleton holding one Handler, so posts from any thread share a single queue run on
 * the UI thread.
 */
package client.android.yixiaotong.sdk.utils.executor;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main looper, in the order they were posted.
 */
public class MainThreadExecutor {

    private static MainThreadExecutor instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() { }

    public static synchronized MainThreadExecutor getInstance() {
        if (instance == null) {
            instance = new MainThreadExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        handler.post(task);
    }

    /**
     * The delay counts from this call; a posted task cannot be withdrawn through this class.
     */
    public void executeDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
