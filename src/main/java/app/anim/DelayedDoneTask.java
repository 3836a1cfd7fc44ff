/*
 * Reads and writes the engine's public fields directly: utteranceCounter is the guard, then
 * audioPlayer, speaking and progressListener are updated in that order.
 */
package app.anim;

import app.audio.SystemTtsEngine;

/**
 * Reports an utterance of SystemTtsEngine done once its streamed audio has had time to play:
 * stops the player and tells the listener, unless another utterance has started meanwhile.
 */
public final class DelayedDoneTask implements Runnable {
	public final SystemTtsEngine engine;
	public final String utteranceId;

	public DelayedDoneTask(SystemTtsEngine engine, String utteranceId) {
		this.engine = engine;
		this.utteranceId = utteranceId;
	}

	@Override
	public final void run() {
		// utteranceId must be a decimal number, or parseInt throws. When the counter has moved on,
		// a newer utterance owns the player, so the task returns without touching it.
		if (Integer.parseInt(utteranceId) != engine.utteranceCounter) {
			return;
		}
		engine.audioPlayer.stopPlaying();
		engine.speaking = false;
		if (engine.progressListener != null) {
			engine.progressListener.onDone(utteranceId);
		}
	}
}
