package androidx.lifecycle;

/** Stand-in for androidx.lifecycle.LifecycleOwner (not served): a marker for an owner of a lifecycle. */
public interface LifecycleOwner {
}
