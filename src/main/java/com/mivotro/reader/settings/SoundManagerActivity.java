/*
 * Lists the sound packages the reader can use: three built-in packages first, then the entries
 * found in the app's sound directory. Choosing a row stores it in the sound_package preference, as
 * "1" to "3" for a built-in or as an absolute path otherwise, and loads it into a running
 * TalkBackService. Zip packages are imported by unzipping into a subdirectory named after the
 * archive, whether they come with the launching intent, a new intent or a document picker result.
 * An export zips exportPath into a document the user creates. The items list is shared with
 * soundAdapter, so it is changed in place and the adapter is then notified.
 */
package com.mivotro.reader.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.camera.ActionClickListener;
import app.document.DocumentUtil;
import app.listeners.SoundFileFilter;
import app.listeners.SoundItemClickListener;
import app.listeners.SoundManagerClickListener;
import app.dallator.AppHelper;
import app.dallator.StatLogger;

public class SoundManagerActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	public static final int defaultIndex = 0x0;
	
	/**
	 * Request codes that onActivityResult matches for an imported archive and an export target;
	 * they must equal the codes the pickers are started with.
	 */
	private final static int REQUEST_CODE_OPEN_DOCUMENT = 5555;
	private final static int REQUEST_CODE_SAVE_FILE = 6666;

	public File soundDir;
	/**
	 * Directory that a REQUEST_CODE_SAVE_FILE result zips; this class never assigns it, so it must
	 * be set before that picker returns.
	 */
	public String exportPath;

	/** The items. */
	public ArrayList items = new ArrayList();
	/**
	 * Wraps the list that onCreate assigns to items; refreshList relies on it being the same
	 * object, so items must not be replaced after the adapter is built.
	 */
	public ArrayAdapter soundAdapter;

	/**
	 * Rebuilds the rows in place: the three built-in titles at positions 0 to 2, then the names
	 * SoundFileFilter(2) accepts. It needs soundAdapter, so it must not run before onCreate; a
	 * null directory or listing leaves only the built-ins.
	 */
	public final void refreshList() {
		items.clear();
		items.add(getString(R.string.sound_manager_title_0));
		items.add(getString(R.string.sound_manager_title_1));
		items.add(getString(R.string.sound_manager_title_2));
		String[] files = null;
		if (soundDir != null)
			files = soundDir.list(new SoundFileFilter(2));
		if (files != null)
			items.addAll(Arrays.asList(files));
		soundAdapter.notifyDataSetChanged();
	}

	private static String packageNameOf(String name) throws FileNotFoundException {
		// Takes the last path part and removes ".zip" wherever it occurs, so "/downloads/rain.zip"
		// becomes "rain"; null, an empty result, "." or ".." throws, so the target stays a
		// subdirectory of the sound directory.
		String base = name == null ? "" : new File(name).getName().replace(".zip", "");
		if (base.length() == 0 || base.equals(".") || base.equals(".."))
			throw new FileNotFoundException(name);
		return base;
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		// An intent without data changes nothing; with data the archive is unzipped and the list
		// refreshed so the new package shows at once.
		if (uri != null) {
			String resPath = uri.getPath();
			try {
				AppHelper.unzipStream(
						getContentResolver().openInputStream(uri),
						new File(AppHelper.getSoundDir(this),
								packageNameOf(resPath)).getAbsolutePath());
				Toast.makeText(this, R.string.sound_manager_import_success,
						Toast.LENGTH_SHORT).show();

				refreshList();

			} catch (Exception e) {
				Toast.makeText(
						this,
						getString(R.string.sound_manager_import_failed)
								+ e.toString(), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Refreshes on every resume so packages added or removed elsewhere appear.
		refreshList();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.settings_manage_sounds);
		StatLogger.logEvent(2, 0, 2, -1, -1, null, null, null);

		Intent intent = getIntent();
		Uri uri = intent.getData();
		// The launching intent's archive is unzipped before the list is built below, so the new
		// package is already in the directory listing.
		if (uri != null) {
			String resPath = uri.getPath();
			try {
				StatLogger.logEvent(3, 0, 1, -1, -1, null, null, null);

				AppHelper.unzipStream(
						getContentResolver().openInputStream(uri),
						new File(AppHelper.getSoundDir(this),
								packageNameOf(resPath)).getAbsolutePath());
				Toast.makeText(this, R.string.sound_manager_import_success,
						Toast.LENGTH_SHORT).show();

			} catch (IOException e) {
				StatLogger.logEvent(3, 0, 2, -1, -1, null, null, null);
				Toast.makeText(
						this,
						getString(R.string.sound_manager_import_failed)
								+ e.toString(), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

		setContentView(R.layout.activity_sound_package);

		Button btn = (Button) findViewById(R.id.button_left);
		btn.setOnClickListener(new SoundManagerClickListener(this, 0));

		btn = (Button) findViewById(R.id.button_right);
		btn.setOnClickListener(new SoundManagerClickListener(this, 1));

		btn = (Button) findViewById(R.id.button_copyright);
		btn.setText(R.string.sound_help);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new SoundManagerClickListener(this, 2));

		ListView lv = (ListView) findViewById(R.id.listview);

		soundDir = AppHelper.getSoundDir(this);

		// This list becomes the adapter's backing list; refreshList changes it in place
		// afterwards.
		items = new ArrayList();
		items.add(getString(R.string.sound_manager_title_0));
		items.add(getString(R.string.sound_manager_title_1));
		items.add(getString(R.string.sound_manager_title_2));
		String[] files = null;
		if (soundDir != null)
			files = soundDir.list(new SoundFileFilter(1));
		if (files == null)
			files = new String[0];
		items.addAll(Arrays.asList(files));

		soundAdapter = new ArrayAdapter(this,
				android.R.layout.simple_list_item_1, items);
		lv.setAdapter(soundAdapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);

	}

	/**
	 * On item click.
	 * 
	 * @param parent
	 *            the parent
	 * @param view
	 *            the view
	 * @param position
	 *            the position
	 * @param id
	 *            the id
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 to 2 are the built-ins and store position + 1, so position 1 stores "2"; no
		// tip dialog follows.
		if (position <= 2) {
			AppHelper.putStringPref(this, "sound_package",
					String.valueOf(position + 1));
			TalkBackService service = TalkBackService.instance;
			if (service != null)
				service.soundPlayer.loadPackage(String.valueOf(position + 1));
			Toast.makeText(this, R.string.sound_manager_apply_success,
					Toast.LENGTH_SHORT).show();
			return;
		}

		StatLogger.logEvent(3, 0, 6, -1, -1, null, null, null);
		// Other rows store the absolute path of the entry inside soundDir, and the same path is
		// loaded into the service when one is available.
		AppHelper.putStringPref(
				this,
				"sound_package",
				new File(soundDir, (String) items.get(position))
						.getAbsolutePath());
		TalkBackService service = AppHelper.accessService;
		if (service != null)
			service.soundPlayer.loadPackage((new File(soundDir, (String) items.get(position)))
					.getAbsolutePath());

		Toast.makeText(this, R.string.sound_manager_apply_success,
				Toast.LENGTH_SHORT).show();

		// The tip dialog appears until sound_shared_tip is true; its confirm listener gets the
		// position in mode 0.
		if (!AppHelper.getBooleanPref(this,
				"sound_shared_tip", false))
			new AlertDialog.Builder(this)
					.setTitle(R.string.sound_shared_tip_header)
					.setPositiveButton(R.string.confirm,
							new SoundItemClickListener(this, position, 0)).setNegativeButton(R.string.cancel, null).setNeutralButton(
									R.string.share_not_shown_again,
									new ActionClickListener(11,
											SoundManagerActivity.this)).create().show();
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A long press on a built-in is consumed with no menu, so those rows cannot be renamed or
		// deleted here.
		if (position <= 2) {
			return true;
		}
		
		// SoundItemClickListener in mode 1 receives the chosen index, so the order of these six
		// labels must stay in step with it.
		new AlertDialog.Builder(this)
				.setItems(
						new String[] {
								getString(R.string.operation_apply),
								getString(R.string.btn_rename),
								getString(R.string.operation_delete),
								getString(R.string.sound_manager_operation_semi_share),
								getString(R.string.operation_export),
								getString(R.string.sound_manager_operation_share) },
						new SoundItemClickListener(this, position, 1))
				.create().show();
		return true;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_OPEN_DOCUMENT:

			// A cancelled pick or missing data is ignored without a message.
			if (resultCode == RESULT_OK)
				if (data != null) {
					try {
						// The package directory is named from the document's display name, not
						// from the URI path.
						String name = DocumentUtil.fromUri(this,
								data.getData()).getName();

						AppHelper.unzipStream(
								getContentResolver().openInputStream(
										data.getData()),
								new File(AppHelper.getSoundDir(this),
										packageNameOf(name))
										.getAbsolutePath());

						Toast.makeText(this, R.string.sound_manager_import_success,
								Toast.LENGTH_SHORT).show();

						refreshList();

					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(
								this,
								getString(R.string.sound_manager_import_failed)
										+ e.toString(), Toast.LENGTH_SHORT)
								.show();
					}
				}
			break;
		case REQUEST_CODE_SAVE_FILE:
			if (resultCode == RESULT_OK)
				if (data != null) {
					try {
						String name = DocumentUtil.fromUri(this,
								data.getData()).getName();

						// Only a true return from zipDirectoryTo counts as success and returns
						// early.
						if (AppHelper.zipDirectoryTo(exportPath,
								getContentResolver().openOutputStream(
										data.getData()))) {
							Toast.makeText(this,
									getString(R.string.file_manager_save_success)
											+ name, Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(
								this,
								getString(R.string.sound_manager_export_failed)
										+ e.toString(), Toast.LENGTH_SHORT)
								.show();
					}
				}
			// Reached on every unsuccessful path: cancel, missing data, a false return or an
			// exception, so after an exception a second, plain failure toast follows.
			Toast.makeText(this, R.string.sound_manager_export_failed,
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
