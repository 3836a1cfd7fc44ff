package app.api;

import android.os.RemoteException;

/** Stand-in for the Play services RemoteCall (not served): runs a call on a client with a task source. */
public interface Consumer {
    void accept(Object client, Object taskSource) throws RemoteException;
}
