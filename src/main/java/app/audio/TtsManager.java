/*
 * Routes text to a default engine chosen from the default voice, or to per-type engines created
 * lazily for types that have a voice of their own. Text over 1000 characters is split into pending
 * parts, which onDone and onError continue through QueuedSpeak. The manager listens to the default
 * engine and to type 5. Other per-type engines report through EngineListener and the per-type
 * queues. Completion goes to callback if one is set, and otherwise to the service.
 */
package app.audio;

import android.speech.tts.UtteranceProgressListener;

import com.mivotro.reader.TalkBackApplication;
import com.mivotro.reader.TalkBackService;

import app.camera.AppSettings;

import app.dallator.AppHelper;
import app.dallator.EmojiSpeaker;
import app.dallator.SymbolDescriber;

import java.util.ArrayList;
import java.util.Arrays;

public final class TtsManager extends UtteranceProgressListener {
   public SpeechCallback callback;
   public final TalkBackService service;
   /**
    * One FIFO text queue per type, drained by that type's EngineListener and cleared by stopType.
    */
   public final ArrayList[] queues = new ArrayList[]{new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList()};
   /**
    * Per-type completion callbacks; when a slot is set, EngineListener calls it instead of the
    * service.
    */
   public final SpeechCallback[] typeCallbacks = new SpeechCallback[10];
   public final ArrayList<String> pending = new ArrayList<>();
   public final TtsEngine[] engines = new TtsEngine[10];
   public final TtsEngine engine;
   /**
    * Set on every start reported to this manager; QueuedSpeak compares it with the id of the
    * utterance that just finished.
    */
   public String currentUtterance;

   public TtsManager(TalkBackService service) {
      this.service = service;
      String voice = AppSettings.getDefaultTtsVoice();
      // The voice prefix picks the engine class, and speakForType applies the same test to
      // per-type engines.
      if (voice.startsWith("dallator")) {
         this.engine = new IflytekTtsEngine(service, voice);
      } else {
         this.engine = new SystemTtsEngine(service, voice);
      }

      this.engine.setListener(this);
   }

   public final void shutdown() {
      this.pending.clear();
      this.engine.destroy();
      for (TtsEngine typeEngine : this.engines) {
         if (typeEngine != null) {
            typeEngine.destroy();
         }
      }
   }

   // Types 2, 4 and 6 and types without a voice of their own go through the default engine
   public final void speakForType(int type, String text) {
      if (type != 2 && type != 4 && type != 6) {
         // A voice of "." means the type has none of its own, so the text gets the default engine,
         // default settings and splitting.
         if (AppSettings.getTtsVoice(type).equals(".")) {
            this.speakQueued(text);
         } else {
            String replaced = EmojiSpeaker.replaceEmoji(text);
            text = SymbolDescriber.describeSymbol(service, replaced);
            TtsEngine currentEngine = this.engine;
            // Type 0 uses the default engine but with its own type-0 speed, pitch, volume and
            // scale.
            if (type != 0) {
               currentEngine = this.engines[type];
               if (currentEngine == null) {
                  String voice = AppSettings.getTtsVoice(type);
                  if (voice.equals(".")) {
                     currentEngine = this.engine;
                  } else {
                     currentEngine = voice.startsWith("dallator") ? new IflytekTtsEngine(service, voice) : new SystemTtsEngine(service, voice);
                     this.engines[type] = currentEngine;
                     // Type 5's engine reports to this manager, so its completion follows pending
                     // and callback rather than a type queue.
                     if (type != 5) {
                        currentEngine.setListener(new EngineListener(this, type));
                     } else {
                        currentEngine.setListener(this);
                     }
                  }
               }
            }

            int speed = AppSettings.getTtsSpeed(type);
            int pitch = AppSettings.getTtsPitch(type);
            int volume = AppSettings.getTtsVolume(type);
            int scale = AppSettings.getTtsScale(type);
            currentEngine.synthesize(speed, pitch, volume, scale, text);
         }
      } else {
         this.speakQueued(text);
      }
   }

   public final void speakQueued(String text) {
      // Clearing first drops any unspoken parts of an earlier long text.
      this.pending.clear();
      // Long text is split at punctuation; the remaining parts are spoken as each one finishes
      if (text.length() > 1000) {
         // Parts are split on runs of the listed marks, which are themselves dropped; the first
         // part is spoken now and the rest wait in pending.
         this.pending.addAll(Arrays.asList(text.split("[，。？,?;；\n]+")));
         text = this.pending.remove(0);
      }

      String replaced = EmojiSpeaker.replaceEmoji(text);
      String desc = SymbolDescriber.describeSymbol(this.service, replaced);
      int speed = AppSettings.getDefaultTtsSpeed();
      Integer[] pitchArray = AppSettings.pitchCache;
      // Each setting is cached in the first array slot and read from preferences only once, with
      // defaults of pitch 50, volume 100 and scale 1.
      if (pitchArray[0] == null) {
         pitchArray[0] = AppHelper.getIntPref(TalkBackApplication.instance, "tts_pitch", 50);
      }

      int pitch = pitchArray[0];
      Integer[] volumeArray = AppSettings.volumeCache;
      if (volumeArray[0] == null) {
         volumeArray[0] = AppHelper.getIntPref(TalkBackApplication.instance, "tts_volume", 100);
      }

      int volume = volumeArray[0];
      Integer[] scaleArray = AppSettings.scaleCache;
      if (scaleArray[0] == null) {
         scaleArray[0] = AppHelper.getIntPref(TalkBackApplication.instance, "tts_scale", 1);
      }

      int scale = scaleArray[0];
      this.engine.synthesize(speed, pitch, volume, scale, desc);
   }

   public final void speakNow(String text) {
      // Unlike speakQueued, this applies emoji replacement only and no symbol description.
      String replaced = EmojiSpeaker.replaceEmoji(text);
      int speed = AppSettings.getDefaultTtsSpeed();
      Integer[] pitchArray = AppSettings.pitchCache;
      if (pitchArray[0] == null) {
         pitchArray[0] = AppHelper.getIntPref(TalkBackApplication.instance, "tts_pitch", 50);
      }

      int pitch = pitchArray[0];
      Integer[] volumeArray = AppSettings.volumeCache;
      if (volumeArray[0] == null) {
         volumeArray[0] = AppHelper.getIntPref(TalkBackApplication.instance, "tts_volume", 100);
      }

      int volume = volumeArray[0];
      Integer[] scaleArray = AppSettings.scaleCache;
      if (scaleArray[0] == null) {
         scaleArray[0] = AppHelper.getIntPref(TalkBackApplication.instance, "tts_scale", 1);
      }

      int scale = scaleArray[0];
      this.engine.synthesize(speed, pitch, volume, scale, replaced);
   }

   public final void stopSpeaking() {
      this.pending.clear();
      this.engine.stop();
   }

   public final void stopType(int type) {
      TtsEngine eng = this.engines[type];
      // Without a per-type engine, the default engine is stopped only for a type whose voice is
      // ".".
      if (eng == null) {
         if (AppSettings.getTtsVoice(type).equals(".")) {
            this.engine.stop();
         }

      } else {
         this.queues[type].clear();
         eng.stop();
      }
   }

   @Override
   public final void onStart(String utteranceId) {
      this.currentUtterance = utteranceId;
      if (this.callback == null) {
         this.service.onSpeechStart();
      }
   }

   @Override
   public final void onDone(String utteranceId) {
      if (this.pending.isEmpty()) {
         if (this.callback != null) {
            this.callback.onSpeechDone();
         } else {
            this.service.onSpeechDone();
         }

      } else {
         // The next part is posted to the service handler; QueuedSpeak skips it if another
         // utterance has started by then.
         this.service.handler.post(new QueuedSpeak(this, utteranceId, 0));
      }
   }

   @Override
   public final void onError(String utteranceId) {
      if (this.pending.isEmpty()) {
         if (this.callback != null) {
            this.callback.onSpeechError();
         } else {
            this.service.onSpeechError();
         }

      } else {
         // An error still moves on to the next pending part.
         this.service.handler.post(new QueuedSpeak(this, utteranceId, 1));
      }
   }
}
