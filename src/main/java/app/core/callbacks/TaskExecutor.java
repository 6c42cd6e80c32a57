/*
 * Holds one shared fixed-size thread pool. Tasks are submitted to it and can be taken out again
 * before they start.
 */
package app.core.callbacks;

import android.os.Build;

import app.logging.Logger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private ThreadPoolExecutor executor;
    private static TaskExecutor instance;
    private LinkedBlockingQueue<Runnable> queue;
    private int removedCount = 0;

    private TaskExecutor() {
        // With 8 cores this gives 8 / 2 + 1 = 5 threads. Core and maximum sizes are equal and the
        // queue is unbounded, so extra tasks wait in the queue and no threads are added.
        int poolSize = (availableCores() / 2) + 1;
        this.queue = new LinkedBlockingQueue<>();
        this.executor = new ThreadPoolExecutor(poolSize, poolSize, 60, TimeUnit.SECONDS, queue,
                okhttp3.internal.Util.threadFactory("AxDefaultWebClient", false));

    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    private int availableCores() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Runtime.getRuntime().availableProcessors();
        }
        return 1;
    }

    public void submit(Runnable runnable) {
        executor.execute(runnable);
    }

    public void remove(Runnable runnable) {
        // Only a task still waiting in the queue can be taken out. One already running is left
        // alone, yet the count still rises.
        executor.remove(runnable);
        removedCount++;
        Logger.info("TAG", "Removed runnable");
    }

}
