/*
 * Lets the user tune one TTS voice slot and pick its voice or engine. onCreate reads the slot
 * number from the intent action, fills four seek bars from AppSettings and posts "info" to
 * xz_tts_info.php; the reply arrives in result, which builds a radio list of one built-in entry,
 * the server's voices and the installed system engines. Moving a seek bar clears the shared
 * synthesis caches and writes the value to the AppSettings arrays and preferences; picking a radio
 * button is left to VoicerSelectListener with the parsed tree.
 */
package com.mivotro.reader.settings;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import app.audio.IflytekTtsEngine;
import app.dallator.AppHelper;
import app.dallator.ResultInfo;
import app.dallator.StatLogger;
import app.camera.AppSettings;
import app.tree.NodeTree;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackApplication;
import com.reecedunn.espeak.eSpeakActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.listeners.VoicerSelectListener;

public class VoicerActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener
{
	/**
	 * Voice slot being edited; slot 0 uses preference keys with no suffix.
	 */
	public int voiceIndex = 0;
	/**
	 * Label of the last installed engine flagged as a system app, set in result; null when there
	 * is none.
	 */
	public String defaultPackage;
	
	
	/**
	 * Missing views are skipped. The listener is attached before setProgress, so when the value
	 * differs from the bar's current progress onProgressChanged also runs, clearing the caches and
	 * saving the same value back.
	 */
	public final void initSeekBar(final int resId, final int value)
	{
		final SeekBar seekbar = (SeekBar)findViewById(resId);
		if (seekbar == null)
			return;
		seekbar.setOnSeekBarChangeListener(this);
		seekbar.setProgress(value);
	}

	@Override
	public void onCreate(final Bundle state)
	{
		super.onCreate(state);
		final Intent intent = getIntent();
		// The intent data string, when present, becomes the title.
		final String mode = intent.getDataString();
		if (mode != null)
			setTitle(mode);
		else
			setTitle(R.string.title_voicer);
		voiceIndex = 0;
		String creatorPackage = intent.getAction();
		try
		{
			// The action string carries the slot number; a null or non-numeric action is caught
			// and leaves slot 0. E.g. action "2" edits slot 2 and its keys such as "tts_speed2".
			voiceIndex = Integer.parseInt(creatorPackage);
		}
		catch (final Exception err)
		{
			err.printStackTrace();
		}
		StatLogger.logEvent(2, 0, 1, -1, -1, null, null, null);
		setContentView(R.layout.voicer);
        String type = "info";
        HashMap<String, String> params = new HashMap<String, String>();
		// The reply comes back through result, which builds the voice list.
		AppHelper.postUnchecked("xz_tts_info.php", type, params, this);
		initSeekBar(R.id.seekbar_speed, AppSettings.getTtsSpeed(voiceIndex));
		initSeekBar(R.id.seekbar_pitch, AppSettings.getTtsPitch(voiceIndex));
		initSeekBar(R.id.seekbar_volume, AppSettings.getTtsVolume(voiceIndex));
		initSeekBar(R.id.seekbar_scale, AppSettings.getTtsScale(voiceIndex));
        setViewText(R.id.text_speed, getString(R.string.title_voice_speed));
        setViewText(R.id.text_pitch, getString(R.string.title_voice_pitch));
        setViewText(R.id.text_volume, getString(R.string.title_voice_volume));
        setViewText(R.id.text_scale, getString(R.string.title_voice_scale));
    }

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu)
	{
		// Item id 0 is matched in onOptionsItemSelected.
		menu.add(Menu.NONE, 0, 0, R.string.menu_espeak);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item)
	{
		final int itemId = item.getItemId();
		switch (itemId)
		{
			case 0:
				startActivity(new Intent(this, eSpeakActivity.class));
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onProgressChanged(final SeekBar seekbar, final int progress, final boolean from_user)
	{
		// Settings changed, so drop every cached synthesis result.
		ArrayList caches = IflytekTtsEngine.cacheList;
		synchronized (caches)
		{
			int size = caches.size();
			for (int k = 0; k < size; k++)
				((HashMap) caches.get(k)).clear();
		}
		// The system engines keep their own caches, which must go too.
		for (Object cache : app.audio.SystemTtsEngine.cacheRegistry)
			((HashMap) cache).clear();
		// Each bar writes its slot's entry in the matching AppSettings array and a preference key
		// with the slot suffix: slot 0 saves "tts_speed", slot 3 saves "tts_speed3". voiceIndex
		// must lie within those arrays.
		switch (seekbar.getId())
		{
			case R.id.seekbar_speed:
			{
				int voiceIndex = this.voiceIndex;
				AppSettings.speedCache[voiceIndex] = progress;
				AppHelper.putIntPref(TalkBackApplication.instance, progress, "tts_speed" + ((voiceIndex == 0) ? "" : voiceIndex));
				break;
			}
			case R.id.seekbar_volume:
			{
				int voiceIndex = this.voiceIndex;
				AppSettings.volumeCache[voiceIndex] = progress;
				AppHelper.putIntPref(TalkBackApplication.instance, progress, "tts_volume" + ((voiceIndex == 0) ? "" : voiceIndex));
				break;
			}
			case R.id.seekbar_pitch:
			{
				int voiceIndex = this.voiceIndex;
				AppSettings.pitchCache[voiceIndex] = progress;
				AppHelper.putIntPref(TalkBackApplication.instance, progress, "tts_pitch" + ((voiceIndex == 0) ? "" : voiceIndex));
				break;
			}
			case R.id.seekbar_scale:
			{
				int voiceIndex = this.voiceIndex;
				AppSettings.scaleCache[voiceIndex] = progress;
				AppHelper.putIntPref(TalkBackApplication.instance, progress, "tts_scale" + ((voiceIndex == 0) ? "" : voiceIndex));
				break;
			}
		}
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekbar)
	{
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekbar)
	{
	}

	public void onInfoReceived(final String text)
	{
		
	}

	@SuppressWarnings("all")
	@Override
	public final void result(final String text)
	{
		final NodeTree tree = AppHelper.parseResponse(text);
		ArrayList<ResultInfo> data = tree.nodes;
		// A built-in entry is inserted at position 0, ahead of the server's nodes, so its radio
		// button gets id 0.
		data.add(0, new ResultInfo(getString(R.string.cat_dallator_reader), "system"));
		final PackageManager packageManager = getPackageManager();
		final Intent ttsService = new Intent("android.intent.action.TTS_SERVICE");
		final List<ResolveInfo> engines;
		// Every service answering the TTS_SERVICE action is appended with its label and package
		// name.
		engines=packageManager.queryIntentServices(ttsService,PackageManager.MATCH_DEFAULT_ONLY);
		final Iterator<ResolveInfo> it = engines.iterator();
		String systemLabel = null;
		while (it.hasNext())
		{
			ResolveInfo ri = it.next();
			ServiceInfo ci = ri.serviceInfo;
			ApplicationInfo ai = ci.applicationInfo;
			final String pkg = ci.packageName;
			final CharSequence label = ri.loadLabel(packageManager);
			// FLAG_SYSTEM marks a preinstalled engine; when several have it, the last one found
			// ends up in defaultPackage.
			final boolean isDefault = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			final ResultInfo result = new ResultInfo(label.toString(), pkg);
			data.add(result);
			if (isDefault)
				systemLabel = "" + label;
		}
		defaultPackage = systemLabel;
		final RadioGroup rg = findViewById(R.id.picker);
		final String currentVoice = AppSettings.getTtsVoice(voiceIndex);
		final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams
			(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final String brands = "01xiaoyan" + "01xiaofeng" + "01chongchong" + "01xiaofang" + "01xiaoyuan" + "02catherine" + "02john" + "03mariane" + "05xiaolin" + "05zhongcun" + "06keshu" + "08abha" + "09christiance" + "12xiaomei" + "15anna" + "16kim" + "23felisa" + "48rania" + "48mohamed";
		for (int i = 0; i < data.size(); ++i)
		{
			// Each voice name is preceded by a two-digit number; the parsed value is not used.
			int index = brands.indexOf(data.get(i).summary.replaceAll("dallator", ""));
			// index > 0 skips a match at position 0, which has no two characters before it; e.g. a
			// name found at index 10 parses the characters at 8 and 9.
			if (index > 0)
			{
				int tmp = index - 2;
				try
				{
					Integer.parseInt(brands.substring(tmp, index));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			final RadioButton radioBtn = new RadioButton(this);
			radioBtn.setTag(data.get(i).heading);
			// Radio ids equal list positions, so id 0 is the built-in entry.
			radioBtn.setId(i);
			radioBtn.setText(data.get(i).toString());
			// The button whose summary equals the stored voice for this slot starts checked; if
			// none match, nothing is checked.
			if (currentVoice.equals(data.get(i).summary))
			{
				radioBtn.setChecked(true);
			}
            rg.addView(radioBtn, param);
		}
		// The listener is attached only after the buttons are added and checked, so the initial
		// check does not trigger it.
		rg.setOnCheckedChangeListener(new VoicerSelectListener(this, tree));
	}
}
