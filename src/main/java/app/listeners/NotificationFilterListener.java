/*
 * Applies a notice filter switch in two places on every toggle: the in-memory AppSettings flag and
 * the stored boolean preference, so both agree.
 */
package app.listeners;

import android.widget.CompoundButton;

import app.camera.AppSettings;
import app.dallator.AppHelper;

import com.mivotro.reader.TalkBackApplication;

/**
 * The enable switch of the notice black list (kind 0) or white list (kind 1).
 */
public final class NotificationFilterListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;

    public NotificationFilterListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // Any kind other than 0 is treated as the white list. TalkBackApplication.instance must
        // already be set when the switch fires.
        if (kind == 0) {
            AppSettings.blackListEnabled = checked;
            AppHelper.putBooleanPref(TalkBackApplication.instance, "notification_black_list", checked);
        } else {
            AppSettings.whiteListEnabled = checked;
            AppHelper.putBooleanPref(TalkBackApplication.instance, "notification_white_list", checked);
        }
    }
}
