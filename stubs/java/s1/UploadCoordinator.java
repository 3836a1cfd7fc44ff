package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The upload coordinator. */
public class UploadCoordinator {
    public final UploadController a;

    public UploadCoordinator(UploadController controller) {
        a = controller;
    }
}
