package app.adapter;

import java.util.concurrent.Callable;

/**
 * Stand-in for the Crashlytics settings fetch (minified name, not served): there is no Crashlytics
 * settings service to ask, so the fetch finds no settings (null), which ApiClient treats as none.
 */
public class o_2 implements Callable<Object> {
    public final int kind;
    public final Object owner;

    public o_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object call() {
        return null;
    }
}
