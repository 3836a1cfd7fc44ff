package androidx.fragment.app;

/**
 * Stand-in for a fragment transition operation of androidx.fragment (SpecialEffectsController.Operation, not served);
 * cancel() cancels it.
 */
public class SpecialEffectsOperation {
    public boolean cancelled;

    public void cancel() {
        cancelled = true;
    }
}
