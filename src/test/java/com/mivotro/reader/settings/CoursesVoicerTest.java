/*
 * Checks the course voice screen against a service whose speaker is the system text-to-speech
 * engine. Spoken text is read straight from that engine's shadow rather than from the service. A
 * system-flagged engine is registered and settings are reset before the service connects. The main
 * looper is run forward between steps so delayed announcements arrive. The test then sets slot 0's
 * speed and scale bars, checks the stored preferences, picks the system engine in the list, and
 * closes the dialog that follows.
 */
package com.mivotro.reader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackService;
import com.mivotro.reader.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.audio.SystemTtsEngine;
import app.camera.AppSettings;
import app.dallator.AppHelper;

/** The course voice screen: slot 0's bars, its spoken announcements, and the dialog when the system engine is chosen. */
@RunWith(RobolectricTestRunner.class)
public class CoursesVoicerTest {
    @Test
    public void slotZeroBarsAnnouncementsAndTheSystemEngineDialog() throws Exception {
        TestServer.ensureRunning();
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = "org.example.systts";
        engine.serviceInfo.name = "org.example.systts.Engine";
        engine.serviceInfo.applicationInfo = new ApplicationInfo();
        engine.serviceInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        engine.nonLocalizedLabel = "Phone voice";
        // The engine is registered on the application's package manager before the service
        // connects, so it is already known when the speaker is set up.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.TTS_SERVICE"), engine);
        AppSettings.resetAll();
        TalkBackService service = com.mivotro.reader.ServiceDriver.connect();
        // One second of looper time lets the service finish setting up. The cast expects the
        // speaker to be on the system engine after a reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SystemTtsEngine tts = (SystemTtsEngine) service.speaker.engine;

        CoursesVoicerActivity a = Robolectric.buildActivity(CoursesVoicerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // 1600 ms after the screen opens, its first announcement has reached the engine: the
        // empty-clipboard string.
        assertEquals(a.getString(R.string.clipboard_manager_empty), shadowOf(tts.tts).getLastSpokenText());
        ((SeekBar) a.findViewById(R.id.seekbar_speed)).setProgress(70);
        ((SeekBar) a.findViewById(R.id.seekbar_scale)).setProgress(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // Speed 70 is both announced and stored unchanged as 70 under tts_speed.
        assertEquals(a.getString(R.string.clipboard_manager_announce, "70"), shadowOf(tts.tts).getLastSpokenText());
        assertEquals(70, AppHelper.getPrefs(a).getInt("tts_speed", 0));
        // Scale 0 is stored as 1.
        assertEquals(1, AppHelper.getPrefs(a).getInt("tts_scale", 0));

        RadioGroup picker = a.findViewById(R.id.picker);
        // The list is filled from the server, so the test waits for four entries. Checking the
        // fourth, the registered engine, stores its package under tts_voice.
        TestServer.waitFor(() -> picker.getChildCount() == 4);
        ((RadioButton) picker.getChildAt(3)).setChecked(true);
        assertEquals("org.example.systts", AppHelper.getPrefs(a).getString("tts_voice", ""));
        // Choosing the system engine shows a dialog, and its positive button finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // There is no teardown method here, so the service is unbound at the end of the test.
        service.onUnbind(null);
    }
}
