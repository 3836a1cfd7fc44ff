package app.credential;

import android.os.IBinder;

import com.google.android.gms.internal.measurement.x_2;

/**
 * createServiceInterface checks for this exact class before wrapping a binder.
 */
public final class CredentialSavingProxy extends x_2 {
    public CredentialSavingProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
