/*
 * Keeps a static handle to the running application, points AppHelper's server address at the
 * "reader.server" system property or its default, and loads the translated resources once the
 * instance is set, so later reads find both ready.
 */
package com.mivotro.reader;

import android.app.Application;

import app.dallator.AppHelper;
import app.dallator.TranslatedResources;

import java.util.Collections;
import java.util.List;

public class TalkBackApplication extends Application
{
	public static TalkBackApplication instance;

	/** Codes of the languages built into res/, in resource-qualifier form ("zh-rCN", "fr"). */
	private static final List<String> SUPPORTED_LOCALES = Collections.singletonList("en");

	/**
	 * Returns the same one-element list on every call; Collections.singletonList cannot be changed
	 * by callers.
	 */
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
		// The app's server; the system property "reader.server" points it elsewhere.
		AppHelper.baseUrl = System.getProperty("reader.server", "http://localhost:8765/");
		TranslatedResources.reload(this);
	}
}
