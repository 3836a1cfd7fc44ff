/*
 * Connects to the Google Play services credential-saving interface by supplying, through
 * overrides, the descriptor, start action, features and flags that the ServiceClient base class
 * asks for. getServiceDescriptor and createServiceInterface use the same descriptor string. extras
 * is handed out by reference, so anything a caller puts into it travels with the service request.
 */
package app.credential;

import app.client.ServiceClient;
import app.connection.ConnectionListener;
import com.google.android.gms.common.Feature;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class CredentialSavingClient extends ServiceClient {

    /**
     * The same Bundle instance is returned on every call of getGetServiceRequestExtras; it starts
     * empty.
     */
    public final Bundle extras = new Bundle();

    public CredentialSavingClient(
            Context context,
            Looper looper,
            Object clientSettings,
            ConnectionListener connectedListener,
            ConnectionListener connectionFailedListener) {
        super(context, looper, 223, clientSettings, connectedListener, connectionFailedListener, 0);
    }

    @Override
    public final int getMinApkVersion() {
        return 17895000;
    }

    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
        // A null binder yields a null interface and no proxy.
        if (iBinder == null) {
            return null;
        }
        // queryLocalInterface returns an existing IInterface when the service object lives in the
        // same process. A CredentialSavingProxy found there is reused. Anything else, including
        // null for a remote binder, gets a new proxy wrapping the binder.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.api.identity.internal.ICredentialSavingService");
        return queryLocalInterface instanceof CredentialSavingProxy
                ? (CredentialSavingProxy) queryLocalInterface
                : new CredentialSavingProxy(iBinder, "com.google.android.gms.auth.api.identity.internal.ICredentialSavingService", 1);
    }

    @Override
    public final Feature[] getApiFeatures() {
        return CredentialFeatures.FEATURES;
    }

    @Override
    public final Bundle getGetServiceRequestExtras() {
        return extras;
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.identity.internal.ICredentialSavingService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.auth.api.identity.service.credentialsaving.START";
    }

    @Override
    public final boolean requiresAccount() {
        return true;
    }

    @Override
    public final boolean usesClientTelemetry() {
        return true;
    }
}
