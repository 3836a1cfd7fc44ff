package androidx.fragment.app;

import android.content.DialogInterface;

/**
 * Stand-in for a dialog fragment of androidx.fragment under a minified name (not served): a
 * DialogFragment with the listener its dialog's dismissal is reported to.
 */
public class l_2 extends DialogFragment {
    public DialogInterface.OnDismissListener l0;
}
