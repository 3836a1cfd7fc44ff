/*
 * Has no content of its own: on creation it opens the system screen-capture consent dialog, passes
 * the answer to AppHelper and finishes, so it lives only for that one request.
 */
package com.mivotro.reader.tool;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import app.dallator.AppHelper;

/**
 * Translucent screen that asks for the screen-capture permission (below API 30) and hands the
 * grant, or null on refusal, to AppHelper.setCaptureIntent.
 */
public class ScreenCaptureActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
		// Request code 1 is never checked: onActivityResult treats whatever result comes back as
		// the consent answer.
		startActivityForResult(manager.createScreenCaptureIntent(), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, including backing out of the dialog, is passed on as
		// null.
		AppHelper.setCaptureIntent(resultCode == RESULT_OK ? data : null);
		finish();
	}
}
