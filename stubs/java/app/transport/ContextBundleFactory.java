package app.transport;

import android.content.Context;

import app.http.ConfigValueProvider;
import app.time.TimeSource;

/** Stand-in for the Firebase transport creation-context factory (not served). */
public class ContextBundleFactory {
    public final Context context;
    public final ConfigValueProvider provider;
    public final TimeSource clock;

    public ContextBundleFactory(Context context, ConfigValueProvider provider, TimeSource clock) {
        this.context = context;
        this.provider = provider;
        this.clock = clock;
    }
}
