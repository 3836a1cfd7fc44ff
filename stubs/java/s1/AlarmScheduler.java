package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. An upload controller part. */
public class AlarmScheduler {
    public final UploadController controller;
    public final int kind;

    public AlarmScheduler(UploadController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    public void k() {
    }
}
