package s1;

/** Stand-in for a Play services measurement argument holder (not served); no member is used. */
public class UploadControllerArgs {
}
