/*
 * Speaks text through the iFlytek AIKit synthesis service and plays the returned 16 kHz mono
 * 16-bit PCM. synthesize ends the previous session, starts a new one on the static cloudHandle and
 * then takes one of two paths. On the media path a cached chunk list for the same text is replayed
 * into audioQueue. Otherwise a fresh MessengerIpcClient is registered and the text request is
 * written. Chunks delivered to onResult start the chosen track on first arrival and are appended
 * to audioQueue, while onEvent turns session start and end into progressListener calls. The
 * constructor must run initService before building the tracks and starting the writer, and stop
 * and destroy both end the shared session.
 */
package app.audio;

import app.messenger.MessengerIpcClient;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;

import com.iflytek.aikit.core.AeeEvent;
import com.iflytek.aikit.core.AiHandle;
import com.iflytek.aikit.core.AiHelper;
import com.iflytek.aikit.core.AiRequest;
import com.iflytek.aikit.core.AiResponse;
import com.iflytek.aikit.core.AiResponseListener;
import com.iflytek.aikit.core.BaseLibrary;
import com.iflytek.aikit.core.JLibrary;

import app.camera.CallbackHandler;
import app.camera.AppSettings;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

import app.dallator.AppHelper;

/**
 * Engine that streams PCM from the DallaTor synthesis service into one of two AudioTracks. The
 * accessibility track is used when accessibilityStream is true, otherwise the media track. Chunks are queued
 * in audioQueue for the AudioWriter thread.
 */
public final class IflytekTtsEngine implements AiResponseListener, TtsEngine {
    /**
     * Static registry holding the bufferCache of every live engine. The constructor adds this
     * instance's map and destroy removes it by identity.
     */
    public static final ArrayList<HashMap<String, SoftReference<List<byte[]>>>> cacheList =
        new ArrayList<>();
    public final Handler mainHandler = new Handler();
    /**
     * Incremented once per session that starts successfully, so the first utterance id is "0".
     */
    public int requestCounter;
    public boolean speaking;
    public String utteranceId = "";
    public final Context context;
    public boolean accessibilityStream = true;
    /**
     * Reset to 0 together with the startTime stamp whenever playback of a text begins.
     */
    public int playedBytes;
    /**
     * Cleared at the start of synthesize. It is set when the session reports its end or as soon as
     * a cached chunk list has been queued.
     */
    public boolean finished = false;
    public String voiceName = "xiaoyan";
    public int language = 2;
    public volatile UtteranceProgressListener progressListener;
    public final AiRequest.Builder requestBuilder = AiRequest.builder();
    public final AiRequest.Builder textRequestBuilder = AiRequest.builder();
    public AudioTrack accessibilityTrack;
    public AudioTrack mediaTrack;
    /**
     * Static, so all instances share one session handle, and endSession called from any instance
     * ends it.
     */
    public static AiHandle cloudHandle;
    public final String serviceId = "e2e44feff";
    public final CallbackHandler eventHandler = new CallbackHandler(24, this);
    public String currentText = "";
    public final HashMap<String, SoftReference<List<byte[]>>> bufferCache = new HashMap<>();
    public boolean trackResetPending = false;
    /**
     * True once the track has been started for the current text. synthesize resets it, and onEvent
     * uses it to tell a normal end from an end that produced no audio.
     */
    public boolean bufferStarted = false;
    /**
     * Set by destroy and cleared by startWorker. onResult reads it to decide whether a new writer
     * thread is needed.
     */
    public boolean destroyed = false;
    /** Filled by the SDK's result thread and synthesize, drained by the writer thread. */
    public final ConcurrentLinkedDeque<byte[]> audioQueue = new ConcurrentLinkedDeque<>();
    public AudioWriter worker;
    public TimeStretcher speedProcessor = null;
    /**
     * -1 means nothing is playing. Otherwise it holds the wall-clock time when the first chunk
     * started the track.
     */
    public long startTime;
    public final int sampleRate = 16000;
    public final int encoding = AudioFormat.ENCODING_PCM_16BIT;
    public final int channelMask = AudioFormat.CHANNEL_OUT_MONO;
    public final int channelCount = 1;
    public static boolean initialized = false;

    // Reads a little-endian 32-bit integer from the first four bytes.
    public static int readLittleEndianInt(byte[] bytes) {
        // Each byte is sign-extended before shifting, so every term is masked to its own 8 bits.
        // Example: bytes {0xFF, 0, 0, 0} give 255, not -1, and {0x10, 0x27, 0, 0} give 10000.
        return bytes[3] << 24 & -16777216
            | bytes[2] << 16 & 16711680
            | bytes[1] << 8 & '\uff00'
            | bytes[0] & 255;
    }

    @Override
    public final void setAccessibilityStream(boolean enabled) {
        accessibilityStream = enabled;
    }

    @Override
    public final boolean synthesize(int speed, int pitch, int volume, int speedRatio, String text) {
        // Clearing first drops audio left from the previous text before any chunk of the new one
        // can be queued.
        audioQueue.clear();
        startTime = -1;
        currentText = text;
        finished = false;
        bufferStarted = false;
        List<byte[]> cached = null;
        // The previous session is ended before a new one starts. A handle that end refuses is
        // overwritten by the start below.
        endSession();

        // The time stretcher is created lazily. The int ratio widens to float, so a speedRatio of
        // 2 sets speed 2.0.
        if (speedProcessor == null) {
            initSpeedProcessor();
        }

        speedProcessor.setSpeed(speedRatio);
        // The builder is a reused field, so it is cleared first and the session is built only from
        // this call's parameters.
        requestBuilder.clear();
        requestBuilder
            .param("vcn", voiceName)
            .param("vcnModel", voiceName)
            .param("language", language)
            .param("reg", 2)
            .param("rdn", 0)
            .param("speed", speed)
            .param("pitch", pitch)
            .param("volume", volume)
            .param("textEncoding", "UTF-8");
        // Up to three start attempts are made. The call reports onError and returns true when all
        // three fail; after a successful retry the text is written as after a first success.
        if ((cloudHandle = AiHelper.getInst().start(serviceId, requestBuilder.build(), null)).getCode() != 0) {
            if ((cloudHandle = AiHelper.getInst().start(serviceId, requestBuilder.build(), null)).getCode() != 0
                && (cloudHandle = AiHelper.getInst().start(serviceId, requestBuilder.build(), null)).getCode() != 0) {
                if (progressListener != null) {
                    progressListener.onError(utteranceId);
                }

                return true;
            }
        }

        // The id is assigned only after a session starts. When all three start attempts fail,
        // onError receives the previous id.
        utteranceId = String.valueOf(requestCounter++);
        // The cache is used only on the media path and is keyed by the text alone: speed, pitch
        // and volume are not part of the key. The stretcher speed set above still applies to the
        // replay.
        if (!accessibilityStream) {
            SoftReference<List<byte[]>> reference = bufferCache.get(text);
            if (reference != null) {
                cached = reference.get();
            }

            // A reclaimed soft reference or an empty list counts as a miss, and the text is
            // synthesized as usual.
            if (cached != null && !cached.isEmpty()) {
                speaking = true;
                // bufferStarted was reset above, so this block always runs here, and with
                // accessibilityStream false it starts the media track.
                if (!bufferStarted) {
                    bufferStarted = true;
                    if (accessibilityStream) {
                        if (accessibilityTrack != null) {
                            accessibilityTrack.play();
                        }
                    } else if (mediaTrack != null) {
                        mediaTrack.play();
                    }

                    playedBytes = 0;
                    startTime = System.currentTimeMillis();
                }

                if (progressListener != null) {
                    progressListener.onStart(utteranceId);
                }

                // The whole cached list is queued in one step. finished is set at once because no
                // further chunks will come for this text.
                audioQueue.addAll(cached);
                finished = true;
                return true;
            }
        }

        // A new listener is registered for each synthesis. It is tagged with the text and given
        // its own empty result list.
        ArrayList<byte[]> results = new ArrayList<>();
        MessengerIpcClient resultListener = new MessengerIpcClient();
        resultListener.listener = this;
        resultListener.sessionTag = text;
        resultListener.buffer = results;
        resultListener.resultCount = 0;
        JLibrary.getInst().registerListener(resultListener);
        textRequestBuilder.clear();
        textRequestBuilder.text("text", currentText);
        textRequestBuilder.audio("encoding", "raw");
        // The requested raw format matches both tracks (16000 Hz, one channel, 16 bits), so chunks
        // can be written without conversion.
        textRequestBuilder.audio("sample_rate", "" + sampleRate);
        textRequestBuilder.audio("channels", "" + channelCount);
        textRequestBuilder.audio("bit_depth", "16");
        // A nonzero write code returns false without any listener callback, and the session just
        // started stays in cloudHandle.
        if (AiHelper.getInst().write(textRequestBuilder.build(), cloudHandle) != 0) {
            return false;
        }

        // speaking is set before any audio arrives. The START event later sets it again.
        speaking = true;
        return true;
    }

    @Override
    public final boolean isSpeaking() {
        return speaking;
    }

    @Override
    public final void setListener(UtteranceProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public final void destroy() {
        // The session is ended and this engine's cache leaves the shared list. Both tracks are
        // released and nulled. Later play calls all check for null, and a later result chunk
        // restarts the writer because destroyed is set.
        speaking = false;
        endSession();

        synchronized (cacheList) {
            cacheList.removeIf(cache -> cache == bufferCache);
        }

        if (accessibilityTrack != null) {
            accessibilityTrack.stop();
            accessibilityTrack.release();
            accessibilityTrack = null;
        }

        if (mediaTrack != null) {
            mediaTrack.stop();
            mediaTrack.release();
            mediaTrack = null;
        }

        destroyed = true;
    }

    public IflytekTtsEngine(Context context, String voice) {
        // The cache joins the shared list before anything can fail, so it stays listed even when
        // initialisation returns early.
        cacheList.add(bufferCache);
        this.context = context;
        accessibilityStream = AppSettings.getTtsA11y();
        // Each voice name is preceded by its two-digit language code.
        String voices =
            "01xiaoyan01xiaofeng01chongchong01xiaofang01xiaoyuan02catherine02john03mariane05xiaolin05zhongcun06keshu08abha09christiance12xiaomei15anna16kim23felisa48rania48mohamed";
        // The "dallator" prefix is removed before lookup. The two characters before the match give
        // the language: "john" follows "02", so the language is 2. A name not in the list gives 1.
        int index = voices.indexOf(voiceName = voice.replaceAll("dallator", ""));
        if (index > 0) {
            language = Integer.parseInt(voices.substring(index - 2, index));
        } else {
            language = 1;
        }

        finished = false;
        String workDir = AppHelper.getDallatorDir(context);

        // If initService throws, the constructor returns with both tracks null and no writer
        // thread. Every later play call checks for null first.
        try {
            initService(workDir);
        } catch (Exception exception) {
            return;
        }
        AudioTrack.getMinBufferSize(
            16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

        try {
            // The track fields are still null inside the constructor, so both tracks are always
            // built here.
            if (accessibilityTrack == null) {
                // The same format as the media track.
                accessibilityTrack =
                        (new AudioTrack.Builder())
                                .setAudioAttributes(
                                        (new AudioAttributes.Builder())
                                                .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                                .build())
                                .setBufferSizeInBytes(32)
                                .setTransferMode(AudioTrack.MODE_STREAM)
                                .setAudioFormat(
                                        (new AudioFormat.Builder())
                                                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                                .setSampleRate(16000)
                                                .build())
                                .build();
            }

            // Starting the track here leaves it ready. synthesize and onResult call play again for
            // the first chunk of each text.
            accessibilityTrack.play();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            if (mediaTrack == null) {
                mediaTrack =
                        (new AudioTrack.Builder())
                                .setAudioAttributes(
                                        (new AudioAttributes.Builder())
                                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                                .build())
                                .setBufferSizeInBytes(32)
                                .setTransferMode(AudioTrack.MODE_STREAM)
                                .setAudioFormat(
                                        (new AudioFormat.Builder())
                                                .setChannelMask(channelMask)
                                                .setEncoding(encoding)
                                                .setSampleRate(sampleRate)
                                                .build())
                                .build();
            }

            mediaTrack.play();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // The writer starts last, after both tracks have been assigned.
        startWorker();
    }

    public final void initService(String workDir) {
        // The credentials and work directory go into the library parameters. A failure inside
        // initEntry is printed and not rethrown.
        BaseLibrary.Params params =
            BaseLibrary.Params.builder()
                .appId("YOUR_APP_ID")
                .apiKey("YOUR_API_KEY")
                .apiSecret("YOUR_API_SECRET")
                .workDir(workDir)
                .authInterval(555)
                .build();
        // Two listeners are registered: the event handler and this engine, which receives
        // onResult, onEvent and onError.
        JLibrary.getInst().registerListener(this.eventHandler);
        JLibrary.getInst().registerListener(this);

        try {
            JLibrary.getInst().initEntry(context.getApplicationContext(), params);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The stretcher starts at speed 1.0, meaning no stretching, until synthesize sets the
     * requested ratio.
     */
    public final void initSpeedProcessor() {
        speedProcessor = new TimeStretcher(sampleRate, channelCount);
        AudioTrack.getMinBufferSize(sampleRate, channelMask, encoding);
        speedProcessor.setSpeed(1.0F);
    }

    /**
     * destroyed is cleared before the thread starts so that onResult does not start a second
     * writer.
     */
    public final void startWorker() {
        destroyed = false;
        worker = new AudioWriter(this);
        (new Thread(worker)).start();
    }

    @Override
    public final void onError(String ability, int handleId, int error, String message, Object userContext) {}

    @Override
    public final void onEvent(String ability, int handleId, int event, List<AiResponse> responses, Object userContext) {
        // If the session ends before any chunk has started playback, the end is reported as
        // onError with code 11 and speaking is cleared. After audio has started, this returns and
        // leaves speaking unchanged.
        if (event == AeeEvent.AEE_EVENT_END.getValue()) {
            finished = true;
            if (bufferStarted) {
                return;
            }

            if (progressListener != null) {
                progressListener.onError(utteranceId, 11);
            }

            speaking = false;
        } else if (event == AeeEvent.AEE_EVENT_START.getValue()) {
            if (progressListener != null) {
                progressListener.onStart(utteranceId);
            }

            speaking = true;
        } else if (event == AeeEvent.AEE_EVENT_PROGRESS.getValue()) {
            for (int i = 0; i < responses.size(); i++) {
                AiResponse response = responses.get(i);
                if (response.getKey().equals("progress_pos")) {
                    readLittleEndianInt(response.getValue());
                } else if (response.getKey().equals("progress_len")) {
                    readLittleEndianInt(response.getValue());
                }
            }
        }
    }

    @Override
    public final void onResult(String ability, int handleId, List<AiResponse> responses, Object userContext) {
        // A null or empty response list is ignored, and entries with a null value are skipped.
        if (responses != null && responses.size() > 0) {
            for (int i = 0; i < responses.size(); i++) {
                AiResponse response = responses.get(i);
                byte[] data = response.getValue();
                if (data != null) {
                    // The first non-null chunk of a text starts whichever track
                    // accessibilityStream selects at that moment and stamps the start time. Only
                    // synthesize resets bufferStarted.
                    if (!bufferStarted) {
                        bufferStarted = true;
                        if (accessibilityStream) {
                            if (accessibilityTrack != null) {
                                accessibilityTrack.play();
                            }
                        } else if (mediaTrack != null) {
                            mediaTrack.play();
                        }

                        playedBytes = 0;
                        startTime = System.currentTimeMillis();
                    }

                    // A chunk that arrives after destroy starts a new writer thread, so the queue
                    // is drained again.
                    if (destroyed) {
                        startWorker();
                    }

                    if (speedProcessor == null) {
                        initSpeedProcessor();
                    }

                    // addLast keeps the chunks in arrival order for the writer.
                    audioQueue.addLast(data);
                }
            }
        }
    }

    @Override
    public final void stop() {
        // startTime -1 and an empty queue mark that nothing is playing. The session is ended so
        // that no more audio of the stopped text arrives. Both tracks are stopped, as accessibilityStream
        // may have changed since playback started.
        startTime = -1;
        endSession();

        audioQueue.clear();
        if (accessibilityTrack != null) {
            accessibilityTrack.stop();
        }

        if (mediaTrack != null) {
            mediaTrack.stop();
        }

        speaking = false;
    }

    /** Ends the shared session; the handle is cleared only when end returns 0. */
    private static void endSession() {
        // When end returns nonzero the handle is kept, so the next endSession call tries again.
        if (cloudHandle != null
            && AiHelper.getInst().end(cloudHandle) == 0) {
            cloudHandle = null;
        }
    }
}
