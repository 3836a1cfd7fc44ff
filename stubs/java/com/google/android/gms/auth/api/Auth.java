package com.google.android.gms.auth.api;

import com.google.android.gms.common.api.Api;

/** Stand-in for the Play services Auth API holder (not served): the sign-in API descriptor. */
public final class Auth {
    public static final Api GOOGLE_SIGN_IN_API = new Api("Auth.GOOGLE_SIGN_IN_API");

    private Auth() {
    }
}
