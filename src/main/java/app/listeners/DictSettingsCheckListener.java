/*
 * Switch and radio handler for the dictionary screen, storing each change at once in the
 * preferences.
 */
package app.listeners;

import android.widget.CompoundButton;

import app.dallator.AppHelper;

import com.mivotro.reader.settings.DictActivity;

/**
 * Dictionary options: kind 0 is auto-read; kinds 1 to 4 pick the voice (UK female, UK male, US
 * female, US male).
 */
public final class DictSettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final DictActivity activity;
    public final int kind;

    public DictSettingsCheckListener(DictActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // Kind 0 stores the checked state directly; the voice kinds store only when checked, so
        // unchecking the old choice leaves the stored voice as it was.
        if (kind == 0)
            AppHelper.putBooleanPref(activity, "KEY_Dict_Auto_Speak", checked);
        else if (checked)
            AppHelper.putIntPref(activity, kind - 1, "KEY_Dict_Speaker");
    }
}
