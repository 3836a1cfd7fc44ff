package androidx.fragment.app;

import android.app.Dialog;

/** Stand-in for androidx.fragment.app.DialogFragment (not served): a fragment shown in a dialog. */
public class DialogFragment extends Fragment {
    /** Whether the fragment shows its view in the dialog. */
    public boolean p0 = true;
    /** The dialog, once created. */
    public Dialog t0;
}
