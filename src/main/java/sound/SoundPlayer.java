/*
 * Keeps the current pack's folder and parsed config; play looks a cue up there and, when there is
 * no playable file or playback fails, falls back to a short ToneGenerator tone picked from the cue
 * name.
 */
package sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;

import org.json.JSONObject;

import java.io.File;

import app.camera.AppSettings;
import app.dallator.JsonUtil;

/**
 * The service's sound-cue player. A pack is "1".."3" (built in: short tones, the app ships no
 * audio) or a folder whose "config" JSON maps cue keys (focus, clicked, ocr_ok, …) to file names
 * in that folder. Cues follow prefs feed_sound and feed_volume.
 */
public final class SoundPlayer {
    public final Context context;
    /**
     * Null when the pack path has no config file (or is null); play then always uses tones.
     */
    public File packDir;
    public JSONObject config = new JSONObject();
    /**
     * Created on the first tone and reused afterwards.
     */
    public ToneGenerator tones;

    public SoundPlayer(Context context, String pack) {
        this.context = context;
        loadPackage(pack);
    }

    /**
     * Can be called again to switch packs; both fields are replaced together, so play never pairs
     * one folder with another pack's config.
     */
    public final void loadPackage(String pack) {
        File dir = pack == null ? null : new File(pack);
        if (dir != null && new File(dir, "config").exists()) {
            JSONObject json = JsonUtil.readJsonFile(new File(dir, "config").getAbsolutePath());
            packDir = dir;
            // An unreadable config still selects the folder, but with no mappings every cue falls
            // back to a tone.
            config = json != null ? json : new JSONObject();
        } else {
            packDir = null;
            config = new JSONObject();
        }
    }

    public final void play(String key) {
        if (!AppSettings.getFeedSound() || key == null) {
            return;
        }
        float volume = AppSettings.getFeedVolume();
        // A missing key gives "", which skips the file branch.
        String name = config.optString(key, "");
        if (packDir != null && !name.isEmpty() && new File(packDir, name).exists()) {
            try {
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(new File(packDir, name).getAbsolutePath());
                player.setVolume(volume, volume);
                // Each cue gets its own MediaPlayer, released when playback completes.
                player.setOnCompletionListener(MediaPlayer::release);
                // prepare is synchronous, so the file is loaded on the calling thread before
                // start.
                player.prepare();
                player.start();
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The cue name picks the tone: "ocr_fail" and "complete" give NACK, "ocr_ok" or
        // "scan_done" give ACK, anything else such as "focus" a plain beep; the fail/complete test
        // is checked first.
        int tone = key.endsWith("fail") || key.equals("complete") ? ToneGenerator.TONE_PROP_NACK
                : key.endsWith("ok") || key.endsWith("done") ? ToneGenerator.TONE_PROP_ACK : ToneGenerator.TONE_PROP_BEEP;
        try {
            if (tones == null) {
                // A volume of 0.6 gives 60; since the generator is kept, the volume at the first
                // tone stays for later ones.
                tones = new ToneGenerator(AudioManager.STREAM_MUSIC, (int) (volume * 100));
            }
            // Each tone lasts 120 ms.
            tones.startTone(tone, 120);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
