/*
 * Tests the LangEdit preference screen, which switches the custom language on, edits translated
 * strings, and imports and exports language documents, and checks that its changes reach other
 * screens. Preference change listeners are called directly instead of simulating taps. Activities
 * are built, torn down and rebuilt to stand in for restarts and new processes. The static fields
 * AppSettings.customLangEnabled, AppHelper.langDir and LangEdit.instance are shared across tests,
 * so they are reset where a test depends on them, and off() clears the enabled flag after every
 * test.
 */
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
        // The flag is static and the first test turns it on through the switch, so without this
        // reset it would leak into the other tests in the same JVM.
        AppSettings.customLangEnabled = false;
    }

    /**
     * Gets the LangSettingsFragment placed in android.R.id.content and scans only the direct
     * children of its root screen. It returns the first preference of the given type, with a
     * matching key if one is given. A null key matches the first preference of that type. When
     * nothing matches it throws an AssertionError naming the key, so a missing preference shows up
     * as a test failure.
     */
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
        // Calls the switch's listener with true, which runs the same logic as a user turning the
        // custom language on.
        on.getOnPreferenceChangeListener().onPreferenceChange(on, true);

        // A second activity is built after the custom language is enabled, and the translatable
        // entry for visit_website is looked up there.
        ActivityController<LangEdit> c = Robolectric.buildActivity(LangEdit.class).setup();
        EditTextPreference web = (EditTextPreference) find(c.get(), EditTextPreference.class, "visit_website");
        web.getOnPreferenceChangeListener().onPreferenceChange(web, "Zur Webseite");
        // The edit activity is fully torn down before the reload, as it would be before a restart.
        c.pause().stop().destroy();

        // A restart: the app loads the saved translations before any screen opens.
        TranslatedResources.reload(TalkBackApplication.instance);
        // After the reload the About screen's website label must show the translated text.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Zur Webseite", ((TextView) about.findViewById(R.id.web_site)).getText().toString());
    }

    /** The screen comes back from its saved state in a new process (no LangEdit yet). */
    @Test
    public void reopensFromSavedStateInANewProcess() {
        android.os.Bundle saved = new android.os.Bundle();
        // The instance state is saved before the activity is destroyed, and LangEdit.instance is
        // then cleared, as it would be empty in a fresh process.
        Robolectric.buildActivity(LangEdit.class).setup().saveInstanceState(saved).pause().stop().destroy();
        LangEdit.instance = null;
        LangEdit a = Robolectric.buildActivity(LangEdit.class).setup(saved).get();
        // find throws if the screen isn't rebuilt from the saved bundle.
        find(a, EditTextPreference.class, "visit_website");
    }

    /** The translations of an older version (strings.json beside the language folder) move into the folder. */
    @Test
    public void oldTranslationsMoveIntoTheLanguageFolder() throws Exception {
        // The older layout is simulated by putting strings.json directly in the device-protected
        // files directory.
        android.content.Context dev = org.robolectric.RuntimeEnvironment.getApplication().createDeviceProtectedStorageContext();
        java.nio.file.Files.write(new java.io.File(dev.getFilesDir(), "strings.json").toPath(), "{\"about\":\"Acerca\"}".getBytes("UTF-8"));
        // langDir is cached, so it is cleared to make getLangDir run its lookup and move again. It
        // is cleared a second time afterwards so other tests don't keep this folder.
        app.dallator.AppHelper.langDir = null;
        java.io.File lang = app.dallator.AppHelper.getLangDir(dev);
        app.dallator.AppHelper.langDir = null;
        assertEquals("Acerca", app.dallator.JsonUtil.readJsonFile(new java.io.File(lang, "strings.json").getPath()).getString("about"));
        // The translation was moved, not copied: the old file no longer exists.
        assertEquals(false, new java.io.File(dev.getFilesDir(), "strings.json").exists());
    }

    /** Import takes the document's name for the language (a broken document says so); export writes the language under its name. */
    @Test
    public void importAndExportThroughDocuments() throws Exception {
        LangEdit a = Robolectric.buildActivity(LangEdit.class).setup().get();
        android.content.ContentResolver resolver = a.getContentResolver();
        android.net.Uri bad = android.net.Uri.parse("content://docs.test/bad.json");
        // "{oops" can't be parsed as JSON, so the import ends with the error toast.
        org.robolectric.Shadows.shadowOf(resolver).registerInputStream(bad, new java.io.ByteArrayInputStream("{oops".getBytes("UTF-8")));
        pick(a, 3, bad);
        assertEquals(a.getString(R.string.text_import_translations_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // The document is named lang + ".json". The imported file is checked under the bare name
        // lang, and it must hold both keys.
        String lang = "es" + System.nanoTime();
        android.net.Uri in = android.net.Uri.parse("content://docs.test/" + lang + ".json");
        org.robolectric.Shadows.shadowOf(resolver).registerInputStream(in, new java.io.ByteArrayInputStream("{\"visit_website\":\"Sitio web\",\"about\":\"Acerca\"}".getBytes("UTF-8")));
        pick(a, 3, in);
        assertEquals(a.getString(R.string.text_import_translations_done), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(2, app.dallator.JsonUtil.readJsonFile(new java.io.File(app.dallator.AppHelper.getLangDir(a), lang).getPath()).length());

        // Export writes the active language, so the imported one is made the custom language and
        // loaded before exporting.
        AppSettings.setCustomLang(lang); // picked in the language list
        TranslatedResources.reload(a);
        java.io.ByteArrayOutputStream written = new java.io.ByteArrayOutputStream();
        android.net.Uri out = android.net.Uri.parse("content://docs.test/out.json");
        org.robolectric.Shadows.shadowOf(resolver).registerOutputStream(out, written);
        android.content.Intent request = pick(a, 2, out);
        // The default is restored before the assertions, so a failing assertion doesn't leave the
        // custom language set.
        AppSettings.setCustomLang("strings.json");
        // The picker request suggests lang + ".json" as the file name.
        assertEquals(lang + ".json", request.getStringExtra(android.content.Intent.EXTRA_TITLE));
        assertEquals("Sitio web", new org.json.JSONObject(written.toString("UTF-8")).getString("visit_website"));
        // The export toast appends the last path segment of the chosen URI, which here is
        // out.json.
        assertEquals(a.getString(R.string.export_done) + "out.json", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the menu item, takes the activity-for-result intent that the click started, and
     * answers it with RESULT_OK and the given URI as data, in place of a document picker. It
     * returns the request so its extras can be checked.
     */
    private static android.content.Intent pick(LangEdit a, int menuItem, android.net.Uri uri) {
        org.robolectric.Shadows.shadowOf(a).clickMenuItem(menuItem);
        android.content.Intent request = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        org.robolectric.Shadows.shadowOf(a).receiveResult(request, android.app.Activity.RESULT_OK, new android.content.Intent().setData(uri));
        return request;
    }
}
