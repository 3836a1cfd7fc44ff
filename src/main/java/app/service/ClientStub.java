package app.service;

import android.os.IBinder;

import com.google.android.gms.internal.measurement.BaseProxy;

/**
 * Passes the binder, descriptor and int unchanged to the BaseProxy base.
 */
public final class ClientStub extends BaseProxy {
    public ClientStub(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
