/*
 * Tests the launch consent flow and the settings screen against the local TestServer, including
 * the preferences for gestures, hot keys, translation and OCR languages, games and the clock, and
 * the stat-event upload queue. openSettings builds the preferences activity and returns its
 * SettingsFragment. Most tests then call a preference's change or click listener directly, which
 * runs the app's handler without any UI, and call setValue themselves where the stored value
 * matters. Server-backed dialogs and uploads finish off the main thread and are awaited with
 * TestServer.waitFor. Static state is shared between tests, including the shown-dialog lists,
 * AppSettings caches and StatLogger's queue, so some tests reset or restore it.
 */
package com.mivotro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import app.camera.AppSettings;
import app.dallator.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Launch (Welcome) and the settings screen's jobs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void server() throws Exception {
        // Started once and reused, since most tests load text from it or send data to it.
        TestServer.ensureRunning();
    }

    static TalkBackPreferencesActivity.SettingsFragment openSettings() {
        TalkBackPreferencesActivity a = Robolectric.buildActivity(TalkBackPreferencesActivity.class).setup().get();
        // The settings fragment sits in the R.id.content container.
        return (TalkBackPreferencesActivity.SettingsFragment) a.getFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void welcomeShowsPolicyAgreeOpensSettingsRefuseCloses() throws Exception {
        Welcome w = Robolectric.buildActivity(Welcome.class).setup().get();
        // Welcome shows two dialogs, consent first and then the policy, whose text comes from the
        // server.
        TestServer.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(policy).getItems()[0].toString().contains("Privacy policy"));
        AlertDialog consent = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        // Refusing consent finishes the activity.
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); shadowOf(Looper.getMainLooper()).idle();
        assertTrue(w.isFinishing());

        // The shown-dialog list still holds the first launch's two dialogs, so this launch's
        // consent dialog is at index 2; agreeing opens the settings activity.
        Welcome w2 = Robolectric.buildActivity(Welcome.class).setup().get();
        ((AlertDialog) ShadowDialog.getShownDialogs().get(2)).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TalkBackPreferencesActivity.class.getName(), shadowOf(w2).getNextStartedActivity().getComponent().getClassName());
        // Consent is remembered: the next start goes straight on.
        Welcome w3 = Robolectric.buildActivity(Welcome.class).setup().get();
        assertTrue(w3.isFinishing());
    }

    @Test
    public void gestureChoiceShowsItsActionAndResetBringsDefaults() {
        TalkBackPreferencesActivity.SettingsFragment f = openSettings();
        ListPreference g = (ListPreference) f.findPreference("gesture_3");
        // Takes the sixth entry value, any action other than the default.
        String other = g.getEntryValues()[5].toString();
        // Calling the listener only checks and applies the change; setValue is what stores it in
        // the preference.
        assertTrue(g.getOnPreferenceChangeListener().onPreferenceChange(g, other));
        g.setValue(other);
        // The summary shows the chosen action's label, and the per-gesture lookup returns the new
        // action.
        assertEquals(AppSettings.lookupLabel(other), g.getSummary());
        assertEquals(other, AppSettings.getGestureAction(3));

        // Reset asks for confirmation, and its positive button restores gesture 3's default in
        // both the preference and the cache.
        f.findPreference("reset_gesture").getOnPreferenceClickListener().onPreferenceClick(f.findPreference("reset_gesture"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppSettings.defaultGestureNames[3], g.getValue());
        assertEquals(AppSettings.defaultGestureNames[3], AppSettings.getGestureAction(3));
    }

    @Test
    public void changeMadeElsewhereRefreshesTheCache() {
        openSettings();
        // A seeded cache value is dropped to null when the preference changes elsewhere. The
        // stored value is flipped because preference listeners fire only on a real change.
        AppSettings.idSpeak = Boolean.TRUE;
        boolean was = AppHelper.getBooleanPref(TalkBackApplication.instance, "speak_id", false);
        AppHelper.putBooleanPref(TalkBackApplication.instance, "speak_id", !was);
        assertNull(AppSettings.idSpeak);
    }

    @Test
    public void hotKeyIsSetStoredAsJsonAndCleared() {
        TalkBackPreferencesActivity.SettingsFragment f = openSettings();
        PreferenceScreen hot = (PreferenceScreen) f.findPreference("hot_key");
        for (String job : new String[] {"ocr_speak", "describe_region", "describe_icon", "caption", "copy_long_text"}) {
            // A title without underscores shows that the job is offered with its label, not its
            // raw key.
            assertTrue(job, !hot.findPreference(job).getTitle().toString().contains("_")); // offered, with its label
        }
        Preference item = null;
        // Picks the first entry that has a click listener, which is one that can be assigned a
        // key.
        for (int i = 0; i < hot.getPreferenceCount() && item == null; i++) {
            if (hot.getPreference(i).getOnPreferenceClickListener() != null) item = hot.getPreference(i);
        }
        item.getOnPreferenceClickListener().onPreferenceClick(item);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Ctrl+A key-up: its combination becomes the summary and is stored in the JSON of hot_key.
        KeyEvent up = new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0, KeyEvent.META_CTRL_ON);
        d.dispatchKeyEvent(up);
        String key = item.getSummary().toString();
        assertTrue(key.startsWith("Ctrl+"));
        assertTrue(AppHelper.getStringPref(f.getActivity(), "hot_key", "").contains(key));

        item.getOnPreferenceClickListener().onPreferenceClick(item);
        // Opening the same entry again and pressing positive clears the key, leaving an empty JSON
        // object.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{}", AppHelper.getStringPref(f.getActivity(), "hot_key", ""));
    }

    @Test
    public void policyAndAgreementButtonsShowTheServersText() throws Exception {
        TalkBackPreferencesActivity a = Robolectric.buildActivity(TalkBackPreferencesActivity.class).setup().get();
        // btn_protocol1 shows the policy and btn_protocol2 the agreement, both fetched from the
        // server; the reset between them makes waitFor wait for the new dialog.
        a.findViewById(R.id.btn_protocol1).performClick();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Privacy policy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        ShadowAlertDialog.reset();
        a.findViewById(R.id.btn_protocol2).performClick();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("User agreement", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        // The grant button closes the screen.
        a.findViewById(R.id.btn_grant).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void noticesListedAndFeedbackSentWithTheStoredEmail() throws Exception {
        TalkBackPreferencesActivity.SettingsFragment f = openSettings();
        ShadowAlertDialog.reset();
        // The notices come from the server, which holds two of them.
        f.findPreference("app_notice").performClick(f.getPreferenceScreen());
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);

        // The unique address makes the feedback match below come from this run and not an earlier
        // one.
        String mail = "fb" + System.nanoTime() + "@example.org";
        AppHelper.putStringPref(f.getActivity(), "KEY_USER_EMAIL", mail);
        f.findPreference("feedback").performClick(f.getPreferenceScreen());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        android.view.ViewGroup form = (android.view.ViewGroup) shadowOf(d).getView();
        // The form's first field is prefilled with the stored email, and the second takes the
        // message.
        assertEquals(mail, ((android.widget.EditText) form.getChildAt(0)).getText().toString());
        ((android.widget.EditText) form.getChildAt(1)).setText("the clock speaks twice");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); shadowOf(Looper.getMainLooper()).idle();
        // The server logs feedback as the email, a colon and the message.
        TestServer.waitFor(() -> {
            try {
                return TestServer.get("_feedback").contains(mail + ": the clock speaks twice");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void eventsUploadedAtOpenAndBootReloadsTheRunningService() throws Exception {
        // Opening the settings uploads pending events, so the queue empties.
        app.dallator.StatLogger.logEvent(2, 0, 99, -1, -1, "boot", null, null);
        openSettings();
        TestServer.waitFor(() -> app.dallator.StatLogger.pendingEvents.length() == 0);

        TalkBackService service = Robolectric.setupService(TalkBackService.class);
        service.onServiceConnected();
        // A boot broadcast reloads the running service, which shows as a new speaker object.
        Object speaker = service.speaker;
        new BootReceiver().onReceive(TalkBackApplication.instance, new android.content.Intent(android.content.Intent.ACTION_BOOT_COMPLETED));
        assertTrue(service.speaker != speaker);
    }

    /** An event logged while an upload is on its way stays queued when the upload succeeds. */
    @Test
    public void anEventLoggedDuringAnUploadStaysQueued() throws Exception {
        // Waits out any upload still running from an earlier test, so the snapshot below is the
        // whole queue.
        TestServer.waitFor(() -> !app.dallator.StatLogger.uploading);
        app.dallator.StatLogger.logEvent(2, 0, 99, -1, -1, "sent", null, null);
        // The snapshot is the batch sent. An event logged after it and before the upload must
        // survive, so after success only "later" remains queued.
        org.json.JSONArray sent = new org.json.JSONArray(app.dallator.StatLogger.pendingEvents.toString());
        app.dallator.StatLogger.logEvent(2, 0, 99, -1, -1, "later", null, null);
        new app.dallator.StatUploadThread(sent.length(), sent.toString()).run();
        assertEquals(1, app.dallator.StatLogger.pendingEvents.length());
        assertEquals("later", app.dallator.StatLogger.pendingEvents.getJSONObject(0).getString("t0"));
    }

    @Test
    public void translationLanguagesAreKeptPerFunctionAndOcrLanguageListed() {
        TalkBackPreferencesActivity.SettingsFragment f = openSettings();
        ListPreference func = (ListPreference) f.findPreference("trans_func");
        // Each translation function has its own source-language preference: ov2 offers 36
        // languages and ov1 offers 70.
        func.getOnPreferenceChangeListener().onPreferenceChange(func, "ov2");
        func.setValue("ov2");
        ListPreference from = (ListPreference) f.findPreference("trans_fromov2");
        assertEquals(36, from.getEntryValues().length);
        from.getOnPreferenceChangeListener().onPreferenceChange(from, "ja");
        from.setValue("ja");
        assertEquals("ja", AppSettings.getTransFrom());

        func.getOnPreferenceChangeListener().onPreferenceChange(func, "ov1");
        func.setValue("ov1");
        ListPreference from1 = (ListPreference) f.findPreference("trans_fromov1");
        assertEquals(70, from1.getEntryValues().length);
        // Switching to ov1 keeps the language saved for ov2.
        assertEquals("ja", AppHelper.getStringPref(f.getActivity(), "trans_fromov2", ""));

        ListPreference ocr = (ListPreference) f.findPreference("ocr_lang");
        // The OCR list offers ten languages, and the chosen one is read back from AppSettings.
        assertEquals(10, ocr.getEntryValues().length);
        ocr.getOnPreferenceChangeListener().onPreferenceChange(ocr, "ko");
        ocr.setValue("ko");
        assertEquals("ko", AppSettings.getOcrLang());
    }

    @Test
    public void gameListFilledWithLauncherAppsAndChoiceCached() throws Exception {
        TalkBackPreferencesActivity.SettingsFragment f = openSettings();
        android.preference.MultiSelectListPreference games = (android.preference.MultiSelectListPreference) f.findPreference("game_list");
        // The game list is filled with launcher apps off the main thread, so the test waits for
        // entries, and this app is among them.
        TestServer.waitFor(() -> games.getEntryValues().length > 0);
        assertTrue(java.util.Arrays.asList(games.getEntryValues()).contains(f.getActivity().getPackageName()));
        java.util.Set<String> chosen = java.util.Collections.singleton(f.getActivity().getPackageName());
        // The chosen set is cached in AppSettings.gameList as a list.
        games.getOnPreferenceChangeListener().onPreferenceChange(games, chosen);
        assertEquals(new java.util.ArrayList<>(chosen), AppSettings.gameList);
    }

    @Test
    public void clockSwitchAsksForExactAlarmsThenSchedulesInTheService() {
        TalkBackService service = Robolectric.setupService(TalkBackService.class);
        service.onServiceConnected();
        TalkBackPreferencesActivity.SettingsFragment f = openSettings();
        Preference clock = f.findPreference("clock_enabled");
        // While exact alarms are not allowed, the switch refuses the change and opens the system
        // request screen.
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertTrue(!clock.getOnPreferenceChangeListener().onPreferenceChange(clock, true));
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", shadowOf(f.getActivity()).getNextStartedActivity().getAction());

        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Once they are allowed, the running service schedules an alarm for clockAlarmTime, which
        // lies in the future.
        assertTrue(clock.getOnPreferenceChangeListener().onPreferenceChange(clock, true));
        android.app.AlarmManager alarms = (android.app.AlarmManager) service.getSystemService(android.content.Context.ALARM_SERVICE);
        assertEquals(service.clockAlarmTime, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertTrue(service.clockAlarmTime > System.currentTimeMillis());
        // Clears the cached flag so that later tests read the preference again.
        AppSettings.clockEnabled = null;
    }

    /** Phone listener, proximity, sound pack and speech flag switched in the settings reach the running service. */
    @Test
    public void settingChangesReachTheRunningService() throws Exception {
        TalkBackService service = Robolectric.setupService(TalkBackService.class);
        service.onServiceConnected();
        TalkBackPreferencesActivity.SettingsFragment f = openSettings();
        // Auto-answer switched on and then off leaves the listener in place, since incoming calls
        // are still spoken.
        change(f, "speak_coming_call", true);
        change(f, "action_answer", true);
        change(f, "action_answer", false); // auto-answer off: calls are still spoken
        assertTrue(service.phoneListener != null);
        change(f, "speak_coming_call", false);
        assertNull(service.phoneListener);

        change(f, "action_proximity", true);
        assertTrue(service.proximityListener.active);
        change(f, "action_proximity", false);
        assertTrue(!service.proximityListener.active);

        // A pack is a folder inside the sound directory with a config JSON file; here the config
        // maps focus to f.ogg.
        java.io.File pack = new java.io.File(AppHelper.getSoundDir(service), "bells");
        pack.mkdirs();
        java.nio.file.Files.write(new java.io.File(pack, "config").toPath(), "{\"focus\":\"f.ogg\"}".getBytes());
        change(f, "sound_package", pack.getPath());
        assertEquals(pack, service.soundPlayer.packDir);
        assertEquals("f.ogg", service.soundPlayer.config.optString("focus"));
        // When the named folder is missing, packDir becomes null.
        change(f, "sound_package", new java.io.File(AppHelper.getSoundDir(service), "none").getPath()); // no such pack: built-in tones
        assertNull(service.soundPlayer.packDir);

        // The service's info comes from the system connection, which the host lacks (getServiceInfo() is null): the cache is checked.
        change(f, "tts_a11y", false);
        assertTrue(!AppSettings.getTtsA11y());
    }

    /**
     * Asserts that the listener accepts the value without calling setValue, so only the listener's
     * effects are tested.
     */
    static void change(TalkBackPreferencesActivity.SettingsFragment f, String key, Object value) {
        Preference p = f.findPreference(key);
        assertTrue(p.getOnPreferenceChangeListener().onPreferenceChange(p, value));
    }
}
