/*
 * Observes a settings value on the main looper. For kind 2 only, it re-initializes a
 * SystemTtsEngine with the current default synthesizer whenever that value changes.
 */
package app.playback;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import app.audio.SystemTtsEngine;

/**
 * Settings observer by kind. Kind 2: the "system" voice follows the
 * default TTS engine, so a change of that setting re-creates the engine's TextToSpeech with the
 * new default.
 */
public final class DefaultEngineObserver extends ContentObserver {
   public final int kind;
   public final Object target;

   public DefaultEngineObserver(int kind, Object target) {
      // The main-looper handler makes onChange run on the main thread.
      super(new Handler(Looper.getMainLooper()));
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onChange(boolean selfChange) {
      if (kind == 2) {
         SystemTtsEngine engine = (SystemTtsEngine) target;
         // The default synthesizer is read afresh on each change; Settings.Secure.getString yields
         // null when no value is set.
         engine.initTts(Settings.Secure.getString(engine.contentResolver, Settings.Secure.TTS_DEFAULT_SYNTH));
      }
   }
}
