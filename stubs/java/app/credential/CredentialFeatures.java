package app.credential;

import com.google.android.gms.common.Feature;

/** Stand-in for the Play services credential-saving feature list (not served): no features. */
public final class CredentialFeatures {
    public static final Feature[] FEATURES = new Feature[0];

    private CredentialFeatures() {
    }
}
