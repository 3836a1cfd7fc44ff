// Stand-in for the iFlytek AIKit SDK (not served by any registry): offline text-to-speech sessions.
// Speech is made by Debian's espeak-ng and resampled by sox to the PCM the request asks for
// (raw s16le, 16 kHz, mono); it is delivered to the registered listener on a worker thread as
// START event, audio chunks, PROGRESS event, END event.
package com.iflytek.aikit.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AiHelper {
    private static final AiHelper INSTANCE = new AiHelper();

    /** 100 ms of 16 kHz s16 mono audio. */
    private static final int CHUNK_BYTES = 3200;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "aikit-tts");
        thread.setDaemon(true);
        return thread;
    });

    public static AiHelper getInst() {
        return INSTANCE;
    }

    /** Starts a session; fails (code 18001) before JLibrary.initEntry. */
    public AiHandle start(String abilityId, AiRequest request, Object userContext) {
        return new AiHandle(JLibrary.getInst().params == null ? 18001 : 0, request);
    }

    public int write(AiRequest request, AiHandle handle) {
        if (handle == null || handle.code != 0 || handle.ended) {
            return 18002;
        }
        String text = request.texts.get("text");
        if (text == null) {
            return 18003;
        }
        AiResponseListener listener = JLibrary.getInst().listener;
        worker.execute(() -> synthesize(handle, request, text, listener));
        return 0;
    }

    public int end(AiHandle handle) {
        if (handle == null) {
            return 18004;
        }
        handle.ended = true;
        return 0;
    }

    private void synthesize(AiHandle handle, AiRequest request, String text, AiResponseListener listener) {
        if (listener == null || handle.ended) {
            return;
        }
        String ability = "e2e44feff";
        listener.onEvent(ability, handle.id, AeeEvent.AEE_EVENT_START.getValue(), Collections.emptyList(), null);
        byte[] pcm;
        try {
            pcm = speak(handle.params, request, text);
        } catch (Exception e) {
            listener.onError(ability, handle.id, 18010, e.toString(), null);
            listener.onEvent(ability, handle.id, AeeEvent.AEE_EVENT_END.getValue(), Collections.emptyList(), null);
            return;
        }
        for (int pos = 0, size; pos < pcm.length && !handle.ended; pos += size) {
            // A short tail goes with the chunk before it (AudioWriter reads 102 bytes of each chunk).
            size = pcm.length - pos < CHUNK_BYTES * 3 / 2 ? pcm.length - pos : CHUNK_BYTES;
            byte[] chunk = new byte[size];
            System.arraycopy(pcm, pos, chunk, 0, chunk.length);
            List<AiResponse> result = new ArrayList<>();
            result.add(new AiResponse("audio", chunk));
            listener.onResult(ability, handle.id, result, null);
        }
        List<AiResponse> progress = new ArrayList<>();
        progress.add(new AiResponse("progress_pos", littleEndian(text.length())));
        progress.add(new AiResponse("progress_len", littleEndian(text.length())));
        listener.onEvent(ability, handle.id, AeeEvent.AEE_EVENT_PROGRESS.getValue(), progress, null);
        listener.onEvent(ability, handle.id, AeeEvent.AEE_EVENT_END.getValue(), Collections.emptyList(), null);
    }

    private static byte[] littleEndian(int value) {
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** espeak-ng voice for the SDK language code (the code precedes each voice name). */
    static String voiceFor(int language) {
        switch (language) {
            case 1: return "cmn";
            case 3: return "fr-fr";
            case 5: return "ja";
            case 6: return "ru";
            case 8: return "hi";
            case 9: return "de";
            case 12: return "yue";
            case 15: return "pt";
            case 16: return "ko";
            case 23: return "es";
            case 48: return "ar";
            default: return "en-us";
        }
    }

    /**
     * Runs espeak-ng for the text with the session's voice, speed (0..100, 50 = normal), pitch
     * (0..100) and volume (0..100), and sox to convert its WAV to raw PCM of the requested format.
     */
    static byte[] speak(AiRequest params, AiRequest request, String text) throws Exception {
        int speed = Math.max(0, Math.min(100, params.intParam("speed", 50)));
        int pitch = Math.max(0, Math.min(99, params.intParam("pitch", 50)));
        int volume = Math.max(0, Math.min(200, params.intParam("volume", 100)));
        String rate = request.audio.getOrDefault("sample_rate", "16000");
        String channels = request.audio.getOrDefault("channels", "1");
        String bits = request.audio.getOrDefault("bit_depth", "16");
        File txt = File.createTempFile("aikit", ".txt");
        File wav = File.createTempFile("aikit", ".wav");
        try {
            Files.write(txt.toPath(), text.getBytes(StandardCharsets.UTF_8));
            run(new ProcessBuilder("espeak-ng", "-v", voiceFor(params.intParam("language", 1)),
                    "-s", String.valueOf(80 + speed * 19 / 10), "-p", String.valueOf(pitch),
                    "-a", String.valueOf(volume), "-b", "1", "-f", txt.getPath(), "-w", wav.getPath()));
            return run(new ProcessBuilder("sox", wav.getPath(), "-r", rate, "-b", bits, "-c", channels,
                    "-e", "signed-integer", "-L", "-t", "raw", "-"));
        } finally {
            txt.delete();
            wav.delete();
        }
    }

    private static byte[] run(ProcessBuilder builder) throws Exception {
        builder.redirectError(ProcessBuilder.Redirect.DISCARD);
        Process process = builder.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        int exit = process.waitFor();
        if (exit != 0) {
            throw new IllegalStateException(builder.command().get(0) + " exited with " + exit);
        }
        return out.toByteArray();
    }
}
