package com.google.firebase.messaging;

/**
 * Stand-in for Firebase Cloud Messaging (not served by any registry we reach): there is one
 * instance and it receives no messages.
 */
public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        // The instance comes back even when no FirebaseApp is set up, unlike Firebase, which takes
        // it from the default FirebaseApp and throws IllegalStateException when that app is not
        // initialized.
        return INSTANCE;
    }
}
