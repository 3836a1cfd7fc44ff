package com.mivotro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.audio.SystemTtsEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

import app.camera.AppSettings;
import app.dallator.AppHelper;

/** The service's speech through the platform engine (Robolectric's TextToSpeech records what it is given). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SpeechTest {
    TalkBackService service;
    SystemTtsEngine engine;

    @Before
    public void connect() {
        AppSettings.resetAll();
        service = Robolectric.setupService(TalkBackService.class);
        service.onServiceConnected();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        engine = (SystemTtsEngine) service.speaker.engine;
    }

    @After
    public void stop() {
        org.robolectric.shadows.ShadowAudioTrack.resetTest();
        service.onUnbind(null);
    }

    String said() {
        return shadowOf(engine.tts).getLastSpokenText();
    }

    @Test
    public void longTextIsSpokenPieceByPieceAtItsPunctuation() {
        StringBuilder first = new StringBuilder("Chapter one");
        while (first.length() < 1100) first.append(" word");
        String text = first + "。Chapter two goes on; and ends here\nLast line";
        service.speak(text);
        // Robolectric's engine reports each utterance done; the next piece follows on the service's handler.
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<String> all = new java.util.ArrayList<>();
        for (String piece : shadowOf(engine.tts).getSpokenTextList()) all.add(piece.trim());
        assertEquals(java.util.Arrays.asList(first.toString(), "Chapter two goes on", "and ends here", "Last line"), all.subList(all.size() - 4, all.size()));
    }

    @Test
    public void anIflytekVoiceStreamsPcmToTheAudioTrack() throws Exception {
        service.onUnbind(null);
        AppSettings.resetAll();
        AppHelper.putStringPref(org.robolectric.RuntimeEnvironment.getApplication(), "tts_voice", "dallatorxiaoyan");
        service = Robolectric.setupService(TalkBackService.class);
        service.onServiceConnected();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(service.speaker.engine instanceof app.audio.IflytekTtsEngine);
        final int[] bytes = {0};
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((track, data, format) -> bytes[0] += data.length);
        service.speak("Hello from the reader");
        TestServer.waitFor(() -> bytes[0] > 16000);
    }

    @Test
    public void soundKeysAreNotReadAsWords() {
        service.speak("Ready");
        AppHelper.speak("ocr_fail");
        AppHelper.speak("speech_start");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ready", said());
    }
}
