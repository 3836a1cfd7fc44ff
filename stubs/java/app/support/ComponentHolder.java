package app.support;

import com.google.android.datatransport.runtime.backends.BackendRegistry;

/** Stand-in for a Firebase transport component (not served) built over a backend source. */
public class ComponentHolder {
    public final BackendRegistry source;

    public ComponentHolder(BackendRegistry source) {
        this.source = source;
    }
}
