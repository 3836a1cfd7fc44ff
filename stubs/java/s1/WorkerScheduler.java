package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The worker-thread scheduler: runs work in place. */
public class WorkerScheduler {
    public void r(Runnable work) {
        work.run();
    }

    public void i() {
    }

    public void checkOnWorkerThread() {
    }
}
