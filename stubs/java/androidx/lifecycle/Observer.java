package androidx.lifecycle;

/** Stand-in for androidx.lifecycle.Observer (not served): told of each new value. */
public interface Observer<T> {
    void onChanged(T value);
}
