/*
 * Lazily creates one single-thread executor and hands the same instance to every caller, so queued
 * jobs run one at a time in submission order.
 */
package app.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared background thread for short jobs started from the UI.
 */
public class ExecutorHolder {

    private static ExecutorService executor;

    /**
     * Synchronized so that two threads asking at the same moment cannot each create an executor.
     */
    public static synchronized Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }
}
