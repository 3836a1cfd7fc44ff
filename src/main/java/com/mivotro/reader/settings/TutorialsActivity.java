/*
 * Shows a six-page tutorial, one title and body per page, starting at the page in pageIndex, and
 * hands the next, previous and text-to-speech buttons to TutorialNavClickListener in modes 0, 1
 * and 2. The title and body arrays run in parallel, so a page index must stay between 0 and 5.
 */
package com.mivotro.reader.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivotro.reader.R;

import app.listeners.TutorialNavClickListener;

import app.dallator.StatLogger;

public class TutorialsActivity extends BaseActivity {
	public String[] titles;
	public String[] bodyTexts;
	/**
	 * Current page; it starts at 0 because int fields default to zero, which is why the previous
	 * button starts hidden.
	 */
	public int pageIndex;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.settings_tutorial);
		StatLogger.logEvent(1, 0, 1, -1, -1, null, null, null);
		setContentView(R.layout.activity_tutorial);
		findViewById(R.id.prev).setVisibility(View.GONE);

		bodyTexts = new String[] {
				getString(R.string.tutorial_body_0),
				getString(R.string.tutorial_body_1),
				getString(R.string.tutorial_body_2),
				getString(R.string.tutorial_body_3),
				getString(R.string.tutorial_body_4),
				getString(R.string.tutorial_body_5) };
		
		titles = new String[] {
				getString(R.string.tutorial_header_0),
				getString(R.string.tutorial_header_1),
				getString(R.string.tutorial_header_2),
				getString(R.string.tutorial_header_3),
				getString(R.string.tutorial_header_4),
				getString(R.string.tutorial_header_5) };
		
		// Replaces the generic title set above with the current page's header.
		setTitle(titles[pageIndex]);
		TextView tv = (TextView)findViewById(R.id.bodyText);
		tv.setText(bodyTexts[pageIndex]);

		// The fourth argument logs which page was shown.
		StatLogger.logEvent(1, 0, 6, pageIndex, -1, null, null, null);
		findViewById(R.id.next).setOnClickListener(
				new TutorialNavClickListener(this, 0));
		findViewById(R.id.prev).setOnClickListener(
				new TutorialNavClickListener(this, 1));
		findViewById(R.id.tts_settings).setOnClickListener(
				new TutorialNavClickListener(this, 2));

		ListView lv = (ListView) findViewById(R.id.list_tutorial);
		// The tutorial list is hidden, so pages are shown only through bodyText.
		findViewById(R.id.list_tutorial).setVisibility(View.GONE);
		lv.setAdapter(new ArrayAdapter(this,
				android.R.layout.simple_list_item_1, new String[] {
						getString(R.string.tutorial_body_2),
						getString(R.string.tutorial_body_2),
						getString(R.string.tutorial_body_2),
						getString(R.string.tutorial_body_2),
						getString(R.string.tutorial_body_2),
						getString(R.string.tutorial_body_2),
						getString(R.string.tutorial_body_2),
						getString(R.string.tutorial_body_2),
						getString(R.string.tutorial_body_2),
						getString(R.string.tutorial_body_2), }));
	}
}
