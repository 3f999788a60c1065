package client.android.yixiaotong.sdk.utils.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread, so queued tasks (which may block on the network) run one at a time in
 * order.
 */
public class AsyncQueueExecutor {

    private static AsyncQueueExecutor instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private AsyncQueueExecutor() { }

    public static synchronized AsyncQueueExecutor getInstance() {
        if (instance == null) {
            instance = new AsyncQueueExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
