package com.google.android.datatransport.runtime.backends;

import android.content.Context;

import app.http.ConfigValueProvider;
import com.google.android.datatransport.runtime.time.Clock;

/** Stand-in for the Firebase transport creation-context factory (not served). */
public class CreationContextFactory {
    public final Context context;
    public final ConfigValueProvider provider;
    public final Clock clock;

    public CreationContextFactory(Context context, ConfigValueProvider provider, Clock clock) {
        this.context = context;
        this.provider = provider;
        this.clock = clock;
    }
}
