/*
 * Only launch exists here; androidx's launcher also has unregister and getContract.
 */
package androidx.activity.result;

/**
 * Stand-in for androidx.activity.result.ActivityResultLauncher (not served): starts the
 * request it was registered for with the given input.
 */
public abstract class ActivityResultLauncher {
    public abstract void launch(Object input);
}
