package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs short background jobs (requests, file work) on a small shared thread pool.
 */
public class BackgroundExecutor {

    private static final int POOL_SIZE = 3;

    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

    private final ExecutorService pool;

    private BackgroundExecutor() {
        pool = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "background-" + count.getAndIncrement());
                // Daemon threads never keep the process alive on their own.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Queues the task. An exception thrown by the task is printed and does not reach the thread,
     * so one failing job cannot crash the app.
     */
    public void execute(final Runnable task) {
        if (task == null) {
            return;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
