/*
 * Holds one process-wide executor that every caller shares.
 */
package com.tencent.slugsdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for the SDK's background work.
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;

    /**
     * Threads are made on demand and reused when idle, with no cap on how many tasks run at once.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void executeRunnable(Runnable runnable) {
        executor.execute(runnable);
    }
}
