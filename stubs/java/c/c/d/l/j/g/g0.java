// Stand-in for Crashlytics' thread factory (not served): daemon threads named prefix + count.
package c.c.d.l.j.g;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class g0 implements ThreadFactory {
    private final String prefix;
    private final AtomicLong count;

    public g0(String prefix, AtomicLong count) {
        this.prefix = prefix;
        this.count = count;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, prefix + count.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}
