/*
 * Runs until the owner's destroyed flag is set, and it can set that flag itself after a long idle
 * stretch. When the queue is empty and the owner's finished flag is set, it posts a delayed
 * TaskRunnable on the main handler, with the delay based on playedBytes and startTime. A pending
 * track reset is applied only once the queue has drained.
 */
package app.audio;

import android.media.AudioTrack;
import android.util.Log;

import app.tasks.TaskRunnable;

/**
 * Writer loop for IflytekTtsEngine. It drains audioQueue into the accessibility or media track, passing
 * audio through the speed processor when speed is positive.
 */
public final class AudioWriter implements Runnable {
   /**
    * Counts consecutive empty polls; it is logged and reset when a chunk ends an idle run.
    */
   public int idleCount;
   public final Object lock;
   /**
    * False until a chunk is written after an empty queue; leading chunks are tested for silence
    * only while it is false.
    */
   public boolean started;
   public final IflytekTtsEngine owner;

   public AudioWriter(IflytekTtsEngine owner) {
      this.owner = owner;
      this.lock = new Object();
   }

   @Override
   public final void run() {
      this.started = false;

      while(!this.owner.destroyed) {
         try {
            byte[] payload = this.owner.audioQueue.pollFirst();
            if (payload != null) {
               if (this.idleCount != 0) {
                  Log.w("XzTextToSpeechDallator", "run: " + this.idleCount);
               }

               this.idleCount = 0;

               try {
                  if (this.owner.speedProcessor.speed > 0.0F) {
                     this.owner.speedProcessor.writeInput(payload.length, payload);
                     // The output buffer is twice the input length, so one drain takes at most
                     // that many bytes. For example, a 640-byte chunk allows up to 1280 bytes out,
                     // and any surplus stays in the processor for later chunks.
                     byte[] out = new byte[payload.length * 2];
                     int written = this.owner.speedProcessor.drainOutput(out.length, out);
                     // The bytes of a chunk skipped below still count toward playedBytes.
                     this.owner.playedBytes += written;
                     // Skip leading chunks whose sampled bytes add up to zero (a chunk too short to
                     // sample is played)
                     if (!this.started && out.length > 101 && out[0] + out[1] + out[10] + out[11] + out[100] + out[101] == 0) {
                        continue;
                     }

                     this.started = true;
                     if (this.owner.accessibilityStream) {
                        this.owner.accessibilityTrack.write(out, 0, written);
                     } else {
                        this.owner.mediaTrack.write(out, 0, written);
                     }
                  } else {
                     this.owner.playedBytes += payload.length;
                     if (this.owner.accessibilityStream) {
                        this.owner.accessibilityTrack.write(payload, 0, payload.length);
                     } else {
                        this.owner.mediaTrack.write(payload, 0, payload.length);
                     }
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            } else {
               // An empty queue re-arms the silence skip for the next burst of audio.
               this.started = false;
               if (this.owner.finished) {
                  // Report completion once the written audio has had time to play
                  this.owner.finished = false;
                  // Example: 64000 played bytes give 2000 ms; if 1500 ms have passed since
                  // startTime, the task runs after 500 ms, and if the audio time has already
                  // elapsed, it runs after the 30 ms floor.
                  int playTimeMs = this.owner.playedBytes / 32;
                  long timeUsedMs = System.currentTimeMillis() - this.owner.startTime;
                  this.owner.startTime = 0L;
                  this.owner.mainHandler.postDelayed(new TaskRunnable(12, this), Math.max(playTimeMs - timeUsedMs, 30L));
               }

               try {
                  // Stop the loop after a long time without audio
                  if (++this.idleCount > 60000) {
                     synchronized(this.lock) {
                        this.owner.destroyed = true;
                     }
                  } else {
                     Thread.sleep(1L);
                  }
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            }

            if (this.owner.trackResetPending) {
               // The reset waits until every queued chunk is written; continue goes back to
               // polling.
               if (this.owner.audioQueue.size() > 0) {
                  continue;
               }

               synchronized(this.owner) {
                  this.owner.trackResetPending = false;
               }

               if (this.owner.accessibilityStream) {
                  AudioTrack accessibility = this.owner.accessibilityTrack;
                  if (accessibility != null) {
                     // stop() followed by play() restarts the same track without rebuilding it.
                     accessibility.stop();
                     this.owner.accessibilityTrack.play();
                  }
               } else {
                  AudioTrack media = this.owner.mediaTrack;
                  if (media != null) {
                     media.stop();
                     this.owner.mediaTrack.play();
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
