package app.measurement;

import java.util.concurrent.Executor;

/** Stand-in for the direct executor handed to the platform measurement calls: runs in place. */
public final class DirectExecutor implements Executor {
    @Override
    public void execute(Runnable r) {
        r.run();
    }
}
