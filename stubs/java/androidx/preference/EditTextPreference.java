package androidx.preference;

import android.content.Context;

/** Stand-in for androidx.preference.EditTextPreference (not served). */
public class EditTextPreference extends Preference {
    private String text;

    public EditTextPreference(Context context) {
        super(context);
    }

    /** The stored text, null until one is set. */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Only stored; the library also persists the text and notifies listeners.
        this.text = text;
    }
}
