/*
 * Keeps the service, slot and chosen voice until run, then hands the voice's heading text to the
 * service's speaker for that slot.
 */
package app.anim;

import com.mivotro.reader.TalkBackService;

import app.dallator.ResultInfo;

/**
 * Runs after the TTS manager was rebuilt for a newly chosen voice: speaks the voice's name in the
 * voice slot it was chosen for, so the user hears the new voice.
 */
public final class VoiceSwitchTask implements Runnable {
	public final TalkBackService service;
	public final int slot;
	public final ResultInfo voice;

	public VoiceSwitchTask(TalkBackService service, int slot, ResultInfo voice) {
		this.service = service;
		this.slot = slot;
		this.voice = voice;
	}

	@Override
	public final void run() {
		// speaker is read when the task runs, not when it is built; a null speaker means nothing
		// is spoken.
		if (service.speaker != null) {
			service.speaker.speakForType(slot, voice.heading);
		}
	}
}
