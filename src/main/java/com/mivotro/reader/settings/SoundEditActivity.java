/*
 * Edits one sound package: the directory named by the launching intent's data path is listed as
 * one row per sound event, and each row shows the file that the package's config JSON assigns to
 * that event's key. Tapping a row opens a chooser over the sound files already in the directory. A
 * document picked through the system picker is copied into the directory, played once, stored in
 * the config under the row's key and saved back to disk. One MediaPlayer serves every preview and
 * is released on destroy. configModified makes the back key ask before leaving.
 */
package com.mivotro.reader.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mivotro.reader.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.camera.ActionClickListener;
import app.document.DocumentUtil;
import app.listeners.FileChooserListener;
import app.listeners.ButtonClickListener;
import app.listeners.FileListAdapter;
import listeners.SoundEditClickListener;
import app.listeners.SoundFileFilter;
import app.dallator.AppConstants;
import app.dallator.CommonUtils;
import app.dallator.JsonUtil;
import app.dallator.StatLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundEditActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	public static final int defaultIndex = 0x0;

	/**
	 * Request code that onActivityResult matches to handle a document picked for the selected row;
	 * it must equal the code used when the picker is started.
	 */
	private final static int REQUEST_CODE_OPEN_DOCUMENT = 0x115c;
	/**
	 * Row whose sound a picked document replaces; this class never assigns it, so it must be set
	 * before the picker result arrives, and an out-of-range value throws in onActivityResult.
	 */
	public int selectedIndex;
	public MediaPlayer player;

	public File soundDir;
	/**
	 * Set once a picked file's name has been stored in the config; onKeyDown reads it to decide
	 * whether Back asks first.
	 */
	public boolean configModified;
	public JSONObject configJson;
	/**
	 * One map per row with keys name, key and value; soundAdapter shows name and value, so
	 * changing value and then notifying the adapter redraws the row.
	 */
	public ArrayList soundItems;
	public String[] itemNames;
	public String[] itemKeys;
	public SimpleAdapter soundAdapter;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatLogger.logEvent(2, 0, 4, -1, -1, null, null, null);

		player = new MediaPlayer();

		setContentView(R.layout.activity_sound_package);
		Intent intent = getIntent();
		// The intent must carry a data URI whose path is the package directory; a missing URI
		// throws here.
		soundDir = new File(intent.getData().getPath());
		setTitle(soundDir.getName());
		
		Button btn = (Button) findViewById(R.id.button_left);
		btn.setText(R.string.sound_manager_restore_to_default);
		btn.setOnClickListener(new SoundEditClickListener(this, 0));
		
		btn = (Button) findViewById(R.id.button_right);
		// Without a stored token the right button is hidden, but its text and listener are still
		// set.
		if(!CommonUtils.hasStoredToken(this)){
			btn.setVisibility(View.GONE);
		}
		btn.setText(R.string.sound_edit_donate);
		btn.setOnClickListener(new SoundEditClickListener(this, 1));
		
		// Read from the config file inside the package; rows take their values from it with
		// optString, so a missing key shows as an empty string.
		configJson = JsonUtil.readJsonFile(new File(soundDir, "config")
				.getAbsolutePath());
		
		soundItems = new ArrayList();
		itemNames = getResources().getStringArray(R.array.settings_sounds);
		itemKeys = getResources()
				.getStringArray(R.array.settings_sound_keys);
		// Names and keys are parallel resource arrays, so itemKeys must be at least as long as
		// itemNames; a null name skips the row, and later rows move up one position.
		for (int i = 0; i < itemNames.length; i++) {
			if(itemNames[i]==null)
				continue;
			HashMap m = new HashMap();
			m.put("name", itemNames[i]);
			m.put("key", itemKeys[i]);
			m.put("value", configJson.optString(itemKeys[i], ""));
			soundItems.add(m);
		}
		soundAdapter = new SimpleAdapter(this, soundItems,
				android.R.layout.simple_list_item_2, new String[] { "name",
						"value" }, new int[] { android.R.id.text1,
						android.R.id.text2 });
		ListView lv = (ListView) findViewById(R.id.listview);
		lv.setAdapter(soundAdapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	public final void onDestroy() {
		// After release the player cannot be used, so playSound must not run past this point.
		player.release();
		soundDir.delete();

		super.onDestroy();
	}

	// Lets the user pick one of the sound files in the directory for the
	// item at the given position.
	public final void showFileDialog(File parentDir, int which) {
		final File dir = parentDir;
		// A null listing, as for a missing or unreadable directory, becomes an empty array so the
		// chooser still opens.
		String[] files = dir.list(new SoundFileFilter(0));
		if (files == null)
			files = new String[] {};
		// The same which goes to the item listener and to both action buttons so each knows the
		// row; the positive and neutral buttons differ only in their mode argument.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setAdapter(
						new FileListAdapter(this, this, files, dir, files),
						new FileChooserListener(this, files, dir, which))
				.setPositiveButton(R.string.file_chooser_confirm,
						new ButtonClickListener(this, which, 2))
				.setNegativeButton(R.string.cancel, null)
				.setNeutralButton(R.string.file_manager_open,
						new ButtonClickListener(this, which, 1)).create();
		dialog.show();
	}

	

	@Override
	public final void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// The list position is used as the row index, which matches soundItems because each row
		// holds exactly one map.
		showFileDialog(soundDir, position);
	}

	public final void playSound(String fileUri) {
		try {
			// reset returns the player to idle so a new data source can be set even while an
			// earlier preview plays; any failure is only printed and nothing is played.
			player.reset();
			player.setDataSource(fileUri);

			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String fileNameOf(String name) throws FileNotFoundException {
		// Keeps only the last path part, so "sounds/click.ogg" yields "click.ogg"; a null name, an
		// empty result, "." or ".." throws, which keeps the copy target inside soundDir.
		String base = name == null ? "" : new File(name).getName();
		if (base.length() == 0 || base.equals(".") || base.equals(".."))
			throw new FileNotFoundException(name);
		return base;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_OPEN_DOCUMENT) {
				if (data != null) {
					String sn;
					InputStream is;
					OutputStream os;
					try {
						// Any FileNotFoundException, from a bad name or an unopenable stream, ends
						// handling before anything is written.
						sn = fileNameOf(DocumentUtil.fromUri(this,
								data.getData()).getName());
						is = getContentResolver().openInputStream(data.getData());
						os = new FileOutputStream(new File(
								soundDir, sn));
						int defaultValue = AppConstants.DEFAULT;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return;
					}
					// Both streams are closed. A failed copy is neither played nor put in
					// the config, and its partial file is removed.
					try (is; os) {
						// Copies in 1 MiB chunks until read returns -1.
						byte[] buffer = new byte[1048576];
						int readSize = 0;
						while ((readSize = is.read(buffer)) != -1)
							os.write(buffer, 0, readSize);
					} catch (Exception e) {
						e.printStackTrace();
						new File(soundDir, sn).delete();
						return;
					}

					// Plays the copied file in soundDir, not the picked document.
					playSound(new File(
							soundDir, sn).getAbsolutePath());
					
					((Map) soundItems.get(selectedIndex)).put("value", sn);
					
					try {
						configJson.put((String) ((Map) soundItems.get(selectedIndex)).get("key"), sn);
						// The flag is set once the key is stored, before the file is written.
						configModified = true;
						JsonUtil.writeJsonFile(new File(soundDir, "config").getAbsolutePath(), configJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					soundAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override  
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	// After any change Back shows an exit dialog; returning true consumes the key so the
        	// activity stays until the exit button's listener acts, otherwise the default handling
        	// runs.
        	boolean shouldShow = false;
        	if(configModified)
        		shouldShow = true;        	
        	
            if (shouldShow) {  
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.app_exit)
                        .setNegativeButton(R.string.exit,
                                new ActionClickListener(9, this))
                        .setPositiveButton(R.string.continue_editing, null)
                        .create();

                dialog.show();
                return true;
            }
        }        
        return super.onKeyDown(keyCode, event);  
    }
}
