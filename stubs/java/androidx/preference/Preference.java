package androidx.preference;

import android.content.Context;

/**
 * Stand-in for androidx.preference.Preference (not served by any registry we reach). The app's
 * settings screens use the platform android.preference classes; only this type and its context
 * field are named, by a summary provider that nothing registers.
 */
public class Preference {
    /** The context the preference was created with. */
    public final Context b;

    public Preference(Context context) {
        b = context;
    }
}
