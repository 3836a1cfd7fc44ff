/*
 * Blocks the caller until a Task ends or a time limit passes, then turns the task's state into a
 * return or an exception. A one-count latch is released through a listener run on a shared
 * single-thread executor, which the static block builds once. On the main looper the wait is 3
 * seconds; on other threads it is 4.
 */
package app.adapter;

import android.os.Looper;

import threads.NamedThreadFactory;
import listeners.CountDownListener;
import tasks.Task;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

public abstract class TaskAwaiter {
    public static final ExecutorService executor;

    // Waits for the task, with a shorter timeout when called on the main thread.
    public static void await(Task task) throws InterruptedException, TimeoutException {
        CountDownLatch latch = new CountDownLatch(1);
        task.addListener(executor, new CountDownListener(21, latch));

        if (Looper.getMainLooper() == Looper.myLooper())
            latch.await(3000L, TimeUnit.MILLISECONDS);
        else
            latch.await(4000L, TimeUnit.MILLISECONDS);

        // Order matters here: success returns, cancellation throws, a finished failure wraps its
        // exception, and a task still running after the wait counts as a timeout.
        if (task.isSuccessful())
            task.getResult();
        else if (task.canceled)
            throw new CancellationException("Task is already canceled");
        else if (task.isComplete())
            throw new IllegalStateException(task.getException());
        else
            throw new TimeoutException();
    }

    static {
        AtomicLong threadCount = new AtomicLong(1);
        NamedThreadFactory namedThreadFactory = new NamedThreadFactory(threadCount);
        ThreadPoolExecutor.DiscardPolicy discardPolicy = new ThreadPoolExecutor.DiscardPolicy();
        // One thread with an unbounded queue runs continuations one at a time, in order. The
        // discard policy takes effect only after shutdown.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(1, 1, 0,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), namedThreadFactory, discardPolicy);
        ExecutorService executorService = Executors.unconfigurableExecutorService(threadPool);
        Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownRunnable(executorService),
                "Crashlytics Shutdown Hook for awaitEvenIfOnMainThread task continuation executor"));
        executor = executorService;
    }
}
