package androidx.preference;

import android.content.Context;

/** Stand-in for androidx.preference.EditTextPreference (not served). */
public class EditTextPreference extends Preference {
    public EditTextPreference(Context context) {
        super(context);
    }
}
