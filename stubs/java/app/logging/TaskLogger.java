package app.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

import app.concurrent.Task;
import app.concurrent.TaskTag;

/** Stand-in for okhttp's TaskLogger (internal name, not served). */
public final class TaskLogger {
    private TaskLogger() {
    }

    public static void log(Logger logger, Task task, TaskTag tag, String message) {
        logger.log(Level.FINE, tag + " " + message + ": " + task.taskName);
    }

    public static String formatDuration(long nanos) {
        return String.format("%6d ms", Math.round(nanos / 1e6));
    }
}
