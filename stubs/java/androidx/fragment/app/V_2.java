package androidx.fragment.app;

/**
 * Stand-in for a fragment transition operation of androidx.fragment (minified name, not served);
 * a() cancels it.
 */
public class V_2 {
    public boolean cancelled;

    public void a() {
        cancelled = true;
    }
}
