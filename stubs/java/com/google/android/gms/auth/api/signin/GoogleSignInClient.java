package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiOptions;
import com.google.android.gms.common.api.internal.ApiExceptionMapper;


/**
 * Stand-in for the Google sign-in client (not served): holds its context, API and options. There
 * is no Play services implementation on the device, and implementation() says so.
 */
public final class GoogleSignInClient {
    /** Implementation mode: no sign-in implementation available. */
    public static final int NO_IMPLEMENTATION = 1;

    public final Context context;
    public final Api api;
    public final ApiExceptionMapper mapper;
    public final ApiOptions apiOptions;

    public GoogleSignInClient(Activity activity, Api api, GoogleSignInOptions options, ApiExceptionMapper mapper) {
        context = activity;
        this.api = api;
        this.mapper = mapper;
        apiOptions = options;
    }

    public int implementation() {
        return NO_IMPLEMENTATION;
    }
}
