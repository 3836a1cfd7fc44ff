/*
 * On the dialog's button, stores the entered text in the static LangEdit.filter. It then replaces
 * the activity's content with a new LangSettingsFragment built with 0, and the filter is set
 * before the fragment is created.
 */
package com.mivotro.reader.settings;

import android.content.DialogInterface;
import android.widget.EditText;

public final class LangEditConfirmListener implements DialogInterface.OnClickListener {
    public final LangEdit owner;
    public final EditText input;

    public LangEditConfirmListener(LangEdit owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LangEdit.filter = input.getText().toString();
        owner.getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new LangEdit.LangSettingsFragment(0))
                .commit();
    }
}
