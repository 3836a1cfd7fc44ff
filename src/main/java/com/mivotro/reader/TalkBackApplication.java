package com.mivotro.reader;

import android.app.Application;

import java.util.Collections;
import java.util.List;

public class TalkBackApplication extends Application
{
	public static TalkBackApplication instance;

	/** Codes of the languages built into res/, in resource-qualifier form ("zh-rCN", "fr"). */
	private static final List<String> SUPPORTED_LOCALES = Collections.singletonList("en");

	public static List<String> getSupportedLocales()
	{
		return SUPPORTED_LOCALES;
	}

	@Override
	public void onCreate()
	{
		// Set first: preference getters and resource wrappers read it.
		instance = this;
		super.onCreate();
	}
}
