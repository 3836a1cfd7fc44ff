/*
 * Exercises the countdown list, its record summary and the service's count_down hot key in
 * Robolectric, with data set up directly through the server's countdown and record endpoints. Each
 * test logs a fresh account in through CountDownTest.logIn, creates countdowns or records with
 * call, then opens the activities and waits on their adapters or row views, since loading does not
 * finish within setup. Running countdowns are read from CountDownTask.instance.entries, which both
 * the list rows and the hot key act on. walkSummary is the shared setup for the range tests: one
 * Walk countdown with ten-minute records at the given start times.
 */
package com.mivotro.reader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mivotro.reader.R;
import com.mivotro.reader.ServiceDriver;
import com.mivotro.reader.TalkBackService;
import com.mivotro.reader.TestServer;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import app.camera.AppSettings;
import app.dallator.CountDownEntry;
import app.dallator.CountDownTask;
import app.dallator.TokenStore;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CountDownMenuTest {
    /**
     * A GET on the server that returns the body decoded as UTF-8; try-with-resources closes the
     * stream even if reading fails, and any error propagates to the test.
     */
    private static String call(String query) throws Exception {
        try (InputStream in = new URL(TestServer.URL + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static View row(CountDownActivity list) {
        // Draws the first entry into a new view with no convertView, so each call shows the row as
        // the adapter would draw it now, with listeners acting on that entry.
        return list.adapter.getView(0, null, (ListView) list.findViewById(R.id.list_view));
    }

    /** A row's long-press menu edits the countdown; a tap starts, pauses and resumes it; the menu then deletes it. */
    @Test
    public void editPauseResumeAndDelete() throws Exception {
        CountDownTest.logIn();
        // Tea is created on the server before the list opens, so the list loads it as its only
        // entry.
        call("xz_cd_data.php?func=set&name=Tea&time=5&alert=5&token=" + TokenStore.getLoginToken());
        TalkBackService service = ServiceDriver.connect();
        // Lets AlarmManager report that exact alarms may be scheduled, which starting a countdown
        // goes on to use.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        CountDownActivity list = Robolectric.buildActivity(CountDownActivity.class).setup().get();
        TestServer.waitFor(() -> list.adapter != null && list.adapter.getCount() == 1);

        row(list).findViewById(R.id.layout).performLongClick();
        // The long-press menu has edit at item 0 and delete at item 1, which is used at the end.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // edit
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tea", ((EditText) edit.findViewById(R.id.editName)).getText().toString());
        assertEquals("5", ((EditText) edit.findViewById(R.id.txtMinute)).getText().toString());
        ((EditText) edit.findViewById(R.id.editName)).setText("Green tea");
        ((EditText) edit.findViewById(R.id.txtMinute)).setText("4");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close and the reloaded entry to carry the new name; the count
        // must still be 1, so the edit replaces the entry instead of adding one.
        TestServer.waitFor(() -> !edit.isShowing() && list.adapter.getCount() == 1
                && "Green tea".equals(((CountDownEntry) list.adapter.getItem(0)).name));
        // The server's own list must hold the new name as well.
        assertTrue(call("xz_cd_data.php?func=list&token=" + TokenStore.getLoginToken()).contains("Green tea"));
        assertEquals(4, ((CountDownEntry) list.adapter.getItem(0)).durationMinutes);

        row(list).findViewById(R.id.layout).performClick(); // start
        // Starting from the row adds the entry to CountDownTask.instance.entries; this same object
        // is kept to follow its state through pause, resume and stop.
        CountDownEntry running = (CountDownEntry) ((ArrayList<?>) CountDownTask.instance.entries).get(0);
        assertTrue(running.isRunning());
        row(list).findViewById(R.id.layout).performClick(); // pause
        assertTrue(running.paused);
        TextView status = row(list).findViewById(R.id.status);
        // A freshly drawn row must show the paused status text.
        assertEquals(list.getString(2131755179), status.getText().toString());
        // Captured while paused only for the failure message below, so a failing assert shows the
        // menu text before and after resume.
        String paused = AppSettings.describeMenuItem("count_down");
        // Moving pauseTime back 60000 ms makes the pause look a minute long; resume must then push
        // resumeTime forward by at least that much.
        running.pauseTime -= 60000L; // a minute in pause
        long before = running.resumeTime;
        row(list).findViewById(R.id.layout).performClick(); // resume
        assertFalse(running.paused);
        assertTrue(running.resumeTime - before >= 60000L);
        // After resume the menu item must describe the running countdown with 4, the edited
        // minutes.
        assertTrue(paused + " / " + AppSettings.describeMenuItem("count_down"),
                AppSettings.describeMenuItem("count_down").contains(list.getString(2131755177, 4)));
        // button1 stops the entry outright, while a tap on the row only toggles pause.
        row(list).findViewById(R.id.button1).performClick(); // stop
        assertFalse(running.isRunning());

        row(list).findViewById(R.id.layout).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // delete
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> list.adapter.getCount() == 0);
        // The entry leaves the list at once; the server's delete is posted without waiting for it.
        TestServer.waitFor(() -> {
            try {
                return !call("xz_cd_data.php?func=list&token=" + TokenStore.getLoginToken()).contains("Green tea");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** "Walk" with a ten-minute record at each start; the list loads it and today's summary shows one walk. */
    static CountDownRecordActivity walkSummary(long... starts) throws Exception {
        CountDownTest.logIn();
        // logIn saved the token, and every request below carries it in auth.
        String auth = "&token=" + TokenStore.getLoginToken();
        // The set call answers with JSON holding the new cid, which ties each record to this
        // countdown.
        String cid = new JSONObject(call("xz_cd_data.php?func=set&name=Walk&time=30&alert=10" + auth)).getString("cid");
        java.text.SimpleDateFormat f = app.dallator.RecordApi.dateFormat;
        // Each record runs from s to s + 600000 ms, ten minutes, formatted with RecordApi's format
        // and URL-encoded so the dates pass as query values.
        for (long s : starts)
            call("xz_cd_record.php?func=add&cid=" + cid + "&start=" + URLEncoder.encode(f.format(s), "UTF-8")
                    + "&end=" + URLEncoder.encode(f.format(s + 600000L), "UTF-8") + auth);
        CountDownActivity list = Robolectric.buildActivity(CountDownActivity.class).setup().get();
        // The list is loaded first; the summary is built only once the countdown shows in it.
        TestServer.waitFor(() -> list.adapter != null && list.adapter.getCount() == 1);
        CountDownRecordActivity summary = Robolectric.buildActivity(CountDownRecordActivity.class).setup().get();
        ViewGroup rows = summary.findViewById(2131296746);
        TestServer.waitFor(() -> rows.getChildCount() == 1);
        // One row per countdown; Walk 1 means the default range holds one record, so callers pass
        // exactly one start in today.
        assertTrue(((TextView) rows.getChildAt(0)).getText().toString().startsWith("Walk 1 "));
        return summary;
    }

    /** A custom range (start, then end) shows only its records in the summary and the details. */
    @Test
    public void recordsOfAChosenRange() throws Exception {
        Calendar day = new GregorianCalendar();
        day.add(Calendar.DAY_OF_MONTH, -3);
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        // Two records three days back at 10:00 and 11:00, plus one today that today() keeps at or
        // after midnight; the custom range over that day must count 2.
        long[] starts = {day.getTimeInMillis(), day.getTimeInMillis() + 3600000L, CountDownTest.today(System.currentTimeMillis(), 120000L)};
        CountDownRecordActivity summary = walkSummary(starts);
        ViewGroup rows = summary.findViewById(2131296746);

        summary.findViewById(2131296373).performClick();
        // The range menu has custom at item 4; rangePresets uses items 1 to 3.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4); // custom
        AlertDialog start = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker dialog's custom view nests two groups deep; the inner group holds a
        // DatePicker at 0 and a TimePicker at 1.
        ViewGroup pickers = (ViewGroup) ((ViewGroup) start.findViewById(android.R.id.custom)).getChildAt(0);
        pickers = (ViewGroup) pickers.getChildAt(0);
        ((DatePicker) pickers.getChildAt(0)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        start.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.idle();
        AlertDialog end = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the start opens a second dialog for the end; idle lets it show, and the
        // identity check proves a new dialog appeared.
        assertTrue(end != start);
        ViewGroup endPickers = (ViewGroup) ((ViewGroup) ((ViewGroup) end.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        ((DatePicker) endPickers.getChildAt(0)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The end picker starts at hour 23, so choosing only the day covers that day's records.
        assertEquals(23, ((TimePicker) endPickers.getChildAt(1)).getHour());
        end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Walk 2 counts the two records of that day; today's record falls outside the range.
        TestServer.waitFor(() -> rows.getChildCount() == 1 && ((TextView) rows.getChildAt(0)).getText().toString().startsWith("Walk 2 "));

        summary.findViewById(2131296371).performClick();
        // The details screen is built from the intent the summary started, so it gets the same
        // range.
        CountDownRecordInfoActivity info = Robolectric.buildActivity(CountDownRecordInfoActivity.class, shadowOf(summary).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> info.listView.getCount() == 2);
        java.text.SimpleDateFormat f = app.dallator.RecordApi.dateFormat;
        // names lists each record as name, start and end; the first is the 10:00 record of the
        // chosen day, ending 600000 ms after it.
        assertEquals("Walk " + f.format(starts[0]) + " - " + f.format(starts[0] + 600000L), info.names.get(0));
    }

    /** The hot key with two countdowns and none running offers them in a list; the one chosen starts. */
    @Test
    public void hotKeyOffersTheListAndStartsTheChosen() throws Exception {
        CountDownTest.logIn();
        call("xz_cd_data.php?func=set&name=Nap&time=20&alert=5&token=" + TokenStore.getLoginToken());
        call("xz_cd_data.php?func=set&name=Read&time=15&alert=5&token=" + TokenStore.getLoginToken());
        // With two countdowns stored, the key cannot simply start one and must ask which.
        TalkBackService service = ServiceDriver.connect();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        service.executeAction("count_down");
        // The chooser appears after the action returns; waiting for both a dialog and isShowing
        // avoids reading one that is not up yet.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView names = chooser.getListView();
        assertEquals(2, names.getCount());
        // Read is at position 1, after Nap, in the order the two were created.
        assertEquals("Read", names.getItemAtPosition(1));
        // entries may still be null when nothing has been started, so null and empty both count as
        // none started.
        assertTrue(CountDownTask.instance.entries == null || ((ArrayList<?>) CountDownTask.instance.entries).isEmpty()); // none started yet
        shadowOf(chooser).clickOnItem(1);
        // idle runs the posted start so entries holds the chosen countdown.
        TestServer.idle();
        ArrayList<?> entries = (ArrayList<?>) CountDownTask.instance.entries;
        assertEquals(1, entries.size());
        assertEquals("Read", ((CountDownEntry) entries.get(0)).name);
        assertTrue(((CountDownEntry) entries.get(0)).isRunning());
    }

    /** The presets yesterday, this month and last month each give the summary of their own range. */
    @Test
    public void rangePresets() throws Exception {
        Calendar yesterday = new GregorianCalendar();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 10);
        Calendar lastMonth = new GregorianCalendar();
        // The day is set to 15 before going back a month, so the date stays valid whatever the
        // length of either month.
        lastMonth.set(Calendar.DAY_OF_MONTH, 15);
        lastMonth.add(Calendar.MONTH, -1);
        lastMonth.set(Calendar.HOUR_OF_DAY, 10);
        long y = yesterday.getTimeInMillis(), m = lastMonth.getTimeInMillis();
        // Starts: one today, two yesterday at 10:00 and 11:00, and four on the 15th of last month
        // from 10:00, an hour apart.
        long[] starts = {CountDownTest.today(System.currentTimeMillis(), 120000L), y, y + 3600000L, m, m + 3600000L, m + 7200000L, m + 10800000L};
        CountDownRecordActivity summary = walkSummary(starts);
        ViewGroup rows = summary.findViewById(2131296746);

        boolean sameMonth = yesterday.get(Calendar.MONTH) == new GregorianCalendar().get(Calendar.MONTH);
        // Index 0 is unused. Yesterday gives 2. This month gives 3 (today plus yesterday's two)
        // when yesterday is in this month, else 1. Last month gives 4, or 6 when yesterday also
        // fell in it, as on the 1st.
        int[] expected = {0, 2, sameMonth ? 3 : 1, sameMonth ? 4 : 6}; // yesterday, this month, last month
        for (int preset = 1; preset <= 3; preset++) {
            summary.findViewById(2131296373).performClick();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(preset);
            // want is a new variable on each pass, so the lambda below checks that pass's text.
            String want = "Walk " + expected[preset] + " ";
            TestServer.waitFor(() -> rows.getChildCount() == 1 && ((TextView) rows.getChildAt(0)).getText().toString().startsWith(want));
        }
        Calendar first = new GregorianCalendar();
        // After the last-month preset, startTime must be the 1st of that month at hour 0.
        first.setTimeInMillis(summary.startTime);
        assertEquals(1, first.get(Calendar.DAY_OF_MONTH));
        assertEquals(lastMonth.get(Calendar.MONTH), first.get(Calendar.MONTH));
        assertEquals(0, first.get(Calendar.HOUR_OF_DAY));
    }
}
