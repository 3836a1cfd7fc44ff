package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The upload counters; i is the last-upload time. */
public class UploadCounters {
    public final UploadController controller;
    public final StoredTimestamp i = new StoredTimestamp();

    public UploadCounters(UploadController controller) {
        this.controller = controller;
    }

    public void k() {
    }
}
