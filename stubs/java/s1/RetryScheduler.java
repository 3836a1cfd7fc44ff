package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. An upload controller part. */
public class RetryScheduler {
    public final UploadController controller;

    public RetryScheduler(UploadController controller) {
        this.controller = controller;
    }

    public void k() {
    }
}
