package androidx.preference;

/**
 * Stand-in for the string ids of the androidx.preference library's R (not served). The library's
 * own "Not set" text is not here; the platform's "Unknown" string stands in, so that getString
 * finds a resource.
 */
public final class R$string {
    public static final int not_set = android.R.string.unknownName;

    private R$string() {
    }
}
