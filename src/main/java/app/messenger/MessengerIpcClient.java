/*
 * A lazily created singleton with two roles, decided by what its listener field holds. Built by
 * getInstance, it holds an IpcConnection, and enqueue sends requests over it, replacing the
 * connection when a send fails. When the listener is a TTS engine, the speech callbacks drive
 * playback. Result chunks start the engine's track on the first chunk, then queue audio and
 * collect media chunks. The end event caches those chunks, marks the engine finished and reports
 * an error if no audio arrived.
 */
package app.messenger;

import android.content.Context;
import android.util.Log;

import app.audio.IflytekTtsEngine;

import com.iflytek.aikit.core.AeeEvent;
import com.iflytek.aikit.core.AiResponse;
import com.iflytek.aikit.core.AiResponseListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 消息 IPC 客户端单例，同时作为 DallaTor 语音合成的回调监听器
 */
public final class MessengerIpcClient implements AiResponseListener {
    private static final String TAG = "MessengerIpcClient";

    public static MessengerIpcClient instance;

    /**
     * These Object fields change meaning with the role. From getInstance, listener is an
     * IpcConnection, buffer is the executor and sessionTag is the application context. The speech
     * callbacks instead cast them to the engine, an ArrayList of chunks and a String tag.
     */
    public Object listener;
    public Object sessionTag;
    public Object buffer;

    public int resultCount;

    /**
     * 初始化，保证仅有一个实例
     */
    public static synchronized MessengerIpcClient getInstance(Context context) {
        // The check and the assignment happen under the class lock, so concurrent first calls
        // build only one client.
        if (instance == null) {
            // A single thread named after the tag backs the executor, and the unconfigurable
            // wrapper keeps callers from reconfiguring the pool.
            ScheduledExecutorService executor = Executors.unconfigurableScheduledExecutorService(
                    Executors.newScheduledThreadPool(1, new threads.NamedThreadFactory(TAG)));
            MessengerIpcClient client = new MessengerIpcClient();
            IpcConnection connection = new IpcConnection(client);
            client.listener = connection;
            client.resultCount = 1;
            client.buffer = executor;
            // The application context is kept rather than the passed-in one, which may be an
            // activity.
            client.sessionTag = context.getApplicationContext();
            instance = client;
        }

        return instance;
    }

    public synchronized tasks.Task enqueue(IpcRequest request) {
        // The log text is built only when debug logging is enabled for the tag.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            String messageId = request.toString();
            StringBuilder message = new StringBuilder("Queueing ").append(messageId);
            Log.d(TAG, message.toString());
        }

        // When the current connection refuses the request, a new connection replaces it and takes
        // the request; the second send's result is not checked.
        boolean sent = ((IpcConnection) listener).trySend(request);
        if (!sent) {
            IpcConnection connection =
                    new IpcConnection(this);
            listener = connection;
            connection.trySend(request);
        }

        // The task comes from the request itself, so callers get it whatever the send outcome was.
        return request.taskSource.task;
    }

    @Override
    public void onEvent(String ability, int handleId, int event, List<AiResponse> responses, Object userContext) {
        // A client made by getInstance holds a connection, not an engine, and has nothing to play.
        if (!(listener instanceof IflytekTtsEngine)) {
            return;
        }
        if (event == AeeEvent.AEE_EVENT_END.getValue()) {
            // The collected chunks are cached under the session tag only for media output,
            // and only if at least one chunk arrived.
            if (!((IflytekTtsEngine) listener).accessibilityStream && !((ArrayList) buffer).isEmpty()) {
                ((IflytekTtsEngine) listener).bufferCache.put((String) sessionTag, new SoftReference<>((ArrayList) buffer));
            }

            ((IflytekTtsEngine) listener).finished = true;

            // When no chunk ever started playback, the progress listener gets error code 11,
            // speaking is cleared and the method stops here.
            if (!((IflytekTtsEngine) listener).bufferStarted) {
                if (((IflytekTtsEngine) listener).progressListener != null) {
                    ((IflytekTtsEngine) listener).progressListener.onError(((IflytekTtsEngine) listener).utteranceId, 11);
                }
                ((IflytekTtsEngine) listener).speaking = false;
                return;
            }
        } else if (event == AeeEvent.AEE_EVENT_START.getValue()) {
            // The start event only notifies the listener and marks the engine as speaking.
            if (((IflytekTtsEngine) listener).progressListener != null) {
                ((IflytekTtsEngine) listener).progressListener.onStart(((IflytekTtsEngine) listener).utteranceId);
            }
            ((IflytekTtsEngine) listener).speaking = true;
            return;
        } else if (event == AeeEvent.AEE_EVENT_PROGRESS.getValue()) {
            for (int i = 0; i < responses.size(); i++) {
                AiResponse response = responses.get(i);
                if (response.getKey().equals("progress_pos")) {
                    IflytekTtsEngine.readLittleEndianInt(response.getValue());
                } else if (response.getKey().equals("progress_len")) {
                    IflytekTtsEngine.readLittleEndianInt(response.getValue());
                }
            }
        }
    }

    @Override
    public void onResult(String ability, int handleId, List<AiResponse> responses, Object userContext) {
        // Null or empty result lists are ignored, and chunks with a null value are skipped without
        // being counted. So is a client made by getInstance, which holds no engine.
        if (listener instanceof IflytekTtsEngine && responses != null && responses.size() > 0) {
            for (int i = 0; i < responses.size(); i++) {
                AiResponse response = responses.get(i);
                byte[] data = response.getValue();
                if (data == null)
                    continue;
                // resultCount starts at 0 from the engine, so the first non-null chunk makes it 1
                // and the third makes it 3.
                resultCount++;

                // The first non-null chunk also starts the track for the current route and resets
                // the byte counter and start time.
                if (!((IflytekTtsEngine) listener).bufferStarted) {
                    ((IflytekTtsEngine) listener).bufferStarted = true;

                    if (((IflytekTtsEngine) listener).accessibilityStream) {
                        if (((IflytekTtsEngine) listener).accessibilityTrack != null) {
                            ((IflytekTtsEngine) listener).accessibilityTrack.play();
                        }
                    } else {
                        if (((IflytekTtsEngine) listener).mediaTrack != null) {
                            ((IflytekTtsEngine) listener).mediaTrack.play();
                        }
                    }

                    ((IflytekTtsEngine) listener).playedBytes = 0;
                    ((IflytekTtsEngine) listener).startTime = System.currentTimeMillis();
                }
                // For a one-character ASCII tag such as "a", chunks are queued only once
                // resultCount exceeds 2; any other tag queues every non-null chunk.
                if (resultCount > 2 || ((String) sessionTag).length() != 1 || ((String) sessionTag).charAt(0) >= 0x80) {
                    // A destroyed worker is restarted and the speed processor is created on demand
                    // before the chunk is queued.
                    if (((IflytekTtsEngine) listener).destroyed) {
                        ((IflytekTtsEngine) listener).startWorker();
                    }

                    if (((IflytekTtsEngine) listener).speedProcessor == null) {
                        ((IflytekTtsEngine) listener).initSpeedProcessor();
                    }

                    ((IflytekTtsEngine) listener).audioQueue.addLast(data);

                    // Only media output is collected, because only that output is cached at
                    // the end event.
                    if (!((IflytekTtsEngine) listener).accessibilityStream) {
                        ((ArrayList) buffer).add(data);
                    }
                }
            }
        }
    }

    @Override
    public void onError(String ability, int handleId, int error, String message, Object userContext) {

    }

}
