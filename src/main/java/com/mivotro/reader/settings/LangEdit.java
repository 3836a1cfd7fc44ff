/*
 * Lets the user edit the app's translated strings and string arrays as a preference list, and move
 * translation files in and out. LangEdit hosts LangSettingsFragment and offers menu actions for
 * naming a new language, uploading the cache file, exporting the current translations to a
 * document, importing one into the language directory and filtering keys. The fragment builds
 * every preference in code from TranslatedResources, reading default texts through the static
 * instance and the static filter. It writes TranslatedResources.translations back to the cache
 * file whenever it pauses. After an import the activity replaces the fragment, so the language
 * list and entries are rebuilt from the new file.
 */
package com.mivotro.reader.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackApplication;

import app.dallator.AppHelper;
import app.dallator.JsonUtil;
import app.dallator.TranslatedResources;
import app.camera.AppSettings;
import app.camera.CallbackDispatcher;
import app.dialog.ChoiceClickListener;

import app.document.DocumentUtil;

import app.util.DialogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class LangEdit extends BaseActivity {
	public static LangEdit instance;
	@Override
	public final void onCreate(Bundle b){
		// The fragment reads default texts through this static reference, so it must be set before
		// the fragment is created, and a fragment restored from saved state is created inside
		// super.onCreate.
		instance=this;
		super.onCreate(b);

		setTitle(R.string.title_edit_strings);

		// Resetting the static filter means each new editor starts with every key listed, even if
		// an earlier instance left a filter set.
		filter="";
		getFragmentManager().beginTransaction().replace(android.R.id.content,new LangSettingsFragment(0)).commit();
	}
	/**
	 * Substring the fragment matches against string and array names; the empty string matches all
	 * of them.
	 */
	public static String filter="";
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,0,0,R.string.as_default);
		menu.add(0,1,0,R.string.send_backup);
		menu.add(0,2,0,R.string.pref_export_progress);
		menu.add(0,3,0,R.string.import_translations);
		menu.add(0,4,0,R.string.filter);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()){
			case 0:
				EditText et0=new EditText(this);
				DialogUtils.showWithNegativeButton(new AlertDialog.Builder(this).setTitle(R.string.new_language_name).setView(et0).setPositiveButton(R.string.confirm_positive,new ChoiceClickListener(this,6,et0)),R.string.confirm_negative,null);
				break;
			case 1:
				// Uploads the whole cache file, zipped and Base64-encoded, in the audio field,
				// together with its file name.
				File f=new File(TranslatedResources.getCacheFilePath(this));
				HashMap pms=new HashMap();
				pms.put("name",f.getName());
				pms.put("ver",101);
				pms.put("audio", AppHelper.zipToBase64(f.getAbsolutePath()));
				AppHelper.postAuthorized("xz_lan_set.php", "up", pms,new CallbackDispatcher(17,this));
				break;
			case 2:

				Intent gi=new Intent(Intent.ACTION_CREATE_DOCUMENT);
				gi.addCategory(Intent.CATEGORY_OPENABLE);
				gi.setType("application/json");
				String fn=AppSettings.getCustomLang();
				// Suggests the current custom language name as the file name and appends .json
				// unless it already ends with it, so de becomes de.json.
				gi.putExtra(Intent.EXTRA_TITLE, fn.endsWith(".json") ? fn : fn+".json");
				// Request codes 6666 for export and 4444 for import are told apart again in
				// onActivityResult.
				startActivityForResult(gi,6666);
				break;
			case 3:
				Intent i=new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("application/json");
				startActivityForResult(i,4444);
				break;
			case 4:
				EditText et=new EditText(this);
				DialogUtils.showWithNegativeButton(new AlertDialog.Builder(this).setTitle(R.string.filter).setView(et).setPositiveButton(R.string.confirm_positive,new LangEditConfirmListener(this,et)),R.string.confirm_negative,null);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		  super.onActivityResult(requestCode, resultCode, resultData);
	if(requestCode==4444) {
		if (resultCode == RESULT_OK) {
			try {
				if (resultData != null) {
					// The replace removes every .json occurrence in the picked name, not just the
					// suffix: de.json becomes de, and a.json.bak becomes a.bak.
					String path = DocumentUtil.fromUri(this, resultData.getData()).getName().replace(".json", "");
					// The whole document is read into memory and must parse as one JSON object;
					// any failure here or below lands in the catch and shows the import error
					// toast.
					JSONObject importedStrings = new JSONObject(new String(AppHelper.readAllBytes(getContentResolver().openInputStream(resultData.getData()))));
					// Device-protected storage is used when the platform returns a context for it,
					// otherwise this activity.
					Context context = createDeviceProtectedStorageContext();
					Context storageContext = context == null ? this : context;
					File langDir = AppHelper.getLangDir(storageContext);
					File target = new File(langDir, path);
					// Rejects a name whose canonical path is not strictly inside the language
					// directory, such as one with .. segments, by throwing into the same error
					// path.
					if (!target.getCanonicalPath().startsWith(langDir.getCanonicalPath() + File.separator)) {
						throw new FileNotFoundException(path);
					}
					JsonUtil.writeJsonFile(target.getAbsolutePath(), importedStrings);
					Toast.makeText(this, R.string.text_import_translations_done, Toast.LENGTH_SHORT).show();

					// A fresh fragment rebuilds the language choices from the directory listing,
					// which now holds the imported file.
					getFragmentManager().beginTransaction().replace(android.R.id.content, new LangSettingsFragment(0)).commit();
					TranslatedResources.reload(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.text_import_translations_error, Toast.LENGTH_SHORT).show();
			}
		}
	}else if(requestCode==6666){
		if (resultCode == RESULT_OK) {
				if (resultData != null) {
					try {

					String path = DocumentUtil.fromUri(this, resultData.getData()).getName();
					OutputStream os=	getContentResolver().openOutputStream(resultData.getData());
						// Loads translations if they have not been loaded yet, so the export
						// writes the current set.
						if (TranslatedResources.translations == null) {
							TranslatedResources.reload(this);
						}
						JsonUtil.writeJsonStream(os, TranslatedResources.translations);
						Toast.makeText(this, getString(R.string.export_done)+path, Toast.LENGTH_SHORT).show();
						return;
					}catch(FileNotFoundException e){
						e.printStackTrace();
					}
				}
		}
		// Success returns early, so a cancelled picker, missing result data or a
		// FileNotFoundException all fall through to this export error toast.
		Toast.makeText(this, R.string.export_error, Toast.LENGTH_SHORT).show();
	}
	}

	public static class LangSettingsFragment extends PreferenceFragment {
		public ListView listView;

		/**
		 * The framework re-creates fragments through the public no-argument constructor, for
		 * example after a configuration change; the int variant the activity uses does nothing
		 * more.
		 */
		public LangSettingsFragment() {}

		public LangSettingsFragment(int i) {}

		@Override
		public final void onCreate(final Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			// Each build points the preferences at the separate lang_edit file and clears it, so
			// the keyed preferences below start without values stored by an earlier session; shown
			// values come from TranslatedResources instead.
			getPreferenceManager().setSharedPreferencesName("lang_edit");
			getPreferenceManager().getSharedPreferences().edit().clear().commit();

			final PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
			setPreferenceScreen(root);

			Preference downLink=new Preference(getActivity());
			downLink.setTitle(R.string.menu_lang_download);
			downLink.setIntent(new Intent(getActivity(),LangDownloadActivity.class));
			root.addPreference(downLink);
			SwitchPreference sp=new SwitchPreference(getActivity());
			sp.setChecked(AppSettings.getCustomLangEnabled());
			sp.setTitle(R.string.custom_lang);
			sp.setOnPreferenceChangeListener(new CustomLangToggleListener(this));
			root.addPreference(sp);

			ListPreference langPref=new ListPreference(getActivity());
			langPref.setTitle(R.string.language);
			langPref.setKey("custom_lang");
			langPref.setValue(AppSettings.getCustomLang());

			langPref.setSummary(TranslatedResources.getDisplayLocaleName(AppSettings.getCustomLang()));
			Log.w("TAG", "onCreate:get_custom_lang "+AppSettings.getCustomLang());

			String[] langs = AppHelper.getLangDir(getActivity()).list();
			// With an empty or unreadable language directory, translations are reset to an empty
			// object and written to the cache path, and strings.json is offered as the only file
			// entry.
			if(langs == null || langs.length == 0){
				langs = new String[]{"strings.json"};
				Context ctx = getActivity();
				TranslatedResources.translations = new JSONObject();
				Context context = ctx.createDeviceProtectedStorageContext();
				JsonUtil.writeJsonFile(TranslatedResources.getCacheFilePath(context != null ? context : ctx),TranslatedResources.translations);
			}
			ArrayList<String> baseLangs = new ArrayList<>(TalkBackApplication.getSupportedLocales());

			// Supported locales stay first and directory files are appended once each: locales en,
			// zh with files zh, de.json give en, zh, de.json.
			for (String lang :langs){
				if(!baseLangs.contains(lang)){
					baseLangs.add(lang);
				}
			}
			String[] out = new String[baseLangs.size()];
			baseLangs.toArray(out);
			String[] langsText= new String[baseLangs.size()];
			TalkBackApplication.getSupportedLocales();
			for (int i=0;i<langsText.length;i++){
				// Labels are computed per entry value, so entries and entry values stay aligned by
				// index.
				langsText[i]= TranslatedResources.getDisplayLocaleName(out[i]);
			}

			langPref.setEntries(langsText);
			langPref.setEntryValues(out);
			langPref.setOnPreferenceChangeListener(new LangChangeListener(this));
			root.addPreference(langPref);

			String[] strings = TranslatedResources.getStringNames();
			Arrays.sort(strings);
			for (String key: strings) {
				// Two passes over the sorted names list every untranslated key before every
				// translated one, each group in alphabetical order.
				if(key.contains(filter)) {
					String val = null;
					try {
						// A lookup that throws or finds nothing leaves val null, so the key is
						// listed as untranslated.
						val = (String) TranslatedResources.stringTranslations.get(TranslatedResources.stringIds.get(key));
					} catch (Exception ignored) {

					}
					if (val == null) {
						// Untranslated keys show the base resource text as both hint and summary
						// and save through TextPrefSaveListener; translated keys below show their
						// translation and use TextPrefSummaryListener.
						String defText = instance.getSuperResources().getString((Integer) TranslatedResources.stringIds.get(key));
						EditTextPreference pref = new EditTextPreference(getActivity());
						pref.setKey(key);
						pref.setTitle(key);
						pref.setDialogTitle(instance.getSuperResources().getString((Integer) TranslatedResources.stringIds.get(key)));
						pref.getEditText().setHint(defText);
						pref.setSummary(defText);
						pref.setOnPreferenceChangeListener(new TextPrefSaveListener(pref, key));

						root.addPreference(pref);
					}
				}
			}
			//show translated
			for (String key: strings) {
				if(key.contains(filter)) {
					String val = null;
					try {
						val = (String) TranslatedResources.stringTranslations.get(TranslatedResources.stringIds.get(key));
					}catch (Exception ignored){

					}
					if (val != null) {
						EditTextPreference pref = new EditTextPreference(getActivity());
						pref.setKey(key);
						pref.setTitle(key);
						pref.setDialogTitle(instance.getSuperResources().getString((Integer) TranslatedResources.stringIds.get(key)));
						pref.getEditText().setHint(val);
						pref.setSummary(val);
						pref.setOnPreferenceChangeListener(new TextPrefSummaryListener(pref, key));

						root.addPreference(pref);
					}
				}
			}
			String[] arrayNames= TranslatedResources.getArrayNames();
			for (String s:arrayNames){
				// Arrays whose names end in values or actions_entries are not offered; each other
				// matching array gets its own sub-screen.
				if(!s.endsWith("values") && !s.endsWith("actions_entries")&&s.contains(filter)){
					PreferenceScreen sc= getPreferenceManager().createPreferenceScreen(getActivity());
					root.addPreference(sc);
					sc.setTitle(s);
					String[] v= (String[]) TranslatedResources.arrayTranslations.get(TranslatedResources.arrayIds.get(s));
					int aid=(Integer) TranslatedResources.arrayIds.get(s);
					String[] base= instance.getSuperResources().getStringArray(aid);
					// A missing translation starts from the base array.
					if(v == null)v=base;
					// A translation of a different length is cut or padded to the base length and
					// stored back: base a,b,c,d with translation x,y gives x,y,c,d.
					if(v.length != base.length){
						// pad the translations to the length of the base array
						String[] newedArrayVal=new String[base.length];

						for(int i=0;i<newedArrayVal.length;i++){
							if(i<v.length)
								newedArrayVal[i]=v[i];
							else{
								newedArrayVal[i]=base[i];
							}
						}
						v=newedArrayVal;
						TranslatedResources.putStringArray(s,v);
					}
					for(int arrayIdx=0;arrayIdx<base.length;arrayIdx++){
						EditTextPreference etp=new EditTextPreference(getActivity());
						// Keys join the array's resource id and the index, so items of different
						// arrays get different keys; the listener receives v, the index and the
						// array name.
						etp.setKey(aid+"_"+arrayIdx);
						etp.setTitle(base[arrayIdx]);
						etp.setDialogTitle(base[arrayIdx]);
						etp.getEditText().setHint(v[arrayIdx]);
						etp.setSummary(v[arrayIdx]);
						etp.setOnPreferenceChangeListener(new ArrayItemUpdateListener(etp, v, arrayIdx,s));
						sc.addPreference(etp);
					}
				}
			}
		}

		@Override
		public final void onPause() {
			super.onPause();
			Context activity = getActivity();
			Context context = activity.createDeviceProtectedStorageContext();
			// Pausing saves the current translations to the cache file, in device-protected
			// storage when available, so edits persist after leaving the screen.
			JsonUtil.writeJsonFile(TranslatedResources.getCacheFilePath(context != null ? context : activity),TranslatedResources.translations);
			// The list view is looked up lazily because it exists only after the fragment's view
			// has been created.
			if(this.listView==null){
				View view = getView();
				if (view != null) {
					View contentView = view.findViewById(android.R.id.list);
					if (contentView instanceof ListView) {
					 this.listView=(ListView)contentView;
					}
				}}
			Log.w("langedit","onPause: "+listView);
			if(listView!=null){
				int i=listView.getFirstVisiblePosition();
				Log.w("langedit","onPause: "+i);
				// Stores the first visible row under FirstVisiblePosition so onResume can scroll
				// back to it.
				AppHelper.putIntPref(getActivity(),i,"FirstVisiblePosition");
			}
		}

		@Override
		public final void onResume() {
			super.onResume();

			if(this.listView==null){
			View view = getView();
			if (view != null) {
				View contentView = view.findViewById(android.R.id.list);
				if (contentView instanceof ListView) {
					this.listView=(ListView)contentView;
				}
			}}
			Log.w("langedit","onResume: "+listView);
			if(listView!=null) {
				// -1 means no position was stored, and the list then keeps its default scroll.
				int i=AppHelper.getIntPref(getActivity(),"FirstVisiblePosition",-1);
				Log.w("langedit","onResume: "+i);
				if(i>-1)listView.setSelection(i);
			}
		}

	}

}
