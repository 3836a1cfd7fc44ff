package app.client;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import app.connection.ConnectionListener;
import com.google.android.gms.common.Feature;

/**
 * Stand-in for the Play services client base (not served). Play services is absent, so the client
 * never connects and getService() reports that.
 */
public abstract class ServiceClient {
    public final Context context;
    public final Looper looper;
    public final int apiCode;
    /** The client settings (a ClientSettings-like holder). */
    public final Object settings;
    public final ConnectionListener connectedListener;
    public final ConnectionListener failedListener;
    public final int flags;
    public IInterface service;

    public ServiceClient(Context context, Looper looper, int apiCode, Object settings,
            ConnectionListener connectedListener, ConnectionListener failedListener, int flags) {
        this.context = context;
        this.looper = looper;
        this.apiCode = apiCode;
        this.settings = settings;
        this.connectedListener = connectedListener;
        this.failedListener = failedListener;
        this.flags = flags;
    }

    public abstract int getMinApkVersion();

    public abstract IInterface createServiceInterface(IBinder binder);

    public abstract Feature[] getApiFeatures();

    public abstract Bundle getGetServiceRequestExtras();

    public abstract String getServiceDescriptor();

    public abstract String getStartServiceAction();

    public abstract boolean requiresAccount();

    public abstract boolean usesClientTelemetry();

    public IInterface getService() {
        // Throws whenever service is unset, while BaseGmsClient also throws DeadObjectException
        // while disconnecting.
        if (service == null) {
            throw new IllegalStateException("Not connected: Google Play services is not available.");
        }
        return service;
    }
}
