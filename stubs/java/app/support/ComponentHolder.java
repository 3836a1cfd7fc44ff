package app.support;

import app.backend.BackendSource;

/** Stand-in for a Firebase transport component (not served) built over a backend source. */
public class ComponentHolder {
    public final BackendSource source;

    public ComponentHolder(BackendSource source) {
        this.source = source;
    }
}
