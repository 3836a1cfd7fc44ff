/*
 * Wraps a credential-saving binder; all of its behaviour comes from BaseProxy.
 */
package app.credential;

import android.os.IBinder;

import com.google.android.gms.internal.measurement.BaseProxy;

public final class CredentialSavingProxy extends BaseProxy {
    public CredentialSavingProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
