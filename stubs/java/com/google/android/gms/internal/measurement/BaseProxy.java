package com.google.android.gms.internal.measurement;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the Play services base binder proxy (not served): the remote binder and its
 * interface descriptor; a(code, data) makes a two-way call and checks the reply for an exception.
 */
public class BaseProxy implements IInterface {
    public final IBinder b;
    public final String c;

    public BaseProxy(IBinder binder, String descriptor, int unused) {
        b = binder;
        c = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return b;
    }

    /** Sends data with the code, reads the reply's exception, and recycles both parcels. */
    public final void a(int code, Parcel data) {
        Parcel reply = Parcel.obtain();
        try {
            b.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            // Wrapped unchecked here; Play services' proxy declares and rethrows RemoteException.
            throw new RuntimeException(e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
