// Stand-in for Crashlytics' thread factory (not served): daemon threads named prefix + count.
package com.google.firebase.crashlytics.internal.common;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class ExecutorThreadFactory implements ThreadFactory {
    private final String prefix;
    private final AtomicLong count;

    public ExecutorThreadFactory(String prefix, AtomicLong count) {
        this.prefix = prefix;
        this.count = count;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // The task runs as given, without the background thread priority Crashlytics sets.
        Thread thread = new Thread(runnable, prefix + count.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}
