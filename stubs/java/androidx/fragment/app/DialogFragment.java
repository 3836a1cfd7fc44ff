package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;

/** Stand-in for androidx.fragment.app.DialogFragment (not served): a fragment shown in a dialog. */
public class DialogFragment extends Fragment {
    /** Whether the fragment shows its view in the dialog. */
    public boolean mShowsDialog = true;
    /** The dialog, once created. */
    public Dialog mDialog;
    /** The listener its dialog's dismissal is reported to. */
    public DialogInterface.OnDismissListener mOnDismissListener;
}
