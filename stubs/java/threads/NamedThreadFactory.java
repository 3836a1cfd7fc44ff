// Stand-in for the Play services / Crashlytics named thread factories (not served): daemon threads
// named by a prefix and a running count.
package threads;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class NamedThreadFactory implements ThreadFactory {
    public final String prefix;
    public final AtomicLong count;

    public NamedThreadFactory(String prefix) {
        this(prefix, new AtomicLong(1));
    }

    public NamedThreadFactory(AtomicLong count) {
        this("awaitEvenIfOnMainThread task continuation executor", count);
    }

    private NamedThreadFactory(String prefix, AtomicLong count) {
        this.prefix = prefix;
        this.count = count;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, prefix + count.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}
