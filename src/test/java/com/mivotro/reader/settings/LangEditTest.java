package com.mivotro.reader.settings;

import static org.junit.Assert.assertEquals;

import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.widget.TextView;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackApplication;

import app.camera.AppSettings;
import app.dallator.TranslatedResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Language edit: the custom language switched on, a string translated, and screens showing it after a restart. */
@RunWith(RobolectricTestRunner.class)
public class LangEditTest {
    @After
    public void off() {
        AppSettings.customLangEnabled = false;
    }

    static Preference find(LangEdit a, Class<?> type, String key) {
        android.preference.PreferenceScreen root = ((LangEdit.LangSettingsFragment) a.getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen();
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            Preference p = root.getPreference(i);
            if (type.isInstance(p) && (key == null || key.equals(p.getKey()))) return p;
        }
        throw new AssertionError("no " + key);
    }

    @Test
    public void translatedStringShowsOnScreensAfterARestart() {
        LangEdit a = Robolectric.buildActivity(LangEdit.class).setup().get();
        SwitchPreference on = (SwitchPreference) find(a, SwitchPreference.class, null);
        on.getOnPreferenceChangeListener().onPreferenceChange(on, true);

        ActivityController<LangEdit> c = Robolectric.buildActivity(LangEdit.class).setup();
        EditTextPreference web = (EditTextPreference) find(c.get(), EditTextPreference.class, "visit_website");
        web.getOnPreferenceChangeListener().onPreferenceChange(web, "Zur Webseite");
        c.pause().stop().destroy();

        // A restart: the app loads the saved translations before any screen opens.
        TranslatedResources.reload(TalkBackApplication.instance);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Zur Webseite", ((TextView) about.findViewById(R.id.web_site)).getText().toString());
    }
}
