package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for the Play services Task (not served): a result or a failure that arrives once, with
 * continuations run when it does.
 */
public class Task<T> {
    /**
     * No canceled state exists here, unlike Play services' Task, which can end canceled.
     */
    private boolean complete;
    private T result;
    private Exception failure;
    private final List<Runnable> listeners = new ArrayList<Runnable>();

    public Task() {
    }

    public Task(T result, Exception failure) {
        complete(result, failure);
    }

    /** Completes the task; false if it already was. */
    public boolean complete(Object result, Exception failure) {
        List<Runnable> run;
        synchronized (this) {
            if (complete) {
                return false;
            }
            complete = true;
            this.result = (T) result;
            this.failure = failure;
            notifyAll();
            run = new ArrayList<Runnable>(listeners);
            listeners.clear();
        }
        for (Runnable r : run) {
            r.run();
        }
        return true;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    /** The result; a failure of type cls is thrown as is, any other as a RuntimeException. */
    public synchronized <X extends Throwable> T getResult(Class<X> cls) throws X {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (failure != null) {
            if (cls.isInstance(failure)) {
                throw cls.cast(failure);
            }
            // Play services wraps this in RuntimeExecutionException instead.
            throw new RuntimeException(failure);
        }
        return result;
    }

    /** Waits up to timeoutMillis; gives the result or throws the failure. */
    public synchronized T await(long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!complete) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new TimeoutException();
            }
            wait(left);
        }
        if (failure != null) {
            // Thrown unwrapped; Play services' Tasks.await wraps a failure in ExecutionException.
            throw failure;
        }
        return result;
    }

    /** Once this completes, runs the continuation on the executor; completes as its task does. */
    public Task continueWithTask(final Executor executor, final Continuation continuation) {
        final Task next = new Task();
        final Task<T> self = this;
        Runnable start = new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Task inner = continuation.then(self);
                            // A null task completes next with a null result here; Play services
                            // fails it with NullPointerException.
                            if (inner == null) {
                                next.complete(null, null);
                                return;
                            }
                            inner.whenComplete(new Runnable() {
                                @Override
                                public void run() {
                                    next.complete(inner.result, inner.failure);
                                }
                            });
                        } catch (Exception e) {
                            next.complete(null, e);
                        }
                    }
                });
            }
        };
        whenComplete(start);
        return next;
    }

    private void whenComplete(Runnable r) {
        synchronized (this) {
            if (!complete) {
                listeners.add(r);
                return;
            }
        }
        r.run();
    }
}
