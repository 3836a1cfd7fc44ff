package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. An upload controller part. */
public class UploadTimer {
    public final UploadController controller;

    public UploadTimer(UploadController controller) {
        this.controller = controller;
    }

    public void k() {
    }
}
