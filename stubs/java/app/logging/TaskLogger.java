package app.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

import app.concurrent.Task;
import app.concurrent.TaskQueue;

/** Stand-in for okhttp's TaskLogger (as TaskRunner, beside it). */
public final class TaskLogger {
    private TaskLogger() {
    }

    public static void log(Logger logger, Task task, TaskQueue queue, String message) {
        logger.log(Level.FINE, queue + " " + message + ": " + task.taskName);
    }

    public static String formatDuration(long nanos) {
        // Always in milliseconds, while okhttp picks µs, ms or s by size.
        return String.format("%6d ms", Math.round(nanos / 1e6));
    }
}
