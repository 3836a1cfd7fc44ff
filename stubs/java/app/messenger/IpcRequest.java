package app.messenger;

import tasks.TaskSource;

/** Stand-in for the Firebase Messenger IPC request (not served): its id and completion source. */
public class IpcRequest {
    public final int requestId;
    public final TaskSource taskSource = new TaskSource();

    public IpcRequest(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String toString() {
        return "Request { id=" + requestId + " }";
    }
}
