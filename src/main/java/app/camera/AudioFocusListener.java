/*
 * Holds the audio-focus type passed to its constructor. The focus-change callback and both private
 * helpers have empty bodies, so focus changes trigger no action.
 */
package app.camera;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final int focusType;

    @Override
    public final void onAudioFocusChange(int focusChange) {
    }

    public AudioFocusListener(int focusType) {
        this.focusType = focusType;
    }

    private final void onFocusGained(int focusChange) {
    }

    private final void onFocusLost(int focusChange) {
    }
}
