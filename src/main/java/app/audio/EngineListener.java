/*
 * Relays the progress of one per-type engine to TtsManager. On done or error it speaks the next
 * text queued for its type, and only when that queue is empty does it notify the type's
 * SpeechCallback or, without one, the service. Types 2 and 4 never notify anyone.
 */
package app.audio;

import android.speech.tts.UtteranceProgressListener;

public final class EngineListener extends UtteranceProgressListener {
   public final TtsManager owner;
   public final int index;

   public EngineListener(TtsManager owner, int index) {
      this.owner = owner;
      this.index = index;
   }

   @Override
   public final void onStart(String utteranceId) {
      SpeechCallback callback;
      // When a callback is registered, start is reported to no one; the service hears about start
      // only for types without one.
      if (this.index != 2 && this.index != 4) {
         callback = this.owner.typeCallbacks[this.index];
         if (callback == null) {
            this.owner.service.onSpeechStart();
         }

      }
   }

   @Override
   public final void onDone(String utteranceId) {
      if (this.owner.queues[this.index].isEmpty()) {
         if (this.index != 2 && this.index != 4) {
            SpeechCallback callback = this.owner.typeCallbacks[this.index];
            // If a SpeechCallback is registered for this type, it gets the completion instead of the
            // service.
            if (callback != null) {
               callback.onSpeechDone();
            } else {
               this.owner.service.onSpeechDone();
            }
         }

      } else {
         // The queue is FIFO: the oldest text is removed and handed to speakForType for the same
         // type.
         this.owner.speakForType(this.index, (String)this.owner.queues[this.index].remove(0));
      }
   }

   @Override
   public final void onError(String utteranceId) {
      if (this.owner.queues[this.index].isEmpty()) {
         if (this.index != 2 && this.index != 4) {
            SpeechCallback callback = this.owner.typeCallbacks[this.index];
            if (callback != null) {
               callback.onSpeechError();
            } else {
               this.owner.service.onSpeechError();
            }
         }

      } else {
         // An error also moves on to the next queued text instead of stopping the sequence.
         this.owner.speakForType(this.index, (String)this.owner.queues[this.index].remove(0));
      }
   }
}
