/*
 * Polls the engine's audio queue once per pass and sleeps 1 ms whenever it finds nothing. It
 * shares needsReinit, usingCache, replayId, audioPlayer and bytesWritten with the engine across
 * threads, so these are read anew on every pass.
 */
package app.playback;

import android.media.AudioTrack;

import app.audio.AudioPlayer;
import app.audio.SystemTtsEngine;

/**
 * Playback loop of SystemTtsEngine for cached PCM: drains the engine's audioQueue into the
 * player's track (time-stretched when the speed is not 1) and counts the bytes written. When a
 * cached replay has been drained it reports the utterance done on the main thread. Ends when the
 * engine is destroyed; synthesize starts a new one.
 */
public final class SynthesisTask implements Runnable {
   public final SystemTtsEngine engine;

   public SynthesisTask(SystemTtsEngine engine) {
      this.engine = engine;
   }

   @Override
   public final void run() {
      // needsReinit is checked only between chunks, so a destroy takes effect after the current
      // write returns.
      while (!engine.needsReinit) {
         byte[] data;
         try {
            // An empty queue yields null, and an exception from the poll is treated the same way.
            data = engine.audioQueue.pollFirst();
         } catch (Exception e) {
            data = null;
         }
         if (data != null) {
            AudioPlayer player = engine.audioPlayer;
            int written = 0;
            try {
               // A missing or stopped track drops the chunk: nothing is written, and 0 bytes are
               // counted.
               if (player.track != null && player.track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                  if (player.speed == 1.0F) {
                     written = player.track.write(data, 0, data.length);
                  } else {
                     player.stretcher.writeInput(data.length, data);
                     // Room for four times the input, as in onAudioAvailable.
                     byte[] stretched = new byte[data.length * 4];
                     // Only outputLen bytes go to the track, whatever the buffer's size. For
                     // example, a 4096-byte chunk gets a 16384-byte buffer.
                     int outputLen = player.stretcher.drainOutput(stretched.length, stretched);
                     written = player.track.write(stretched, 0, outputLen);
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
            // AudioTrack.write returns a negative error code on failure; clamping to 0 keeps the
            // count from going down.
            engine.bytesWritten.addAndGet(Math.max(written, 0));
            // Skipping the done check while chunks remain means a replay is reported done only
            // once the queue is empty.
            continue;
         }
         if (engine.usingCache) {
            // Clearing usingCache before posting makes the done report fire once per cached
            // replay.
            engine.usingCache = false;
            // The id is captured now, so a replay started before the post runs cannot change the
            // id reported.
            final String id = String.valueOf(engine.replayId);
            engine.mainHandler.post(() -> engine.onDone(id));
         }
         try {
            Thread.sleep(1L);
         } catch (InterruptedException e) {
            // An interrupt ends the task at once.
            return;
         }
      }
   }
}
