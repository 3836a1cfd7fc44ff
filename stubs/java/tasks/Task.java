package tasks;

import com.google.android.gms.tasks.Continuation;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import listeners.CountDownListener;

/**
 * Stand-in for the Play services Task (not served): a result, a failure or a cancellation that
 * arrives once; listeners run on their executor when it does.
 */
public class Task {
    public boolean canceled;
    private boolean complete;
    private Object result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<Runnable>();

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && !canceled && exception == null;
    }

    public synchronized Object getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /** Completes the task once; false if it already was. */
    boolean finish(Object value, Exception failure, boolean cancel) {
        List<Runnable> run;
        synchronized (this) {
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
            exception = failure;
            canceled = cancel;
            run = new ArrayList<Runnable>(pending);
            pending.clear();
        }
        for (Runnable r : run) {
            r.run();
        }
        return true;
    }

    private void whenComplete(final Executor executor, final Runnable action) {
        Runnable post = new Runnable() {
            @Override
            public void run() {
                executor.execute(action);
            }
        };
        synchronized (this) {
            if (!complete) {
                pending.add(post);
                return;
            }
        }
        post.run();
    }

    public Task addListener(Executor executor, final CountDownListener listener) {
        whenComplete(executor, new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    /** After success, the continuation's task; a failure or cancellation is passed on as it is. */
    public Task onSuccessTask(Executor executor, final Continuation continuation) {
        final TaskSource next = new TaskSource();
        whenComplete(executor, new Runnable() {
            @Override
            public void run() {
                if (!isSuccessful()) {
                    next.task.finish(null, exception, canceled);
                    return;
                }
                try {
                    com.google.android.gms.tasks.Task inner = continuation.then(result);
                    if (inner == null) {
                        next.trySetResult(null);
                        return;
                    }
                    inner.continueWithTask(Runnable::run, new Continuation() {
                        @Override
                        public com.google.android.gms.tasks.Task then(Object done) {
                            try {
                                next.trySetResult(((com.google.android.gms.tasks.Task<?>) done).getResult(Exception.class));
                            } catch (Exception e) {
                                next.trySetException(e);
                            }
                            return null;
                        }
                    });
                } catch (Exception e) {
                    next.trySetException(e);
                }
            }
        });
        return next.task;
    }
}
