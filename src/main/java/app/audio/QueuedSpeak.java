/*
 * Posted by TtsManager when an utterance ends while split parts are still pending. It speaks the
 * next part only if currentUtterance still equals the finished id, so an utterance started in the
 * meantime suppresses it. Both modes act the same.
 */
package app.audio;

public final class QueuedSpeak implements Runnable {
   public final String expected;
   public final TtsManager owner;
   public final int mode;

   public QueuedSpeak(TtsManager owner, String utteranceId, int mode) {
      this.mode = mode;
      this.owner = owner;
      this.expected = utteranceId;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         if (this.expected.equals(this.owner.currentUtterance) && !this.owner.pending.isEmpty()) {
            this.owner.speakNow(this.owner.pending.remove(0));
         }
         break;
      default:
         if (this.expected.equals(this.owner.currentUtterance) && !this.owner.pending.isEmpty()) {
            this.owner.speakNow(this.owner.pending.remove(0));
         }
         break;
      }

   }
}
