/*
 * Covers the main-menu settings fragment, the tutorial pages and the About screen. openMenu builds
 * a MainMenuActivity and returns its fragment. The menu test uses it once, then clears
 * AppSettings.mainMenuSet and uses it again, so the second screen has to come from stored
 * preferences. In the order dialog, a long click marks a row and the next plain click moves the
 * marked item to the clicked position. The result is written to the KEY_menu_items preference.
 */
package com.mivotro.reader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackPreferencesActivity;

import app.camera.AppSettings;
import app.dallator.AppHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main-menu screen (choose and order the items) and the tutorial pages. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndTutorialTest {
    /**
     * Returns the MainMenuFragment that the activity puts in android.R.id.content.
     */
    static MainMenuActivity.MainMenuFragment openMenu() {
        MainMenuActivity a = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        return (MainMenuActivity.MainMenuFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void menuItemsChosenAndOrderedAreKeptAfterARestart() throws Exception {
        MainMenuActivity.MainMenuFragment f = openMenu();
        for (String job : new String[] {"ocr_speak", "describe_region", "describe_icon", "caption", "copy_long_text"}) {
            assertTrue(job, f.findPreference(job) instanceof CheckBoxPreference); // the recognition jobs can be put in the menu
        }
        // The first default key starts checked. It is unchecked both through its listener, which
        // stores the change, and through setChecked, which updates the box itself.
        String key = AppSettings.defaultMainMenuKeys[0];
        CheckBoxPreference box = (CheckBoxPreference) f.findPreference(key);
        assertTrue(box.isChecked());
        box.getOnPreferenceChangeListener().onPreferenceChange(box, false);
        box.setChecked(false);

        // The first preference on the screen opens the order dialog.
        Preference order = f.getPreferenceScreen().getPreference(0);
        order.getOnPreferenceClickListener().onPreferenceClick(order);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(d).getView();
        String first = (String) list.getAdapter().getItem(0), second = (String) list.getAdapter().getItem(1);
        // An item that was just unchecked is no longer at the top of the order list.
        assertFalse(key.equals(first));
        list.performItemClick(null, 1, 0); // a plain click before any mark moves nothing
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Marking row 0 and then clicking row 2 moves the first item to position 2. For [A, B, C]
        // the stored order becomes [B, C, A], so the second item ends up first and the first item
        // third.
        list.performItemClick(null, 2, 0);
        // Idling the main looper runs the work posted by the positive button before the preference
        // is read.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); shadowOf(Looper.getMainLooper()).idle();
        JSONArray saved = new JSONArray(AppHelper.getStringPref(f.getActivity(), "KEY_menu_items", "[]"));
        assertEquals(second, saved.getString(0));
        assertEquals(first, saved.getString(2));

        // A restart: caches empty, the screen built again from storage.
        AppSettings.mainMenuSet = null;
        // With the cache cleared, getMainMenu has to rebuild the set, and it must not contain the
        // unchecked key.
        assertFalse(AppSettings.getMainMenu().contains(key));
        assertFalse(((CheckBoxPreference) openMenu().findPreference(key)).isChecked());
    }

    @Test
    public void tutorialPagesNextPreviousFinishAndOption() {
        TutorialsActivity t = Robolectric.buildActivity(TutorialsActivity.class).setup().get();
        TextView body = t.findViewById(R.id.bodyText);
        String page0 = body.getText().toString();
        // next changes the body text and prev brings the first page back.
        t.findViewById(R.id.next).performClick();
        assertFalse(page0.equals(body.getText().toString()));
        t.findViewById(R.id.prev).performClick();
        assertEquals(page0, body.getText().toString());
        // Starting on page 0, length minus one next clicks reach the last page. With six pages
        // that is five clicks.
        for (int i = 1; i < t.bodyTexts.length; i++) t.findViewById(R.id.next).performClick();
        assertEquals(6, t.bodyTexts.length);
        // On the last page the next button reads "finish", and clicking it starts CoursesActivity.
        assertEquals(t.getString(R.string.finish), ((TextView) t.findViewById(R.id.next)).getText().toString());
        t.findViewById(R.id.next).performClick();
        assertEquals(CoursesActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        // The TTS settings button opens TalkBackPreferencesActivity.
        t.findViewById(R.id.tts_settings).performClick();
        assertEquals(TalkBackPreferencesActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionAndLicenceFromItsAsset() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = ((TextView) a.findViewById(R.id.tv_version)).getText().toString();
        // The version label must be filled in and must not contain the text "null".
        assertTrue(version, version.length() > 0 && !version.contains("null"));
        assertEquals(a.getString(R.string.visit_website), ((TextView) a.findViewById(R.id.web_site)).getText().toString());
        a.findViewById(R.id.tv_open_source_license).performClick();
        // The licence is read from an asset and shown as the first item of a dialog.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString().contains("open source"));
    }
}
