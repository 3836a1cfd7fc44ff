package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. An upload controller part. */
public class UploadComponent {
    public final UploadController controller;

    public UploadComponent(UploadController controller) {
        this.controller = controller;
    }
}
