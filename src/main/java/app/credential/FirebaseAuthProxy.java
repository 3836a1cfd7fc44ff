package app.credential;

import android.os.IBinder;

import com.google.android.gms.internal.measurement.x_2;

/**
 * Adds nothing to x_2: the binder, descriptor and int pass through unchanged.
 */
public final class FirebaseAuthProxy extends x_2 {
    public FirebaseAuthProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
