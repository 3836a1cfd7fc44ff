package app.credential;

import app.features.Holder;

/** Stand-in for the Play services credential-saving feature list (not served): no features. */
public final class CredentialFeatures {
    public static final Holder[] FEATURES = new Holder[0];

    private CredentialFeatures() {
    }
}
