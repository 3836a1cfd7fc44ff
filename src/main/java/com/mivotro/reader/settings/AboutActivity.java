/*
 * Shows the about screen: onCreate sets the title and layout, fills the version line from the
 * package manager, then writes label strings into their views by pairing two parallel arrays by
 * index. A click on the license row reaches onClick because BaseActivity.setViewClick registers
 * this activity as its listener. That click opens a dialog that lists a license asset line by
 * line.
 */
package com.mivotro.reader.settings;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import app.dallator.AppHelper;

import com.mivotro.reader.R;

import java.io.IOException;

public class AboutActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTitle(R.string.about);
        setContentView(R.layout.activity_about);

		setViewClick(R.id.tv_open_source_license);
		// If the package lookup fails, the version view keeps its layout text and the failure is
		// only printed.
		try {
			PackageManager pkg = getPackageManager();
			PackageInfo pkgInfo = pkg.getPackageInfo(getPackageName(), 0);
			String versionName = pkgInfo.versionName;
			setViewText(R.id.tv_version, getString(R.string.version, versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// res and content are parallel: content[i] is written into view res[i], so both arrays
		// must keep the same length and order, or the loop throws or mislabels views.
		int[] res = {
				R.id.title_wechat,
				R.id.wechat_advice,
				R.id.tv_open_source_license,
				R.id.title_twitter,
				R.id.tv_share,
				R.id.title_google_plus,
				R.id.google_plus_attention,
				R.id.advice,
				R.id.wechat_url,
				R.id.google_plus_group,
				R.id.web_site
		};
		int[]content={
				R.string.official_wechat,
				R.string.via_wechat,
				R.string.open_source_license_reading,
				R.string.google_play_commets,
				R.string.word_share,
				R.string.google_plus_attention,
				R.string.google_plus_attention_content,
				R.string.submit_advice,
				R.string.visit_wechat,
				R.string.google_plus_group_content,
				R.string.visit_website
		};
		for (int i=0;i<res.length;i++){
			setViewText(res[i],getString(content[i]));
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_open_source_license:
			showLicense();
		default:
		}
	}

	private void showLicense() {
		String text = getString(R.string.open_source_license_app);
		String license;
		try {
			// The asset name comes from a string resource. If the read fails, the exception
			// message becomes the dialog text, so the dialog still opens.
			license = new String(AppHelper.readAllBytes(getAssets().open(text)), "UTF-8");
		} catch (IOException e) {
			license = e.getMessage();
		}
		// Each line of the asset becomes one list item, and the null listener makes items do
		// nothing when tapped.
		String[] licenses = license.split("\n");

		new AlertDialog.Builder(this).setTitle(R.string.open_source_license).setItems(licenses, null).setPositiveButton(R.string.ok, null).create().show();
	}
}
