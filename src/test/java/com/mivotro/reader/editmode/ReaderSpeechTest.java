/*
 * Drives ReaderActivity's read-aloud through a connected TalkBackService and the platform TTS
 * shadow. Each test writes a small text file to the cache folder, opens it with
 * ReaderActivity.openFile and waits until the pages are built. It then presses the play button and
 * idles, so that each utterance's end moves reading on to the next line. spoken collects from the
 * log what the system engine was told to say, and rate reads the speech rate an engine was given.
 */
package com.mivotro.reader.editmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.mivotro.reader.R;
import com.mivotro.reader.ServiceDriver;
import com.mivotro.reader.TalkBackService;
import com.mivotro.reader.TestServer;
import com.mivotro.reader.settings.VoicerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReaderSpeechTest {
    @org.junit.Before
    public void reset() {
        app.camera.AppSettings.resetAll(); // the voice caches are static
    }

    /** What the system TTS engine was asked to say, in order. */
    private static List<String> spoken() {
        // Only log messages with tag TextToSpeakSystem that start with "speak: " count, and
        // substring(7) drops that 7-character prefix.
        List<String> said = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TextToSpeakSystem"))
            if (item.msg.startsWith("speak: ")) said.add(item.msg.substring(7));
        return said;
    }

    /** Reading aloud moves on line by line and page by page as each utterance ends; a tap, the chapter list, the voice menu and the virtual screen menu. */
    @Test
    public void readsOnJumpsAndSendsTheText() throws Exception {
        TestServer.ensureRunning();
        TalkBackService service = ServiceDriver.connect();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "walk.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Seven lines. "Chapter 1 is no heading." must not start a page, while the two lines
            // the chapter list later offers do.
            out.write("Morning comes.\nChapter 1 is no heading.\n第一章 山\n云很低。\n风很大。\n第二章 水\n河很宽。".getBytes("UTF-8"));
        }
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        ReaderActivity.openFile(reader, file.getPath());
        // Pages are built in the background, so waitFor idles until they and the list adapter are
        // ready.
        TestServer.waitFor(() -> reader.pages != null && reader.adapter.getCount() > 0);
        // Three pages: the opening lines, then one page for each chapter line.
        assertEquals(3, reader.pages.size());

        reader.findViewById(R.id.pauseOrContinue).performClick(); // read aloud: each utterance's end reads the next line
        TestServer.idle();
        // One press reads all seven lines in file order, across both page breaks.
        assertEquals(Arrays.asList("Morning comes.", "Chapter 1 is no heading.", "第一章 山", "云很低。", "风很大。", "第二章 水", "河很宽。"), spoken());
        // Reading stopped on the last page, index 2, and showed the end toast.
        assertEquals(2, reader.pageIndex);
        assertEquals(reader.getString(R.string.reader_read_end), ShadowToast.getTextOfLatestToast());
        reader.findViewById(R.id.pauseOrContinue).performClick(); // pause
        assertFalse(reader.playing);

        reader.findViewById(R.id.toChapter).performClick();
        AlertDialog chapters = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is the first chapter line, and choosing it moves to page 1.
        assertEquals("第一章 山", chapters.getListView().getAdapter().getItem(1));
        shadowOf(chapters).clickOnItem(1);
        assertEquals(1, reader.pageIndex);
        ListView lines = reader.findViewById(R.id.listview);
        // The tap sets lineIndex 3, and the next press reads from that line to the end of the
        // text.
        shadowOf(lines).performItemClick(3); // tap a line, then read on from it
        assertEquals(3, reader.lineIndex);
        // Clearing the log leaves only what the second press says in spoken().
        ShadowLog.clear();
        reader.findViewById(R.id.pauseOrContinue).performClick();
        TestServer.idle();
        assertEquals(Arrays.asList("风很大。", "第二章 水", "河很宽。"), spoken());

        // Menu item 3 opens VoicerActivity with action "3", which that screen takes as voice slot
        // 3.
        shadowOf(reader).clickMenuItem(3); // the reader's voice settings
        Intent voice = shadowOf(reader).getNextStartedActivity();
        assertEquals(VoicerActivity.class.getName(), voice.getComponent().getClassName());
        assertEquals("3", voice.getAction());
        assertEquals(3, Robolectric.buildActivity(VoicerActivity.class, voice).setup().get().voiceIndex);

        shadowOf(reader).clickMenuItem(1); // to the virtual screen
        Intent screen = shadowOf(reader).getNextStartedActivity();
        VirtualScreenActivity virtual = Robolectric.buildActivity(VirtualScreenActivity.class, screen).setup().get();
        TestServer.idle();
        // The virtual screen receives the whole text, starting with the file's first lines; on
        // failure the message shows what it got.
        assertTrue(virtual.text, virtual.text.startsWith("Morning comes.\nChapter 1"));
        // 3,000,001 characters, built from a zero-filled char array with every '\0' turned into
        // 'a'.
        reader.text = new String(new char[3000001]).replace('\0', 'a'); // over the size limit
        shadowOf(reader).clickMenuItem(1);
        assertEquals(reader.getString(R.string.toast_text_so_long), ShadowToast.getTextOfLatestToast());
        // Only the toast appears; no activity is started.
        assertNull(shadowOf(reader).getNextStartedActivity());
    }

    /** Closing the reader while it reads aloud stops reading and shuts its voice down. */
    @Test
    public void closingTheReaderEndsReadingAloud() throws Exception {
        TestServer.ensureRunning();
        ServiceDriver.connect();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "close.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("Rain.\nSnow.".getBytes("UTF-8"));
        }
        org.robolectric.android.controller.ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class).setup();
        ReaderActivity reader = controller.get();
        ReaderActivity.openFile(reader, file.getPath());
        TestServer.waitFor(() -> reader.pages != null && reader.adapter.getCount() > 0);
        reader.findViewById(R.id.pauseOrContinue).performClick();
        TestServer.idle();
        android.speech.tts.TextToSpeech tts = ((app.audio.SystemTtsEngine) reader.speaker.engine).tts;
        // The engine's TextToSpeech is fetched before destroy, so its shutdown can be checked
        // afterwards.
        controller.destroy();
        assertFalse(reader.playing);
        assertTrue(shadowOf(tts).isShutdown());
    }

    /** A voice and speed chosen for slot 3 on the voice screen are the reader's own; the service keeps slot 0. An error the reader's engine reports moves on as done does. */
    @Test
    public void theReaderSpeaksWithItsSlotsVoiceAndSpeed() throws Exception {
        TestServer.ensureRunning();
        // A ResolveInfo registered for the TTS service intent makes the package manager list one
        // engine, which the voice screen then offers.
        android.content.pm.ResolveInfo engine = new android.content.pm.ResolveInfo(); // one installed engine
        engine.serviceInfo = new android.content.pm.ServiceInfo();
        engine.serviceInfo.packageName = "org.example.slowvoice";
        engine.serviceInfo.name = "org.example.slowvoice.Engine";
        engine.serviceInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        engine.nonLocalizedLabel = "Slow Voice";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.TTS_SERVICE"), engine);
        TalkBackService service = ServiceDriver.connect();
        // Action "3" opens the voice screen for slot 3, the slot the reader speaks with.
        VoicerActivity voicer = Robolectric.buildActivity(VoicerActivity.class, new Intent("3")).setup().get();
        android.widget.RadioGroup picker = voicer.findViewById(R.id.picker);
        TestServer.waitFor(() -> picker.getChildCount() > 0);
        ((android.widget.RadioButton) picker.getChildAt(picker.getChildCount() - 1)).setChecked(true);
        ((android.widget.SeekBar) voicer.findViewById(R.id.seekbar_speed)).setProgress(75);
        // The last button checked above is the added engine, as the engineName check below
        // confirms. Idling lets the screen save that choice and speed 75 before the reader is
        // created.
        TestServer.idle();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "slot.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("Owls fly.\n\nBats too.\nMoths last.".getBytes("UTF-8"));
        }
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        ReaderActivity.openFile(reader, file.getPath());
        TestServer.waitFor(() -> reader.pages != null && reader.adapter.getCount() > 0);
        reader.findViewById(R.id.pauseOrContinue).performClick();
        // The reader's slot 3 gets its own engine, named by the chosen package.
        app.audio.SystemTtsEngine slot = (app.audio.SystemTtsEngine) reader.speaker.engines[3];
        assertEquals("org.example.slowvoice", slot.engineName);
        assertEquals(337, rate(slot.tts)); // speed 75: (75/50)^3
        // The platform engine fails the rest (scale 2 streams through synthesis, which reports the error).
        ((android.widget.SeekBar) voicer.findViewById(R.id.seekbar_scale)).setProgress(2);
        shadowOf(slot.tts).simulateSynthesizeToFileResult(android.speech.tts.TextToSpeech.ERROR_SYNTHESIS);
        TestServer.idle();
        // Only the first line went through speak. The later lines went to synthesizeToFile and
        // failed, yet reading still moved on to the last line and the end toast.
        assertEquals(Arrays.asList("Owls fly."), shadowOf(slot.tts).getSpokenTextList());
        assertEquals("Moths last.", shadowOf(slot.tts).getLastSynthesizeToFileText());
        assertEquals(reader.getString(R.string.reader_read_end), ShadowToast.getTextOfLatestToast());

        // The service still speaks with slot 0: rate 100 for the default speed, and an engine
        // other than the one chosen for slot 3.
        service.speak("Service voice");
        app.audio.SystemTtsEngine own = (app.audio.SystemTtsEngine) service.speaker.engine;
        assertEquals("Service voice", shadowOf(own.tts).getLastSpokenText());
        assertEquals(100, rate(own.tts));
        assertTrue(!"org.example.slowvoice".equals(own.engineName));
    }

    static int rate(android.speech.tts.TextToSpeech tts) {
        // mParams is TextToSpeech's private bundle of speech parameters. The rate is stored there
        // as 100 times the speech rate, as 50 for 0.5 shows.
        return ((android.os.Bundle) org.robolectric.util.ReflectionHelpers.getField(tts, "mParams")).getInt("rate");
    }
}
