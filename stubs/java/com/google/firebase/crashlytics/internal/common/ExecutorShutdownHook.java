// Stand-in for Crashlytics' executor shutdown hook (not served): shuts down, waits up to timeout.
package com.google.firebase.crashlytics.internal.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class ExecutorShutdownHook implements Runnable {
    private final ExecutorService service;
    private final long timeout;
    private final TimeUnit unit;

    public ExecutorShutdownHook(String name, ExecutorService service, long timeout, TimeUnit unit) {
        this.service = service;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public void run() {
        service.shutdown();
        try {
            // Unlike Crashlytics, the name is never logged, and no shutdownNow follows a timeout.
            service.awaitTermination(timeout, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
