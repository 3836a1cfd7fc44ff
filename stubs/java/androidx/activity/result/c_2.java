package androidx.activity.result;

/**
 * Stand-in for androidx.activity's ActivityResultLauncher (minified name, not served): starts the
 * request it was registered for with the given input.
 */
public abstract class c_2 {
    public abstract void a(Object input);
}
