package app.messenger;

import java.util.ArrayDeque;

/**
 * Stand-in for the Firebase Messenger IPC connection (not served): there is no messaging service to
 * bind to, so a queued request is kept until the connection is closed.
 */
public class IpcConnection {
    public final MessengerIpcClient client;
    public final ArrayDeque<IpcRequest> queue = new ArrayDeque<IpcRequest>();
    public boolean closed;

    public IpcConnection(MessengerIpcClient client) {
        this.client = client;
    }

    public synchronized boolean trySend(IpcRequest request) {
        if (closed) {
            return false;
        }
        queue.add(request);
        return true;
    }
}
