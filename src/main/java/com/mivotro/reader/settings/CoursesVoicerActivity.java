/*
 * Turns VoicerActivity's speech settings screen into a lesson. The speed seek bar gets a delayed
 * opening hint and a hover listener. Every seek bar change writes the same value to slot 0 of an
 * AppSettings cache and to a stored int preference. Reaching exactly 70 on the speed bar posts a
 * second hint. When onInfoReceived gets a value equal to defaultPackage, the lesson logs
 * completion and shows a finish dialog.
 */
package com.mivotro.reader.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.SeekBar;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackApplication;

import app.dallator.AppHelper;
import app.dallator.StatLogger;
import app.camera.ActionClickListener;
import app.camera.AppSettings;
import app.dialogs.HoverAccessibilityListener;
import app.listeners.CoursesVoicerAnnounceRunnable;

public class CoursesVoicerActivity extends VoicerActivity {
    /**
     * Both fields are set only when speed reaches exactly 70; clipText then holds "70".
     */
    public boolean speedWarned;
    public String clipText;

    @Override
    public final void onInfoReceived(String info) {
        // Only a value equal to VoicerActivity's defaultPackage ends the lesson; anything else is
        // ignored.
        if (defaultPackage.equals(info)) {
            StatLogger.logEvent(1, 1, 1, 5, -1, null, null, null);
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.course_done) + getString(R.string.course_done_next))
                    .setPositiveButton(R.string.finish, new ActionClickListener(6, this))
                    .create().show();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(R.string.course_voicer_title);
        findViewById(R.id.seekbar_speed).postDelayed(new CoursesVoicerAnnounceRunnable(this, 0), 1500L);
        findViewById(R.id.seekbar_speed).setOnHoverListener(new HoverAccessibilityListener(this, 2));
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekbar_speed:
                // Each case updates the in-memory slot first and then the preference, under its
                // own key.
                AppSettings.speedCache[0] = progress;
                AppHelper.putIntPref(TalkBackApplication.instance, progress, "tts_speed");
                // Fires each time the value lands exactly on 70, not only the first time, so the
                // hint can be posted repeatedly.
                if (progress == 70) {
                    speedWarned = true;
                    clipText = String.valueOf(progress);
                    seekBar.postDelayed(new CoursesVoicerAnnounceRunnable(this, 1), 1500L);
                }
                break;
            case R.id.seekbar_pitch:
                AppSettings.pitchCache[0] = progress;
                AppHelper.putIntPref(TalkBackApplication.instance, progress, "tts_pitch");
                break;
            case R.id.seekbar_scale:
                // Scale 0 is never stored: dragging to 0 saves and caches 1.
                if (progress == 0) progress = 1;
                AppSettings.scaleCache[0] = progress;
                AppHelper.putIntPref(TalkBackApplication.instance, progress, "tts_scale");
                break;
            case R.id.seekbar_volume:
                AppSettings.volumeCache[0] = progress;
                AppHelper.putIntPref(TalkBackApplication.instance, progress, "tts_volume");
                break;
        }
    }

    /**
     * Values are saved on every change, so the tracking start and stop callbacks have nothing to
     * do.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
