/*
 * Plays 16-bit mono PCM through a streaming AudioTrack, using the accessibility usage or the music
 * stream depending on accessibilityStream. sampleRate, speed and accessibilityStream must be set
 * before startPlayback, which builds a TimeStretcher at the current speed and a new track. It
 * returns 0 when the track is initialized and playing, and -1 otherwise. restart reuses an
 * existing initialized track after flushing it and otherwise rebuilds one.
 */
package app.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public final class AudioPlayer {
   public AudioTrack track;
   public int sampleRate;
   public int bufferSize;
   public TimeStretcher stretcher;
   public float speed;
   public boolean playing;
   public boolean accessibilityStream;

   /**
    * playing is cleared before the track is touched, so a second call does nothing even if stop()
    * failed.
    */
   public void stopPlaying() {
      if (this.playing) {
         this.playing = false;
         if (this.track != null) {
            try {
               // stop() on an uninitialized track throws.
               if (this.track.getState() == AudioTrack.STATE_INITIALIZED) {
                  this.track.stop();
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }

   public int startPlayback() {
      this.stretcher = new TimeStretcher(this.sampleRate, 1);
      this.stretcher.setSpeed(this.speed);

      try {
         // The track buffer is a fixed 800 bytes for both construction paths.
         this.bufferSize = 800;
         AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
         if (this.accessibilityStream) {
            AudioFormat format = new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(this.sampleRate).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build();
            this.track = new AudioTrack.Builder().setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).setAudioFormat(format).setBufferSizeInBytes(this.bufferSize).setTransferMode(AudioTrack.MODE_STREAM).build();
         } else {
            this.track = new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize, AudioTrack.MODE_STREAM);
         }
      } catch (Exception e) {
         e.printStackTrace();
         return -1;
      }

      // Returns 0 only when the track initialized and play() succeeded; a failing play() releases
      // the track and nulls it, so restart() will build a new one.
      if (this.track.getState() == AudioTrack.STATE_INITIALIZED) {
         try {
            this.track.setVolume(1.0F);
         } catch (Exception e) {
            e.printStackTrace();
         }

         try {
            this.track.play();
         } catch (Exception e) {
            e.printStackTrace();
            this.track.release();
            this.track = null;
            return -1;
         }

         return 0;
      }

      return -1;
   }

   public int restart() {
      if (this.track == null) {
         return this.startPlayback();
      } else {
         if (this.track.getState() == AudioTrack.STATE_INITIALIZED) {
            try {
               // flush() discards audio already queued in the track, so playback resumes with
               // fresh writes only.
               this.track.flush();
               this.track.play();
               return 0;
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         // Reached when the track is not initialized or flush/play threw; the old track is freed
         // before a new one is built.
         this.release();
         return this.startPlayback();
      }
   }

   public void release() {
      try {
         if (this.track != null) {
            this.track.release();
            this.track = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
