package app.service;

import android.os.IBinder;

import com.google.android.gms.internal.measurement.x_2;

/**
 * Passes the binder, descriptor and int unchanged to the x_2 base.
 */
public final class ClientStub extends x_2 {
    public ClientStub(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
