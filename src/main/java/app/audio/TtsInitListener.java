package app.audio;

import android.speech.tts.TextToSpeech;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
   public final String engineName;
   public final SystemTtsEngine owner;

   public TtsInitListener(SystemTtsEngine owner, String engineName) {
      this.engineName = engineName;
      this.owner = owner;
   }

   @Override
   public final void onInit(int status) {
      // Any status but SUCCESS is a failure. The counter is checked after incrementing and is not
      // reset here, so 20 attempts are made in all.
      if (status != TextToSpeech.SUCCESS) {
         // Retry the engine initialisation a limited number of times.
         if (++owner.initAttempts < 20) {
            owner.initTts(engineName);
         }

      } else {
         String text = owner.currentText;
         // On success the last requested text is spoken with its stored settings. Nothing runs if
         // no text was requested yet.
         if (text != null) {
            owner.synthesize(owner.speechRate, owner.pitch, owner.volume, owner.synthesisMode, text);
         }

      }
   }
}
