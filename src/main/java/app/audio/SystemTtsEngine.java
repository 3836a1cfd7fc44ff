/*
 * Speaks text through an Android TextToSpeech engine, either directly or by streaming its PCM into
 * an AudioPlayer with time stretching. synthesize has three paths: it replays cached PCM into
 * audioQueue for the SynthesisTask thread, calls speak when the mode is 1, or otherwise
 * synthesizes to a cache-directory file while onAudioAvailable writes each chunk to the player's
 * track. The class is its own progress listener. onBeginSynthesis records the format and resets
 * timing, onAudioAvailable writes, counts and collects chunks, and onDone caches the collected
 * chunks and delays completion until the written audio has had time to play. utteranceCounter ties
 * callbacks to the latest request, and stop advances it so callbacks for older ids are ignored.
 */
package app.audio;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import app.playback.DefaultEngineObserver;

import app.camera.AppSettings;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import app.dallator.AppHelper;
import app.anim.DelayedDoneTask;
import app.playback.SynthesisTask;

public final class SystemTtsEngine extends UtteranceProgressListener implements TtsEngine {
   /**
    * Static registry of each live engine's byte cache. The constructor adds this instance's map
    * and destroy removes it by identity.
    */
   public static final ArrayList<HashMap<String, SoftReference<List<byte[]>>>> cacheRegistry =
      new ArrayList<>();
   public boolean speaking;
   public TextToSpeech tts;
   public final AtomicLong startTimeMs = new AtomicLong();
   /**
    * Bytes counted since onBeginSynthesis: bytes written to the track when streaming, otherwise
    * raw chunk lengths. onDone divides this by bytesPerMillisecond.
    */
   public final AtomicInteger bytesWritten = new AtomicInteger();
   public final AudioPlayer audioPlayer;
   /**
    * Set by destroy. The next synthesize that finds tts present starts a fresh SynthesisTask
    * thread.
    */
   public boolean needsReinit = false;
   public String currentText = null;
   public int speechRate;
   public int pitch;
   public int volume;
   /**
    * A mode of 1 speaks directly. Any other value is used as the time-stretch factor for file
    * synthesis.
    */
   public int synthesisMode;
   public boolean usingCache;
   public SynthesisTask synthesisTask;
   /**
    * Collects the current utterance's chunks for the cache. It is null when accessibilityStream is
    * set and during a cache replay.
    */
   public ArrayList<byte[]> pendingBuffers;
   public int synthSampleRate;
   public int synthChannels;
   public int synthEncoding;
   public int bytesPerMillisecond;
   public final Handler mainHandler = new Handler();
   public String engineName;
   public String enginePackage = null;
   /**
    * True when audio goes through AudioPlayer (file synthesis or replay), false for direct speak.
    */
   public boolean streaming;
   /**
    * Utterance ids are this counter as strings. A callback acts only when its parsed id equals the
    * current value.
    */
   public int utteranceCounter = 0;
   public UtteranceProgressListener progressListener;
   public final Context deviceContext;
   public final ContentResolver contentResolver;
   public final DefaultEngineObserver settingsObserver = new DefaultEngineObserver(2, this);
   public final Context context;
   /**
    * Counted by TtsInitListener and reset only here, so init retries are limited for the engine's
    * whole lifetime.
    */
   public int initAttempts;
   public int replayId;
   public final HashMap<String, SoftReference<List<byte[]>>> bufferCache = new HashMap<>();
   /** Filled by synthesize on the main thread, drained by the SynthesisTask thread. */
   public final ConcurrentLinkedDeque<byte[]> audioQueue = new ConcurrentLinkedDeque<>();

   public SystemTtsEngine(Context context, String engine) {
      cacheRegistry.add(bufferCache);
      this.context = context;
      deviceContext = context.createDeviceProtectedStorageContext();
      contentResolver = context.getContentResolver();
      Uri settingUri =
          Settings.Secure.getUriFor(Settings.Secure.TTS_DEFAULT_SYNTH);
      String defaultEngine =
          Settings.Secure.getString(contentResolver, Settings.Secure.TTS_DEFAULT_SYNTH);
      // "system" follows the device default engine and watches that setting for changes. A name
      // starting with "real" is kept in enginePackage, passed as the "vname" parameter, and binds
      // to this app's own package; any other name is used as the engine package as given.
      if (engine.equals("system")) {
         contentResolver.registerContentObserver(settingUri, false, settingsObserver);
         engine = defaultEngine;
      } else if (engine.startsWith("real")) {
         enginePackage = engine;
         engine = context.getPackageName();
      }

      // The player starts at 16000 Hz mono with an unstretched speed of 1.0 and no track; restart
      // creates the track.
      AudioPlayer player = new AudioPlayer();
      player.sampleRate = 16000;
      player.track = null;
      player.stretcher = new TimeStretcher(16000, 1);
      player.speed = 1.0F;
      audioPlayer = player;
      initAttempts = 0;
      // initTts also applies the accessibility setting, which restarts the player.
      initTts(engine);
      needsReinit = false;
      synthesisTask = new SynthesisTask(this);
      (new Thread(synthesisTask)).start();
   }

   @Override
   public final void setAccessibilityStream(boolean enabled) {
      // The existing track is released and restarted so the new track uses the new usage. The
      // engine's audio attributes are updated too, for the direct speak path.
      AudioPlayer player = audioPlayer;
      player.accessibilityStream = enabled;
      if (player.track != null) {
         player.release();
      }

      player.restart();
      TextToSpeech engine = tts;
      if (engine != null) {
         engine.setAudioAttributes(
            (new AudioAttributes.Builder())
               .setUsage(enabled ? AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY : AudioAttributes.USAGE_MEDIA)
               .build());
      }
   }

   @Override
   public final boolean synthesize(int rate, int pitch, int volume, int mode, String text) {
      boolean success = false;
      // After destroy, tts is null and the call returns false without changing any state.
      if (tts == null) {
         return false;
      }
      Log.w("TextToSpeakSystem", "speak: " + text);
      if (needsReinit) {
         needsReinit = false;
         synthesisTask = new SynthesisTask(this);
         (new Thread(synthesisTask)).start();
      }

      currentText = text;
      speechRate = rate;
      this.pitch = pitch;
      this.volume = volume;
      synthesisMode = mode;
      speaking = true;
      // Pre-incremented, so the first utterance id is "1".
      String uid = String.valueOf(++utteranceCounter);
      AudioPlayer player = audioPlayer;
      // The byte cache is read only when accessibilityStream is false. Entries are keyed by rate, pitch,
      // volume and text, so changed settings synthesize again. An entry needs more than one buffer;
      // a cleared or shorter entry is removed and the text is synthesized again.
      if (!player.accessibilityStream) {
         // On the media path, the queue is cleared and playback stopped even when there is no
         // cache hit.
         ConcurrentLinkedDeque<byte[]> queue = audioQueue;
         queue.clear();
         player.stopPlaying();
         HashMap<String, SoftReference<List<byte[]>>> cache = bufferCache;
         String key = rate + " " + pitch + " " + volume + " " + text;
         SoftReference<List<byte[]>> reference = cache.get(key);
         if (reference != null) {
            List<byte[]> cached = reference.get();
            if (cached != null && cached.size() > 1) {
               // The current counter serves as the id, so the replay reaches the listener like a
               // normal utterance. The mode is its time-stretch factor, as for a new synthesis.
               tts.stop();
               replayId = utteranceCounter;
               streaming = true;
               player.stretcher.setSpeed(mode);
               player.speed = mode;
               onStart(uid);
               // The last recorded format is reused. Because streaming is true this prepares the
               // player, and because accessibilityStream is false it creates pendingBuffers, which
               // the next line nulls so the replay is not cached again.
               onBeginSynthesis(uid, synthSampleRate, synthChannels, synthEncoding);
               Log.w("TextToSpeakSystem", "speak:mId1 " + replayId);
               pendingBuffers = null;
               Log.w("TextToSpeakSystem", "speak:mIsBufferCache true " + text);
               queue.addAll(cached);
               Log.w("TextToSpeakSystem", "speak:size ;" + text + cached.size() + ";" + cached.get(0).length);
               usingCache = true;
               return true;
            }
            cache.remove(key);
            Log.w("TextToSpeakSystem", "speak:mIsBufferCache null " + text);
         }
      }

      Log.w("TextToSpeakSystem", "speak:mIsBufferCache false " + text);
      // Pitch 50 maps to 1.0 and 100 maps to 2.0.
      tts.setPitch((float)pitch / 50.0F);
      // Example: rate 100 gives a ratio of 2 and a speech rate of 8.0, rate 50 gives 1.0, and rate
      // 25 gives 0.5 unchanged.
      double ratio = (double)rate * 1.0D / 50.0D;
      // Rates above normal grow cubically.
      tts.setSpeechRate((float)(rate >= 50 ? Math.pow(ratio, 3.0D) : ratio));
      Bundle params = new Bundle();
      // Volume 0–100 maps to 0.0–1.0, so 80 becomes 0.8.
      params.putFloat("volume", (float)volume * 1.0F / 100.0F);
      params.putString("vname", enginePackage);
      // File synthesis is used so the PCM reaches onAudioAvailable and is played through the
      // stretcher. An int mode of 2 becomes speed 2.0.
      if (mode != 1) {
         streaming = true;
         float speed = (float)mode;
         player.stretcher.setSpeed(speed);
         player.speed = speed;
         tts.stop();
         // The file name is one above the utterance id, and destroy deletes the whole cache
         // directory.
         if (tts.synthesizeToFile(text, params, getSynthesisFile(), uid) == TextToSpeech.SUCCESS) {
            return true;
         }
         // The retry uses a new id so that callbacks for the first attempt fail the id check. If
         // it also fails, the engine is rebuilt, and a successful init resynthesizes currentText.
         String retryId = String.valueOf(++utteranceCounter);
         if (tts.synthesizeToFile(text, params, getSynthesisFile(), retryId) == TextToSpeech.SUCCESS) {
            success = true;
         }

         if (!success) {
            initTts(engineName);
         }

         return success;
      }

      // Direct speak bypasses the player. QUEUE_FLUSH drops anything the engine still had queued.
      streaming = false;
      if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, uid) == TextToSpeech.SUCCESS) {
         success = true;
      }

      if (!success) {
         initTts(engineName);
      }

      return success;
   }

   @Override
   public final boolean isSpeaking() {
      Log.w("TextToSpeakSystem", "isSpeaking: " + tts + ";" + speaking);
      return tts == null ? false : speaking;
   }

   @Override
   public final void setListener(UtteranceProgressListener listener) {
      progressListener = listener;
   }

   @Override
   public final void destroy() {
      // stop advances the counter, so callbacks from the engine being shut down are ignored.
      stop();
      if (tts != null) {
         try {
            contentResolver.unregisterContentObserver(settingsObserver);
         } catch (Exception exception) {
            exception.printStackTrace();
         }

         tts.shutdown();
         tts = null;
         needsReinit = true;
      }

      Context context;
      if (deviceContext != null) {
         context = deviceContext;
      } else {
         context = this.context;
      }

      // Deletes the cache directory where synthesized files are written. This engine's byte cache
      // leaves the shared registry.
      AppHelper.deleteRecursively(context.getCacheDir());
      audioPlayer.release();
      cacheRegistry.removeIf(cache -> cache == bufferCache);
   }

   @Override
   public final void onAudioAvailable(String utteranceId, byte[] data) {
      super.onAudioAvailable(utteranceId, data);
      // Chunks are collected before the id check.
      if (pendingBuffers != null) {
         pendingBuffers.add(data);
      }

      // Only chunks for the latest id are played or counted.
      if (Integer.parseInt(utteranceId) == utteranceCounter) {
         if (streaming) {
            int length = data.length;
            AudioPlayer player = audioPlayer;
            int written;
            try {
               // A missing or stopped track counts as 0 bytes written.
               if (player.track != null && player.track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                  try {
                     if (player.speed == 1.0F) {
                        written = player.track.write(data, 0, length);
                     } else {
                        // The output buffer is four times the input length. drainOutput returns
                        // how many bytes it filled, and only those are written.
                        player.stretcher.writeInput(length, data);
                        byte[] stretched = new byte[length * 4];
                        int outputLen = player.stretcher.drainOutput(stretched.length, stretched);
                        written = player.track.write(stretched, 0, outputLen);
                     }
                  } catch (Exception exception1) {
                     exception1.printStackTrace();
                     written = 0;
                  }
               } else {
                  written = 0;
               }
            } catch (Exception exception2) {
               exception2.printStackTrace();
               written = -1;
            }

            bytesWritten.addAndGet(written);
            return;
         }

         // Without streaming the engine plays the audio itself, so the raw length is counted for
         // the timing in onDone.
         bytesWritten.addAndGet(data.length);
      }
   }

   @Override
   public final void onBeginSynthesis(String utteranceId, int sampleRate, int channels, int encoding) {
      super.onBeginSynthesis(utteranceId, sampleRate, channels, encoding);
      synthSampleRate = sampleRate;
      synthChannels = channels;
      synthEncoding = encoding;
      // Assumes 16-bit mono: 16000 Hz gives 32 bytes per millisecond. A reported rate of 0 counts
      // as 16000.
      bytesPerMillisecond = (sampleRate == 0 ? 16000 : sampleRate) * 2 / 1000;
      AudioPlayer player = audioPlayer;
      if (streaming) {
         // A track at a different sample rate is released so restart builds one at the new rate.
         // The playing flag keeps an active track from being restarted.
         if (player.track != null && player.sampleRate != sampleRate) {
            player.release();
         }

         player.sampleRate = sampleRate == 0 ? 16000 : sampleRate;
         if (!player.playing) {
            player.playing = true;
            player.restart();
         }
      }

      // Timing and the byte count restart for each utterance.
      startTimeMs.set(System.currentTimeMillis());
      bytesWritten.set(0);
      if (!player.accessibilityStream) {
         pendingBuffers = new ArrayList<>();
      } else {
         pendingBuffers = null;
      }
   }

   @Override
   public final void onDone(String utteranceId) {
      // Completion of a superseded id is ignored.
      if (Integer.parseInt(utteranceId) != utteranceCounter) {
         return;
      }
      // Only a non-empty collection is cached, keyed by the rate, pitch, volume and text it was
      // made with. The soft reference lets it be reclaimed under memory pressure.
      if (pendingBuffers != null && !pendingBuffers.isEmpty()) {
         bufferCache.put(speechRate + " " + pitch + " " + volume + " " + currentText, new SoftReference<>(pendingBuffers));
      }

      if (streaming) {
         // Example: 32000 bytes at 32 per ms is 1000 ms of audio. If only 400 ms have elapsed, a
         // DelayedDoneTask for this id is posted after 630 ms.
         int expectedMs = bytesWritten.get() / this.bytesPerMillisecond;
         long elapsed = System.currentTimeMillis() - startTimeMs.get();
         long expected = expectedMs;
         if (elapsed < expected) {
            // Report completion only after the written audio has had time to play.
            DelayedDoneTask task = new DelayedDoneTask(this, utteranceId);
            mainHandler.postDelayed(task, expected - elapsed + 30L);
            return;
         }

         // The player is stopped only once the written audio should have finished.
         audioPlayer.stopPlaying();
      }

      speaking = false;
      if (progressListener != null) {
         progressListener.onDone(utteranceId);
      }
   }

   @Override
   public final void onError(String utteranceId) {
      Log.w("TextToSpeakSystem", "isSpeaking:error " + speaking);
      if (progressListener != null) {
         progressListener.onError(utteranceId);
      }

      speaking = false;
   }

   @Override
   public final void onStart(String utteranceId) {
      if (progressListener != null) {
         progressListener.onStart(utteranceId);
      }

      speaking = true;
   }

   @Override
   public final void stop() {
      speaking = false;
      Log.w("TextToSpeakSystem", "isSpeaking:stop " + speaking);
      if (tts == null) {
         return;
      }
      // Advancing the counter makes pending callbacks for the stopped utterance fail their id
      // checks.
      ++utteranceCounter;
      tts.stop();
      audioQueue.clear();
   }

   public final File getSynthesisFile() {
      if (deviceContext != null) {
         // The name is the next counter value, one above the id about to be used.
         return new File(deviceContext.getCacheDir(), String.valueOf(utteranceCounter + 1));
      }
      return new File(context.getCacheDir(), String.valueOf(utteranceCounter + 1));
   }

   public final void initTts(String engine) {
      // The name is kept so a failed synthesis or a failed init can rebuild the same engine.
      engineName = engine;
      if (tts != null) {
         try {
            tts.shutdown();
            tts = null;
         } catch (Exception exception) {
         }
      }

      // TtsInitListener either retries init or resynthesizes currentText. Re-applying the
      // accessibility setting rebuilds the player track.
      tts = new TextToSpeech(context, new TtsInitListener(this, engine), engine);
      tts.setOnUtteranceProgressListener(this);
      setAccessibilityStream(AppSettings.getTtsA11y());
   }
}
