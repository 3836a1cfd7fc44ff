// Stand-in for a Firebase messaging connection to Google Play services (a host program that is not
// rebuilt): with no such service on the device every request it takes fails at once.
package app.messenger;

import java.io.IOException;

public class IpcConnection {
    public final Object client;

    public IpcConnection(Object client) {
        this.client = client;
    }

    public boolean trySend(IpcRequest request) {
        request.taskSource.trySetException(new IOException("MISSING_INSTANCEID_SERVICE"));
        return true;
    }
}
