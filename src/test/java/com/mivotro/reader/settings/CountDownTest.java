/*
 * Covers a countdown's life: adding it from the list, starting it from its row, the alarm that
 * ends it and the record it uploads. It also covers the adapter's row drawing, overdue alarms,
 * record edits in the details screen and the service hot key. Tests build their data on the server
 * through call and log in with logIn, which CountDownMenuTest also uses, and today keeps generated
 * record times inside the current day. Time is moved by editing an entry's startTime and firing
 * the scheduled alarm's PendingIntent directly, and results are awaited with TestServer.waitFor
 * because the looper is paused.
 */
package com.mivotro.reader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivotro.reader.R;
import com.mivotro.reader.ServiceDriver;
import com.mivotro.reader.TalkBackService;
import com.mivotro.reader.TestServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import app.camera.AppSettings;
import app.dallator.CountDownAdapter;
import app.dallator.CountDownEntry;
import app.dallator.CountDownTask;
import app.dallator.TokenStore;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CountDownTest {
    /**
     * A GET on the server returning the body as UTF-8, as in CountDownMenuTest; errors propagate.
     */
    private static String call(String query) throws Exception {
        try (InputStream in = new URL(TestServer.URL + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A moment ago ms before now, or today's midnight if that is later: today's records stay today from 00:00 on. */
    static long today(long now, long ago) {
        // Calendar.getInstance uses the default time zone, so this is local midnight.
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        midnight.setTimeInMillis(now);
        midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
        midnight.set(java.util.Calendar.MINUTE, 0);
        midnight.set(java.util.Calendar.SECOND, 0);
        midnight.set(java.util.Calendar.MILLISECOND, 0);
        // At 10:00 with ago 120000 this gives 09:58; at 00:01 now minus ago is 23:59 yesterday, so
        // midnight wins. With ago Long.MAX_VALUE, now minus ago is far below zero without
        // overflowing, so midnight is returned.
        return Math.max(midnight.getTimeInMillis(), now - ago);
    }

    /** A fresh account on the server stand-in, logged in as the login screen would leave it. */
    static void logIn() throws Exception {
        TestServer.ensureRunning();
        // nanoTime keeps each address new, so repeated calls never meet an earlier account.
        String email = "cd" + System.nanoTime() + "@test.org";
        // send_register has the server mail a code, register uses it with pw1, and login returns
        // the token that is then saved where the app reads it.
        call("xz_login.php?func=send_register&email=" + email);
        call("xz_login.php?func=register&pw=pw1&email=" + email + "&code=" + TestServer.mailedCode(email));
        String token = new JSONObject(call("xz_login.php?func=login&pw=pw1&email=" + email)).getString("token");
        TokenStore.saveLoginToken(RuntimeEnvironment.getApplication(), token);
    }

    private static String texts(View view) {
        // Flattens a view tree depth first into its visible TextView texts, each followed by |.
        // Hidden TextViews add nothing, and views that are neither TextView nor ViewGroup give an
        // empty string; Buttons and EditTexts count, being TextViews.
        if (view instanceof TextView) return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + "|" : "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    /** Add "Tea" (3 min, voice cue), start it from its row; the alarm at the end stops it and its record shows in today's summary. */
    @Test
    public void addRunAndRecordACountdown() throws Exception {
        long now = System.currentTimeMillis(); // from 00:00 to 00:03 it waits, so the three minutes taken off below stay today
        // Sleeps until at least 00:03:10, midnight plus 190000 ms. Later in the day the difference
        // is negative and Math.max makes it 0, so this keeps the start, moved back over three
        // minutes below, inside today.
        Thread.sleep(Math.max(0L, today(now, Long.MAX_VALUE) + 190000L - now));
        logIn();
        TalkBackService service = ServiceDriver.connect();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        CountDownActivity list = Robolectric.buildActivity(CountDownActivity.class).setup().get();
        TestServer.waitFor(() -> list.adapter != null);
        // A new account, so the loaded list must be empty.
        assertEquals(0, list.adapter.getCount());

        list.findViewById(2131296858).performClick();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editName)).setText("Tea");
        ((EditText) add.findViewById(R.id.txtMinute)).setText("3");
        ((CheckBox) add.findViewById(R.id.cbVoice)).setChecked(true);
        ((android.widget.RadioButton) ((ViewGroup) add.findViewById(R.id.rgMode)).getChildAt(0)).setChecked(true); // count down
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> !add.isShowing() && list.adapter.getCount() == 1);
        ListView rows = list.findViewById(R.id.list_view);
        View row = list.adapter.getView(0, null, rows);
        // The row's first visible text must be the title formatted for Tea and 3; texts(row) is
        // also the failure message, so a mismatch shows the whole row.
        assertTrue(texts(row), texts(row).startsWith(list.getString(2131755181, "Tea", 3) + "|"));

        row.findViewById(R.id.layout).performClick();
        CountDownEntry running = (CountDownEntry) ((ArrayList<?>) CountDownTask.instance.entries).get(0);
        // Tapping the row starts Tea, and the menu item must then describe it with its 3 minutes.
        assertTrue(running.isRunning());
        assertTrue(AppSettings.describeMenuItem("count_down"), AppSettings.describeMenuItem("count_down").contains(list.getString(2131755177, 3)));

        // Moving the start back 3 min 5 s puts the countdown 5 s past its end, and the alarm's
        // PendingIntent is sent directly instead of waiting for it.
        running.startTime -= 3 * 60000L + 5000L; // three minutes pass
        AlarmManager alarms = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        TestServer.waitFor(() -> !running.isRunning());
        // Errors count as not yet, so a failed request does not end the wait; sum 1 means one
        // record is stored.
        TestServer.waitFor(() -> { // the record upload reaches the server
            try {
                return call("xz_cd_record.php?func=check&token=" + TokenStore.getLoginToken()).contains("\"sum\":1");
            } catch (Exception e) {
                return false;
            }
        });

        CountDownRecordActivity records = Robolectric.buildActivity(CountDownRecordActivity.class).setup().get();
        ViewGroup summary = records.findViewById(2131296746);
        TestServer.waitFor(() -> summary.getChildCount() == 1);
        // The summary row for today must show Tea with one record of three minutes.
        assertEquals("Tea 1 次 3 分钟 ", ((TextView) summary.getChildAt(0)).getText().toString());
    }

    /** A row for an entry without an id, drawn into another row's view, keeps nothing of that row; an idle entry counts its minutes from its start time 0. */
    @Test
    public void aRowWithoutAnIdIsBlankAndAnIdleEntryCountsItsMinutes() throws Exception {
        ArrayList<CountDownEntry> items = new ArrayList<>();
        items.add(new CountDownEntry(new JSONObject("{\"cid\":7,\"name\":\"Tea\",\"time\":3}")));
        // An entry with only cid -1, and no name or time, is the blank case.
        items.add(new CountDownEntry(new JSONObject("{\"cid\":-1}")));
        CountDownAdapter adapter = new CountDownAdapter(RuntimeEnvironment.getApplication(), 0, R.layout.item_count_down, items);
        // Assigned after construction so getView reads exactly this list and layout.
        adapter.items = items;
        adapter.layoutResId = R.layout.item_count_down;
        View row = adapter.getView(0, null, null);
        assertTrue(texts(row), texts(row).contains("Tea"));
        // Drawing entry 1 into the view made for Tea must overwrite all of Tea's text, as a
        // ListView reuses row views.
        adapter.getView(1, row, null);
        assertFalse(texts(row), texts(row).contains("Tea"));
        // performClick returns false when no click listener ran, so the blank row has none.
        assertFalse(row.findViewById(R.id.layout).performClick());
        // An idle entry's start time is 0, so its elapsed minutes are all minutes since the epoch,
        // currentTimeMillis / 60000, with 1 allowed for a minute boundary between the two reads.
        assertEquals(System.currentTimeMillis() / 60000L, items.get(0).updateElapsed(), 1.0);
    }

    /** A countdown past its end that no alarm has stopped yet gets its alarm at once; the other running one keeps its own. */
    @Test
    public void anOverdueCountdownStopsAtOnceAndTheOtherKeepsItsAlarm() throws Exception {
        logIn();
        String auth = "&token=" + TokenStore.getLoginToken();
        // getInt here, since startCountDown takes the cid as an int.
        int tea = new JSONObject(call("xz_cd_data.php?func=set&name=Tea&time=5&alert=5" + auth)).getInt("cid");
        int nap = new JSONObject(call("xz_cd_data.php?func=set&name=Nap&time=20&alert=10" + auth)).getInt("cid");
        TalkBackService service = ServiceDriver.connect();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        CountDownActivity list = Robolectric.buildActivity(CountDownActivity.class).setup().get();
        TestServer.waitFor(() -> list.adapter != null && list.adapter.getCount() == 2); // both stored
        CountDownTask.instance.startCountDown(tea);
        CountDownTask.instance.startCountDown(nap);
        CountDownEntry first = (CountDownEntry) ((ArrayList<?>) CountDownTask.instance.entries).get(0);
        // Both started now; Tea, the first, is pushed back 5 min 5 s so its 5-minute end is
        // already past.
        first.startTime -= 5 * 60000L + 5000L; // its end passed 5 s ago
        // Rescheduling with Tea overdue makes the next alarm Tea's.
        CountDownTask.instance.scheduleAlarm();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
        alarms.getNextScheduledAlarm().operation.send();
        TestServer.waitFor(() -> !first.isRunning());
        // Firing that alarm stops Tea; the alarm scheduled next must lie in the future, with Nap's
        // end still about 20 minutes away.
        assertTrue(alarms.getNextScheduledAlarm().triggerAtTime > System.currentTimeMillis());
    }

    /** Today's records in detail: one is moved to another countdown, then two are deleted at once. */
    @Test
    public void reassignAndDeleteRecords() throws Exception {
        logIn();
        String auth = "&token=" + TokenStore.getLoginToken();
        // The cid is read as a string here because it goes straight into the record queries.
        String tea = new JSONObject(call("xz_cd_data.php?func=set&name=Tea&time=5&alert=5" + auth)).getString("cid");
        String run = new JSONObject(call("xz_cd_data.php?func=set&name=Run&time=20&alert=10" + auth)).getString("cid");
        java.text.SimpleDateFormat f = app.dallator.RecordApi.dateFormat;
        long now = System.currentTimeMillis();
        // Three 30 s Tea records starting 3, 2 and 1 minutes ago, none before midnight; the loop
        // counts down so they are added oldest first.
        for (int i = 3; i > 0; i--)
            call("xz_cd_record.php?func=add&cid=" + tea + "&start=" + java.net.URLEncoder.encode(f.format(today(now, i * 60000L)), "UTF-8")
                    + "&end=" + java.net.URLEncoder.encode(f.format(today(now, i * 60000L) + 30000L), "UTF-8") + auth);
        CountDownActivity list = Robolectric.buildActivity(CountDownActivity.class).setup().get();
        TestServer.waitFor(() -> list.adapter != null && list.adapter.getCount() == 2);
        CountDownRecordActivity summary = Robolectric.buildActivity(CountDownRecordActivity.class).setup().get();
        // One summary row, since only Tea has records.
        TestServer.waitFor(() -> ((ViewGroup) summary.findViewById(2131296746)).getChildCount() == 1);
        summary.findViewById(2131296371).performClick();
        CountDownRecordInfoActivity info = Robolectric.buildActivity(CountDownRecordInfoActivity.class, shadowOf(summary).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> info.listView.getCount() == 3);

        shadowOf(info.listView).performItemClick(0);
        // Tapping record 0 offers the countdowns; item 1 is Run, so the record moves there and its
        // name must start with Run.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // to "Run"
        TestServer.waitFor(() -> info.names.size() == 3 && info.names.get(0).startsWith("Run "));
        CountDownRecordActivity both = Robolectric.buildActivity(CountDownRecordActivity.class).setup().get();
        // A new summary now shows Tea and Run, as each countdown with records gets its own row.
        TestServer.waitFor(() -> ((ViewGroup) both.findViewById(2131296746)).getChildCount() == 2); // a row per countdown

        // The same button first turns on multi-select and then deletes the checked rows, here 1
        // and 2, the two still under Tea.
        info.findViewById(2131296372).performClick(); // multi-select
        info.listView.setItemChecked(1, true);
        info.listView.setItemChecked(2, true);
        info.findViewById(2131296372).performClick(); // delete the checked
        TestServer.waitFor(() -> info.listView.getCount() == 1);
        // The one left is the oldest record, started three minutes ago and now under Run.
        assertEquals(info.names.get(0), "Run " + f.format(today(now, 180000L)) + " - " + f.format(today(now, 180000L) + 30000L));
    }

    /** The service's count_down key starts the only countdown, and pressed again stops it. */
    @Test
    public void serviceHotKeyStartsAndStops() throws Exception {
        logIn();
        call("xz_cd_data.php?func=set&name=Nap&time=20&alert=5&token=" + TokenStore.getLoginToken());
        TalkBackService service = ServiceDriver.connect();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // With only Nap stored, the key starts it directly without a chooser.
        service.executeAction("count_down");
        TestServer.waitFor(() -> CountDownTask.instance.entries != null && ((ArrayList<?>) CountDownTask.instance.entries).size() == 1
                && ((CountDownEntry) ((ArrayList<?>) CountDownTask.instance.entries).get(0)).isRunning());
        CountDownEntry nap = (CountDownEntry) ((ArrayList<?>) CountDownTask.instance.entries).get(0);
        assertEquals("Nap", nap.name);
        // The second press finds Nap running and must stop it.
        service.executeAction("count_down");
        TestServer.waitFor(() -> !nap.isRunning());
    }
}
