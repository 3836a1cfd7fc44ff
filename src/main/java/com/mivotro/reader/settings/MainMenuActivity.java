/*
 * Builds the main-menu settings screen in code: the activity puts a MainMenuFragment into its
 * content view, and the fragment fills a preference screen from the R.array.menu_values keys. The
 * top entry opens the menu editor. Each remaining key becomes either a category header or a check
 * box whose state comes from AppSettings.getMainMenu().
 */
package com.mivotro.reader.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import com.mivotro.reader.R;

import app.camera.AppSettings;

import java.util.Set;

public class MainMenuActivity extends BaseActivity {
	public static class MainMenuFragment extends PreferenceFragment {
		public int variant;

		public MainMenuFragment() {}

		public MainMenuFragment(int variant) {}

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Set before the screen is created, so that the check boxes, keyed by menu key, are
			// stored in the "main_menu" preferences file and not in the default one.
			getPreferenceManager().setSharedPreferencesName("main_menu");
			setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
			PreferenceGroup preferenceGroup = getPreferenceScreen();

			String[] keys = getResources().getStringArray(R.array.menu_values);
			Preference prefManage = new Preference(getActivity());
			prefManage.setTitle(R.string.action_settings);
			prefManage.setOnPreferenceClickListener(new MenuEditPreferenceListener(this,
					AppSettings.defaultMainMenuKeys, keys));
			preferenceGroup.addPreference(prefManage);

			// One mutable copy of the saved menu keys. The same set object is handed to every
			// check box listener, so a change one listener makes to it is seen by all the others.
			Set<String> set = new java.util.HashSet<>(AppSettings.getMainMenu());
			for (String key : keys) {
				String title = AppSettings.lookupLabel(key);
				// Keys whose label still contains an underscore are left off the screen entirely.
				if (title.contains("_"))
					continue;
				// A key whose label equals the key itself becomes a section header instead of a
				// check box. A key that maps to its own text is shown as a PreferenceCategory
				// title.
				if (key.equals(title)) {
					PreferenceCategory category = new PreferenceCategory(getActivity());
					category.setTitle(title);
					preferenceGroup.addPreference(category);
				} else {
					CheckBoxPreference checkBoxPreference = new CheckBoxPreference(getActivity());
					checkBoxPreference.setTitle(title); //显示名称
					checkBoxPreference.setKey(key);
					checkBoxPreference.setChecked(set.contains(key));
					checkBoxPreference.setOnPreferenceChangeListener(new MenuKeySetChangeListener(set));
					preferenceGroup.addPreference(checkBoxPreference);
				}
			}
		}		
	}
	
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.main_menu);        
        getFragmentManager().beginTransaction()
	        .replace(android.R.id.content, new MainMenuFragment(0))
	        .commit();
    }  
}
