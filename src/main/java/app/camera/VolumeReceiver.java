/*
 * Speaks volume changes through a TalkBackService. onReceive reads the stream, the new value and
 * the previous value from stream or master volume broadcasts, drops broadcasts with any negative
 * extra, and passes the stream and new value to announceVolume. There, the ring stream in silent
 * or vibrate mode speaks the ringer mode every time. Other changes are spoken only when the value
 * differs from the one stored for that stream and falls within 3 s of service.lastKeyTime. Both
 * SparseIntArrays are static and shared by every instance, and each constructor reseeds the music
 * entry.
 */
package app.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.util.SparseIntArray;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackService;

public final class VolumeReceiver extends BroadcastReceiver {
    // Label string resource for each stream type; -100 stands for the master volume.
    public static final SparseIntArray streamLabels = new SparseIntArray();
    // Last volume index seen per stream type.
    public static final SparseIntArray lastVolumes = new SparseIntArray();
    /**
     * Time of the last spoken level; it starts at 0, so the first timing checks pass.
     */
    public long lastAnnounceTime;
    /**
     * Label of the last spoken level; it starts as null, which equals no label, so the first
     * announcement is spoken in full.
     */
    public String lastAnnounced;
    public final TalkBackService service;
    public final AudioManager audioManager;

    static {
        streamLabels.put(-100, R.string.stream_master);
        streamLabels.put(AudioManager.STREAM_VOICE_CALL, R.string.stream_voice_call);
        streamLabels.put(AudioManager.STREAM_SYSTEM, R.string.stream_system);
        streamLabels.put(AudioManager.STREAM_RING, R.string.stream_ring);
        streamLabels.put(AudioManager.STREAM_MUSIC, R.string.stream_music);
        streamLabels.put(AudioManager.STREAM_ALARM, R.string.stream_alarm);
        streamLabels.put(AudioManager.STREAM_NOTIFICATION, R.string.stream_notification);
        streamLabels.put(AudioManager.STREAM_DTMF, R.string.stream_dtmf);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // STREAM_ACCESSIBILITY exists only from API 26 on.
            streamLabels.put(AudioManager.STREAM_ACCESSIBILITY, R.string.stream_accessibility);
        }
    }

    public VolumeReceiver(TalkBackService service) {
        this.service = service;
        this.audioManager = (AudioManager)service.getSystemService(Context.AUDIO_SERVICE);
        // Seeds the music stream with its current index, so a first broadcast that
        // reports that same index is not spoken.
        lastVolumes.put(AudioManager.STREAM_MUSIC, this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    public final void announceVolume(int streamType, int volume) {
        AudioManager audioManager = this.audioManager;
        TalkBackService service = this.service;
        if (streamType == AudioManager.STREAM_RING) {
            // Ring stream: announce silent / vibrate ringer modes instead of a level.
            int ringerMode = audioManager.getRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                service.speak(service.getString(R.string.ringer_silent));
                return;
            }
            if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                service.speak(service.getString(R.string.ringer_vibrate));
                return;
            }
        }

        // SparseIntArray.get returns 0 for a missing key, so an unlisted stream gets an empty
        // label.
        int labelId = streamLabels.get(streamType);
        String label;
        if (labelId > 0) {
            label = service.getString(labelId);
        } else {
            label = "";
        }

        // Uses the stream's current index rather than the broadcast value, with integer division:
        // index 7 of max 15 gives 700 / 15 = 46. The master volume (-100) is no stream the audio
        // manager takes; its broadcast value already runs from 0 to 100.
        int percent = streamType == -100 ? volume : audioManager.getStreamVolume(streamType) * 100 / audioManager.getStreamMaxVolume(streamType);
        // Compares the broadcast value, not the percentage. A missing entry reads as 0, so a first
        // broadcast of 0 for an unseeded stream is silent. The new value is stored before the
        // timing checks, so a dropped change still updates the record.
        if (lastVolumes.get(streamType) != volume) {
            lastVolumes.put(streamType, volume);
            long lastKeyTime = service.lastKeyTime;
            long now = System.currentTimeMillis();
            // Changes more than 3 s after the last key press are recorded but not spoken.
            if (now - lastKeyTime > 3000L) {
                return;
            }

            // A second change within 50 ms of an announcement is dropped.
            if (now - this.lastAnnounceTime < 50L) {
                return;
            }

            // Repeat only the number when the same stream changes again shortly after.
            if (now - this.lastAnnounceTime > 5000L || !label.equals(this.lastAnnounced)) {
                service.speak(service.getString(R.string.volume_level, label, percent));
            } else {
                service.speak("" + percent);
            }

            this.lastAnnounceTime = now;
            this.lastAnnounced = label;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!action.equals("android.media.VOLUME_CHANGED_ACTION")) {
            if (action.equals("android.media.MASTER_VOLUME_CHANGED_ACTION")) {
                int value = intent.getIntExtra("android.media.EXTRA_MASTER_VOLUME_VALUE", -1);
                int previousValue = intent.getIntExtra("android.media.EXTRA_PREV_MASTER_VOLUME_VALUE", -1);
                // A missing extra reads as -1, and the broadcast is ignored.
                if (value < 0 || previousValue < 0) {
                    return;
                }

                this.announceVolume(-100, value);
            }

        } else {
            // The alias extra is preferred, falling back to the plain stream type extra and then
            // to -1.
            int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE_ALIAS", intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1));
            int value = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1);
            int previousValue = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", -1);
            if (streamType >= 0 && value >= 0 && previousValue >= 0) {
                this.announceVolume(streamType, value);
            }
        }
    }
}
