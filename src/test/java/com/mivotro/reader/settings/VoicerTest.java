/*
 * Robolectric tests of VoicerActivity, whose intent action ("0" or "2") picks the voice slot it
 * edits. The picker is filled asynchronously from TestServer's voice list and from the TTS engines
 * the package manager resolves, so the tests poll with TestServer.waitFor. Checking a server voice
 * downloads its zip into the dallator folder, then writes tts_voice with the slot number appended
 * (none for slot 0); the seek bars use the same suffix. The second test drives a connected
 * TalkBackService and checks that its IflytekTtsEngine follows each choice and keeps it after a
 * reconnect.
 */
package com.mivotro.reader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.mivotro.reader.R;
import com.mivotro.reader.ServiceDriver;
import com.mivotro.reader.TalkBackService;
import com.mivotro.reader.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import app.audio.IflytekTtsEngine;
import app.camera.AppSettings;
import app.dallator.AppHelper;

/** Voice settings for slot 2: server voices listed; a downloadable voice is fetched, unzipped and chosen; bars stored per slot. */
@RunWith(RobolectricTestRunner.class)
public class VoicerTest {
    @Test
    public void aServerVoiceIsDownloadedThenChosenAndBarsAreStoredForTheSlot() throws Exception {
        TestServer.ensureRunning();
        // One installed engine, found by its TTS_SERVICE intent.
        android.content.pm.ResolveInfo engine = new android.content.pm.ResolveInfo();
        engine.serviceInfo = new android.content.pm.ServiceInfo();
        engine.serviceInfo.packageName = "org.example.tts";
        engine.serviceInfo.name = "org.example.tts.Engine";
        engine.serviceInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        engine.nonLocalizedLabel = "Example TTS";
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("android.intent.action.TTS_SERVICE"), engine);
        // The action "2" selects slot 2.
        VoicerActivity a = Robolectric.buildActivity(VoicerActivity.class, new Intent("2")).setup().get();
        RadioGroup picker = a.findViewById(R.id.picker);
        // Rows arrive off the main thread, so the test waits until there are any.
        TestServer.waitFor(() -> picker.getChildCount() > 0);
        // "system", the server's two voices, the engine.
        assertEquals(4, picker.getChildCount());
        // Row 2 is tagged with the server voice name Catherine.
        assertEquals("Catherine", picker.getChildAt(2).getTag());
        // The engine's button text is its label, a newline, then its package name.
        assertEquals("Example TTS\norg.example.tts", ((RadioButton) picker.getChildAt(3)).getText().toString());
        ((RadioButton) picker.getChildAt(2)).setChecked(true);
        File zip = new File(AppHelper.getDallatorDir(a), "dallatorcatherine.zip");
        // Checking Catherine first downloads dallatorcatherine.zip and unpacks it, so a .txt
        // appears beside it. Only after that is dallatorcatherine stored as tts_voice2.
        TestServer.waitFor(() -> "dallatorcatherine".equals(AppHelper.getPrefs(a).getString("tts_voice2", "")));
        assertTrue(zip.exists() && new File(AppHelper.getDallatorDir(a), "dallatorcatherine.txt").exists());
        ((SeekBar) a.findViewById(R.id.seekbar_speed)).setProgress(73);
        ((SeekBar) a.findViewById(R.id.seekbar_scale)).setProgress(2);
        // The bars write keys with the slot suffix: 73 goes to tts_speed2. tts_speed, the slot 0
        // key, is untouched, since reading it still gives the default 50.
        assertEquals(73, AppHelper.getPrefs(a).getInt("tts_speed2", 0));
        assertEquals(2, AppHelper.getPrefs(a).getInt("tts_scale2", 0));
        assertEquals(50, AppHelper.getPrefs(a).getInt("tts_speed", 50));
    }

    /** Each server voice chosen as the main voice (slot 0) while the service runs: the service speaks with it, and again after a restart. */
    @Test
    public void eachServerVoiceChosenAsTheMainVoiceSpeaksAndSurvivesARestart() throws Exception {
        TestServer.ensureRunning();
        AppSettings.resetAll();
        TalkBackService service = ServiceDriver.connect();
        VoicerActivity a = Robolectric.buildActivity(VoicerActivity.class, new Intent("0")).setup().get();
        RadioGroup picker = a.findViewById(R.id.picker);
        TestServer.waitFor(() -> picker.getChildCount() > 0);
        // The two arrays pair by index: row 1, dallatorxiaoyan, should set engine language 1, and
        // row 2, dallatorcatherine, should set language 2.
        String[] names = {"dallatorxiaoyan", "dallatorcatherine"};
        int[] languages = {1, 2};
        for (int i = 0; i < 2; i++) {
            String name = names[i];
            ((RadioButton) picker.getChildAt(1 + i)).setChecked(true); // downloads the voice, then chooses it
            // name is an effectively final copy for the lambda, and the wait ends once slot 0's
            // tts_voice holds it.
            TestServer.waitFor(() -> name.equals(AppHelper.getPrefs(a).getString("tts_voice", "")));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the rebuild, then the voice's name spoken
            // The service's engine language must match the voice just chosen.
            assertEquals(languages[i], ((IflytekTtsEngine) service.speaker.engine).language);
        }
        // Unbinding and connecting again gives a fresh service, which must load the last choice,
        // catherine, from preferences.
        service.onUnbind(null);
        AppSettings.resetAll();
        service = ServiceDriver.connect();
        IflytekTtsEngine engine = (IflytekTtsEngine) service.speaker.engine;
        // The engine's voice name drops the prefix: the stored dallatorcatherine gives catherine.
        assertEquals("catherine", engine.voiceName);
        // A one-element array lets the listener lambda add to a count it cannot reassign.
        final int[] bytes = {0};
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((track, data, format) -> bytes[0] += data.length);
        service.speak("Hello again");
        // The test passes once any audio bytes reach an AudioTrack, which shows that speech was
        // actually produced.
        TestServer.waitFor(() -> bytes[0] > 0);
    }
}
