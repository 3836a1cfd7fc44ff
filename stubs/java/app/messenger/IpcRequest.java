// Stand-in for a Firebase messaging IPC request (not served): the task its sender waits on.
package app.messenger;

import tasks.TaskSource;

public class IpcRequest {
    public final TaskSource taskSource = new TaskSource();
}
