/*
 * On any broadcast, and only while TalkBackService has a running instance, reloads its sound
 * package from the "sound_package" preference (default "1") and shuts down its speech manager
 * before replacing it with a new TtsManager.
 */
package com.mivotro.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.dallator.AppHelper;
import app.audio.TtsManager;

public class BootReceiver extends BroadcastReceiver
{

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		TalkBackService service = TalkBackService.instance;
		if (service != null) {
			service.soundPlayer.loadPackage(AppHelper.getStringPref(TalkBackApplication.instance, "sound_package", "1"));
			service.speaker.shutdown();
			service.speaker = new TtsManager(service);
		}
	}
}
