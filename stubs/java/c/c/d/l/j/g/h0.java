// Stand-in for Crashlytics' executor shutdown hook (not served): shuts down, waits up to timeout.
package c.c.d.l.j.g;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class h0 implements Runnable {
    private final ExecutorService service;
    private final long timeout;
    private final TimeUnit unit;

    public h0(String name, ExecutorService service, long timeout, TimeUnit unit) {
        this.service = service;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public void run() {
        service.shutdown();
        try {
            service.awaitTermination(timeout, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
