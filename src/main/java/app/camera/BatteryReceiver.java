/*
 * Turns battery broadcasts into spoken messages through AppHelper.announceText. A BATTERY_CHANGED
 * broadcast updates the charging flag and a rounded percentage, and speaks only when the level has
 * changed, the device is charging and the level reaches 100. Power connected and disconnected
 * broadcasts always speak the charger state, adding the stored level unless it is -1. Both fields
 * carry over between broadcasts, so a connect message reports whatever the last BATTERY_CHANGED
 * left behind.
 */
package app.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import app.dallator.AppHelper;
import com.mivotro.reader.R;

public final class BatteryReceiver extends BroadcastReceiver {
    /**
     * Last computed percentage; it starts at 0 before any BATTERY_CHANGED and becomes -1 when a
     * broadcast's scale is not positive.
     */
    public int batteryLevel;
    public boolean charging;

    @Override
    public void onReceive(Context context, android.content.Intent intent) {
        String action = intent.getAction();
        String message = null;
        if (action != null) {
            switch (action) {
                case "android.intent.action.BATTERY_CHANGED":
                    // Statuses other than charging or discharging, such as full or unknown, leave
                    // the charging flag as it was.
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                    if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                        charging = true;
                    } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                        charging = false;
                    }
                    int rawLevel = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 100);
                    int newLevel = -1;
                    if (scale > 0) {
                        // Float division keeps the fraction: level 37 of scale 50 gives 0.74 * 100
                        // = 74, where integer division would give 0.
                        newLevel = Math.round((float) rawLevel / scale * 100);
                    }
                    // An unchanged level returns before any message is built, so repeated
                    // broadcasts at 100 are not announced again, though the charging flag set
                    // above is kept.
                    if (newLevel == batteryLevel) {
                        return;
                    }
                    batteryLevel = newLevel;
                    if (charging && newLevel == 100) {
                        message = String.format(context.getString(R.string.battery_message), context.getString(R.string.battery_full), "");
                    }
                    break;
                case "android.intent.action.ACTION_POWER_CONNECTED":
                    charging = true;
                    // The stored level is -1 only after a broadcast with a non-positive scale; the
                    // level part of the message is then left empty.
                    if (batteryLevel == -1) {
                        message = String.format(context.getString(R.string.battery_message), context.getString(R.string.charger_connected), "");
                    } else {
                        message = String.format(context.getString(R.string.battery_message), context.getString(R.string.charger_connected),
                                String.format(context.getString(R.string.battery_level), batteryLevel));
                    }
                    break;
                case "android.intent.action.ACTION_POWER_DISCONNECTED":
                    charging = false;
                    if (batteryLevel == -1) {
                        message = String.format(context.getString(R.string.battery_message), context.getString(R.string.charger_disconnected), "");
                    } else {
                        message = String.format(context.getString(R.string.battery_message), context.getString(R.string.charger_disconnected),
                                String.format(context.getString(R.string.battery_level), batteryLevel));
                    }
                    break;
            }
            // message is still null for unhandled actions and for level changes that are not a
            // full charge.
            if (message != null) {
                AppHelper.announceText(message);
            }
        }
    }
}
