package app.os;

/** Stand-in for androidx.core's CancellationSignal.OnCancelListener (not served). */
public interface CancelListener {
    void onCancel();
}
