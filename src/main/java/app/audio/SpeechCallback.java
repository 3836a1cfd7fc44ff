/*
 * CallbackHandler implements this, and its tag 8 treats both calls alike and reads on.
 */
package app.audio;

/**
 * Takes the end of an utterance in place of the service: onSpeechDone when it finished,
 * onSpeechError when it failed.
 */
public interface SpeechCallback {
   void onSpeechDone();

   void onSpeechError();
}
