/*
 * Checks how TalkBackService turns text into speech. connect builds a fresh service with the
 * static settings reset, lets its posted start-up work run on the paused main looper, and takes
 * the SystemTtsEngine it speaks through. That engine's Robolectric shadow records spoken text,
 * parameters and synthesize-to-file calls. Where the shadow makes no audio, tests call the
 * engine's utterance callbacks themselves. iflytek replaces the service with one whose stored
 * voice selects an IflytekTtsEngine, and stop clears shadow audio state and unbinds whichever
 * service is current.
 */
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
    /**
     * Replaced by iflytek(), so stop always unbinds the latest service.
     */
    TalkBackService service;
    SystemTtsEngine engine;

    @Before
    public void connect() {
        // AppSettings holds static caches that outlive a single test, so they are reset before the
        // new service reads them.
        AppSettings.resetAll();
        service = Robolectric.setupService(TalkBackService.class);
        service.onServiceConnected();
        // With the looper paused, nothing posted during connection runs until the looper is idled;
        // one second of simulated time lets that start-up work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With the settings reset the service speaks through the platform engine; the cast fails
        // if another engine was chosen.
        engine = (SystemTtsEngine) service.speaker.engine;
    }

    @After
    public void stop() {
        // Clears static shadow state, such as the audio data listeners some tests add, so their
        // counters stop receiving data from later tests.
        org.robolectric.shadows.ShadowAudioTrack.resetTest();
        service.onUnbind(null);
    }

    String said() {
        return shadowOf(engine.tts).getLastSpokenText();
    }

    /** Connects the service again with an iFlytek voice and returns its engine once the start announcement's audio is written. */
    app.audio.IflytekTtsEngine iflytek() throws Exception {
        // The service from connect is unbound before a new one is set up with the iFlytek voice
        // stored.
        service.onUnbind(null);
        AppSettings.resetAll();
        // The voice is stored before setupService, so the new service finds it when it connects.
        AppHelper.putStringPref(org.robolectric.RuntimeEnvironment.getApplication(), "tts_voice", "dallatorxiaoyan");
        service = Robolectric.setupService(TalkBackService.class);
        service.onServiceConnected();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.audio.IflytekTtsEngine voice = (app.audio.IflytekTtsEngine) service.speaker.engine;
        // waitFor keeps idling the main looper for up to 20 s, because the iFlytek audio arrives
        // from background work.
        TestServer.waitFor(() -> voice.bufferStarted && voice.startTime == 0);
        return voice;
    }

    @Test
    public void longTextIsSpokenPieceByPieceAtItsPunctuation() {
        // The loop stops once the piece reaches 1101 characters: "Chapter one" is 11, and 218
        // appended words of 5 characters make 1090 more.
        StringBuilder first = new StringBuilder("Chapter one");
        while (first.length() < 1100) first.append(" word");
        // Three separators follow: the full-width stop, a semicolon and a newline. The expected
        // pieces show that each split drops its separator.
        String text = first + "。Chapter two goes on; and ends here\nLast line";
        service.speak(text);
        // Robolectric's engine reports each utterance done; the next piece follows on the service's handler.
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<String> all = new java.util.ArrayList<>();
        // Pieces are trimmed because a split can leave spaces next to the separators.
        for (String piece : shadowOf(engine.tts).getSpokenTextList()) all.add(piece.trim());
        // Only the last four entries are compared, since any earlier speech is also in the list.
        assertEquals(java.util.Arrays.asList(first.toString(), "Chapter two goes on", "and ends here", "Last line"), all.subList(all.size() - 4, all.size()));
    }

    @Test
    public void anIflytekVoiceStreamsPcmToTheAudioTrack() throws Exception {
        iflytek();
        // An array lets the listener lambda add to the count.
        final int[] bytes = {0};
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((track, data, format) -> bytes[0] += data.length);
        service.speak("Hello from the reader");
        // Passes once more than 16000 bytes of PCM have reached any AudioTrack; waitFor fails the
        // test after 20 s.
        TestServer.waitFor(() -> bytes[0] > 16000);
    }

    /** Stop ends the iFlytek session: no audio of the stopped text arrives afterwards. */
    @Test
    public void aStoppedIflytekVoiceGetsNoMoreAudio() throws Exception {
        app.audio.IflytekTtsEngine voice = iflytek();
        service.speak("Hello from the reader");
        // stopSpeaking is called right after speak, before the engine has had time to produce
        // audio for the text.
        service.speaker.stopSpeaking();
        // About one second of idling gives any late audio from the stopped session time to arrive
        // before the check.
        TestServer.idle();
        assertTrue(!voice.bufferStarted && voice.audioQueue.isEmpty());
    }

    /** A track reset asked for while audio is still queued (the writer busy with a chunk) happens once the queue is drained. */
    @Test
    public void aTrackResetWaitsForTheQueuedAudio() throws Exception {
        app.audio.IflytekTtsEngine voice = iflytek();
        // The accessibility stream is switched on, the path whose track, accessibilityTrack, is
        // replaced below.
        voice.setAccessibilityStream(true);
        voice.initSpeedProcessor();
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        int[] stops = {0};
        // The replacement track blocks every write until the latch opens and counts its stop
        // calls, so the test can hold the writer in the middle of a chunk.
        voice.accessibilityTrack = new android.media.AudioTrack(3, 16000, 4, 2, 3200, 1) {
            @Override public int write(byte[] data, int offset, int size) {
                try { busy.await(); } catch (InterruptedException e) { }
                return size;
            }
            @Override public void stop() { stops[0]++; }
        };
        byte[] chunk = new byte[3200];
        java.util.Arrays.fill(chunk, (byte) 9);
        // Two 3200-byte chunks are queued. The writer takes the first and blocks in write, which
        // leaves exactly one chunk in the queue.
        voice.audioQueue.add(chunk);
        voice.audioQueue.add(chunk.clone());
        TestServer.waitFor(() -> voice.audioQueue.size() == 1);
        // The reset is asked for while the second chunk is still queued. When the latch opens, the
        // writer finishes the first chunk, drains the second, and only then calls stop, which the
        // counter waits for.
        voice.trackResetPending = true;
        busy.countDown();
        TestServer.waitFor(() -> stops[0] > 0);
    }

    /** A client made by getInstance holds no engine: synthesis results and events that reach it are ignored. */
    @Test
    public void theMessengerClientOfGetInstanceIgnoresSynthesisCallbacks() {
        // The client is built by getInstance with the service as context, so it has no engine to
        // pass callbacks to.
        app.messenger.MessengerIpcClient client = app.messenger.MessengerIpcClient.getInstance(service);
        // The test passes if neither call throws: a 3200-byte audio response and then the end
        // event are delivered with no engine behind them.
        client.onResult("e2e44feff", 1, java.util.Collections.singletonList(new com.iflytek.aikit.core.AiResponse("audio", new byte[3200])), null);
        client.onEvent("e2e44feff", 1, com.iflytek.aikit.core.AeeEvent.AEE_EVENT_END.getValue(), java.util.Collections.emptyList(), null);
    }

    @Test
    public void soundKeysAreNotReadAsWords() {
        // "Ready" goes to the engine as text; the two AppHelper calls pass sound keys.
        service.speak("Ready");
        AppHelper.speak("ocr_fail");
        AppHelper.speak("speech_start");
        shadowOf(Looper.getMainLooper()).idle();
        // The last spoken text is still "Ready", so neither key reached the engine as words.
        assertEquals("Ready", said());
    }

    /** Scale 2: synthesis to a file, the engine's PCM stretched into the audio track, done after the played time; the same text replays from the cache. */
    @Test
    public void aScaleOtherThanOneStreamsThroughTheStretcherAndReplaysFromTheCache() throws Exception {
        // Scale 2 for slot 0 sends speech through synthesizeToFile instead of speak.
        AppSettings.scaleCache[0] = 2;
        // The byte cache serves the media stream only (the accessibility stream off).
        engine.setAccessibilityStream(false);
        final int[] bytes = {0};
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((track, data, format) -> bytes[0] += data.length);
        service.speak("Scaled speech here");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Scaled speech here", shadowOf(engine.tts).getLastSynthesizeToFileText());
        // Robolectric's engine makes no audio: feed its callbacks as a real engine would (16 kHz mono PCM, 0.5 s).
        String id = String.valueOf(engine.utteranceCounter);
        engine.onStart(id);
        engine.onBeginSynthesis(id, 16000, 1, android.media.AudioFormat.ENCODING_PCM_16BIT);
        byte[] chunk = new byte[3200];
        // Each little-endian 16-bit sample gets a zero low byte and a sine of at most 40 in its
        // high byte, which gives the stretcher a signal that is not silent.
        for (int k = 0; k < chunk.length; k += 2) chunk[k + 1] = (byte) (40 * Math.sin(k / 20.0));
        // Five chunks of 3200 bytes make 16000 bytes, that is 8000 samples.
        for (int k = 0; k < 5; k++) engine.onAudioAvailable(id, chunk.clone());
        // Audio reaches the track as it arrives, before the engine reports done.
        assertTrue(bytes[0] > 0);
        engine.onDone(id);
        // The engine still counts as speaking after onDone, until the played time has passed on
        // the main looper.
        assertTrue(engine.speaking);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(!engine.speaking);

        // Speaking the same text again is served from the cache instead of a new synthesis.
        service.speak("Scaled speech here");
        shadowOf(Looper.getMainLooper()).idle();
        // Only a replay from the cache sets replayId (the writer thread may already have played it).
        assertEquals(engine.utteranceCounter, engine.replayId);
    }

    /** An engine that reports a rate of 0 still ends its utterance; the same text at a new speed is synthesized again, not replayed. */
    @Test
    public void aRateOfZeroEndsAndANewSpeedSynthesizesAgain() {
        AppSettings.scaleCache[0] = 2;
        engine.setAccessibilityStream(false);
        service.speak("Scaled speech here");
        String id = String.valueOf(engine.utteranceCounter);
        // The engine is told the sample rate is 0, yet onDone below must still end the utterance.
        engine.onBeginSynthesis(id, 0, 1, android.media.AudioFormat.ENCODING_PCM_16BIT);
        for (int k = 0; k < 2; k++) engine.onAudioAvailable(id, new byte[3200]);
        engine.onDone(id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(!engine.speaking);
        AppSettings.speedCache[0] = 75;
        service.speak("Scaled speech here");
        // At speed 75 the rate is (75/50)^3 = 3.375, stored as 337 with the fraction dropped.
        // Seeing it in the params shows the text was synthesized again, not replayed.
        assertEquals(337, ((android.os.Bundle) org.robolectric.util.ReflectionHelpers.getField(engine.tts, "mParams")).getInt("rate"));
    }

    /** The voice screen's bars for slot 0 reach the platform engine: rate linear below normal and cubic above, pitch, volume in the params. */
    @Test
    public void storedSpeedPitchAndVolumeReachThePlatformEngine() {
        // The intent action "0" selects voice slot 0, the slot the service speaks with.
        com.mivotro.reader.settings.VoicerActivity voicer = Robolectric.buildActivity(com.mivotro.reader.settings.VoicerActivity.class, new android.content.Intent("0")).setup().get();
        ((android.widget.SeekBar) voicer.findViewById(R.id.seekbar_speed)).setProgress(25);
        ((android.widget.SeekBar) voicer.findViewById(R.id.seekbar_pitch)).setProgress(60);
        ((android.widget.SeekBar) voicer.findViewById(R.id.seekbar_volume)).setProgress(70);
        service.speak("Slow and high");
        android.os.Bundle params = org.robolectric.util.ReflectionHelpers.getField(engine.tts, "mParams");
        // Speed 25 is half of 50, and below normal the rate is linear: 0.5 times 100 gives 50.
        assertEquals(50, params.getInt("rate"));
        // Pitch 60 over 50 is 1.2, stored as 120.
        assertEquals(120, params.getInt("pitch"));
        // Volume 70 becomes 0.7 in the params of the last speak call.
        assertEquals(0.7f, org.robolectric.shadows.ShadowTextToSpeech.getLastParams().getFloat("volume"), 0.001f);
        ((android.widget.SeekBar) voicer.findViewById(R.id.seekbar_speed)).setProgress(75);
        service.speak("Fast now");
        // The bundle fetched earlier is read again, so the new rate was written into the same
        // object. Speed 75 gives (75/50)^3 = 3.375, stored as 337.
        assertEquals(337, params.getInt("rate"));
        assertEquals("Fast now", said());
    }

    /** Emoji are named (or dropped with the setting off), a lone symbol is named, symbols inside text stay. */
    @Test
    public void emojiAndSymbolsAreNamedBeforeSpeaking() {
        service.speak("Good \uD83D\uDE00 day");
        // The emoji becomes its name with a space on each side; together with the spaces already
        // there, that leaves two spaces on each side.
        assertEquals("Good  grinning face  day", said());
        service.speak(" & ");
        // Text that is only a symbol and spaces is replaced by the symbol's name alone.
        assertEquals("ampersand", said());
        service.speak("$5");
        // A symbol next to other characters is left as it is.
        assertEquals("$5", said());
        TalkBackPreferencesActivity settings = Robolectric.buildActivity(TalkBackPreferencesActivity.class).setup().get();
        android.preference.Preference emoji = ((TalkBackPreferencesActivity.SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.content)).findPreference("speak_emoji");
        // The listener is called directly, as the settings screen would when the switch turns off,
        // and it must accept the change.
        assertTrue(emoji.getOnPreferenceChangeListener().onPreferenceChange(emoji, false));
        service.speak("Rain \u2614 again");
        // With the setting off, the emoji is removed and the spaces around it remain.
        assertEquals("Rain  again", said());
    }

    /** Start and done reach the service (its queued work runs after the speech); so does an error the platform engine reports. */
    @Test
    public void startDoneAndAnEngineErrorReachTheService() {
        int[] ran = {0};
        // pendingRunnable runs once the service sees the utterance finish.
        service.pendingRunnable = () -> ran[0]++;
        service.speak("All fine");
        shadowOf(Looper.getMainLooper()).idle();
        // currentUtterance matches the engine's counter, so the service saw this utterance start.
        assertEquals(String.valueOf(engine.utteranceCounter), service.speaker.currentUtterance);
        assertEquals(1, ran[0]);
        // Scale 2 goes through synthesis to a file, where the platform engine reports the failure.
        AppSettings.scaleCache[0] = 2;
        // The shadow fails the next synthesizeToFile call with a synthesis error.
        shadowOf(engine.tts).simulateSynthesizeToFileResult(android.speech.tts.TextToSpeech.ERROR_SYNTHESIS);
        service.pendingRunnable = () -> ran[0] += 10;
        service.speak("Broken voice");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Broken voice", shadowOf(engine.tts).getLastSynthesizeToFileText());
        // 11 means the first runnable ran once and the second ran once after the error: 1 + 10.
        assertEquals(11, ran[0]);
        // The error also ends the engine's speaking state.
        assertTrue(!engine.speaking);
    }

    /** Slots 2, 4, 6 and a slot without a voice of its own speak through the service's engine; a slot with its voice gets its own engine, whose done still reaches the service. */
    @Test
    public void onlySlotsWithTheirOwnVoiceGetTheirOwnEngine() {
        // Voices are stored for slots 2 and 7; slot 8 gets none.
        AppHelper.putStringPref(service, "tts_voice2", "org.example.two");
        AppHelper.putStringPref(service, "tts_voice7", "org.example.seven");
        service.speakOrQueue(2, "Two");
        service.speakOrQueue(8, "Eight");
        // Slot 2 gets no engine of its own even with a voice stored, and slot 8 has no voice, so
        // both entries stay null and both slots speak through the service's engine.
        assertTrue(service.speaker.engines[2] == null && service.speaker.engines[8] == null);
        java.util.List<String> all = shadowOf(engine.tts).getSpokenTextList();
        assertEquals(java.util.Arrays.asList("Two", "Eight"), all.subList(all.size() - 2, all.size()));
        int[] ran = {0};
        service.pendingRunnable = () -> ran[0]++;
        service.speakOrQueue(7, "Seven");
        // Slot 7 now has its own SystemTtsEngine, named by the stored voice.
        SystemTtsEngine seven = (SystemTtsEngine) service.speaker.engines[7];
        assertEquals("org.example.seven", seven.engineName);
        assertEquals("Seven", shadowOf(seven.tts).getLastSpokenText());
        // Idling lets that engine's done reach the service, which runs its queued work once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ran[0]);
    }
}
