package app.binding;

import android.os.IBinder;

/** Stand-in for a Play services binder proxy (not served): the remote binder and its descriptor. */
public class BinderProxy {
    public final IBinder remote;
    public final String descriptor;

    public BinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }
}
