package androidx.activity.result;

/** Stand-in for androidx.activity's ActivityResultCallback (not served): receives one result. */
public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
