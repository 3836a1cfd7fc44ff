// Stand-in for Huawei HMF tasks (not served by any registry): the outcome of an asynchronous call.
// Listeners run on the main looper, also when added after the task completed.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public synchronized Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        successListeners.add(listener);
        if (complete) {
            deliver();
        }
        return this;
    }

    public synchronized Task<T> addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        if (complete) {
            deliver();
        }
        return this;
    }

    synchronized void complete(T result, Exception exception) {
        if (complete) {
            return;
        }
        complete = true;
        this.result = result;
        this.exception = exception;
        deliver();
    }

    // Hands each waiting listener the outcome once, on the main looper.
    private void deliver() {
        final List<OnSuccessListener<? super T>> successes = new ArrayList<>(successListeners);
        final List<OnFailureListener> failures = new ArrayList<>(failureListeners);
        successListeners.clear();
        failureListeners.clear();
        final T value = result;
        final Exception error = exception;
        main.post(() -> {
            if (error == null) {
                for (OnSuccessListener<? super T> listener : successes) {
                    listener.onSuccess(value);
                }
            } else {
                for (OnFailureListener listener : failures) {
                    listener.onFailure(error);
                }
            }
        });
    }
}
