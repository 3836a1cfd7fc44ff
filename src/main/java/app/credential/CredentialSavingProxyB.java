package app.credential;

import android.os.IBinder;

import com.google.android.gms.internal.measurement.BaseProxy;

/**
 * Adds nothing to BaseProxy: the binder, descriptor and int pass through unchanged.
 */
public final class CredentialSavingProxyB extends BaseProxy {
    public CredentialSavingProxyB(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
