/*
 * Contract shared by the default and per-type speech engines that TtsManager drives and listens
 * to.
 */
package app.audio;

import android.speech.tts.UtteranceProgressListener;

public interface TtsEngine {
   boolean synthesize(int speed, int pitch, int volume, int scale, String text);

   void stop();

   boolean isSpeaking();

   void setAccessibilityStream(boolean enabled);

   void setListener(UtteranceProgressListener listener);

   void destroy();
}
