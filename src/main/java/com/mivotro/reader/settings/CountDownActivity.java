/*
 * Shows the user's countdown list and drives each countdown through the shared CountDownTask
 * singleton. Without a stored token, only a login button is shown. Otherwise the list is requested
 * through RecordApi with a CallbackDispatcher tagged 11. Item actions stop a countdown, or start,
 * pause or resume it; each pause or resume writes the changed entry as JSON to preferences and
 * speaks a cue. After every action refreshItem reloads the matching entries and redraws the
 * adapter. The static countDowns list is also read by CountDownRecordInfoActivity to offer
 * countdown names when reassigning a record.
 */
package com.mivotro.reader.settings;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.mivotro.reader.TalkBackService;

import app.dallator.ActionListener;
import app.dallator.AppHelper;
import app.dallator.CommonUtils;
import app.dallator.CountDownAdapter;
import app.dallator.CountDownEntry;
import app.dallator.CountDownTask;
import app.dallator.RecordApi;
import app.dallator.StatLogger;
import app.camera.CallbackDispatcher;
import app.listeners.CountDownClickListener;
import app.util.DialogUtils;

import java.util.ArrayList;
import com.mivotro.reader.R;

public class CountDownActivity extends BaseActivity implements View.OnFocusChangeListener, ActionListener, View.OnClickListener {

    public int lastSelectedId;

    /**
     * Static, so it is shared across instances and other screens. refreshItem walks it by
     * countDownId, and CountDownRecordInfoActivity builds its reassign dialog from its names in
     * list order.
     */
    public static ArrayList<CountDownEntry> countDowns;
    public CountDownAdapter adapter;
    /**
     * -1 means no row is selected; requestResult resets it to -1 before each fetch.
     */
    public int selectedPosition = -1;

    public CountDownActivity() {
        lastSelectedId = 0;
    }

    @Override
    public final void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setTitle(R.string.act_count_down);

        StatLogger.logEvent(2, 0, 11, -1, -1, null, null, null);

        // Returning early leaves the list layout, its buttons and the first fetch unset, and
        // adapter stays null, so onResume will not fetch either.
        if (!CommonUtils.hasStoredToken(this)) {
            Button loginBtn = new Button(this);
            loginBtn.setText(R.string.login);
            loginBtn.setOnClickListener(new com.mivotro.reader.ViewClickListener(6, this));
            setContentView(loginBtn);
            return;
        }

        setContentView(R.layout.activity_count_down);

        View btn = findViewById(R.id.btn_add_count_down);
        // The null checks let a layout without these buttons load without a NullPointerException.
        if (btn != null) btn.setOnClickListener(this);

        btn = findViewById(R.id.btn_count_down_records);
        if (btn != null) btn.setOnClickListener(this);

        setViewText(R.id.btn_add_count_down, getString(R.string.count_down_add));
        setViewText(R.id.btn_count_down_records, getString(R.string.count_down_records));

        // Only the first fetch comes from onCreate; while adapter is null, onResume skips
        // fetching, so the two calls do not send duplicate requests.
        if (adapter == null) {
            requestResult();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Once the adapter exists, returning to this screen (for example from
        // CountDownRecordActivity) fetches the list again.
        if (adapter != null) requestResult();
    }

    public final void requestResult() {
        selectedPosition = -1;
        Log.i("CountDownActivity", "result: " + "test");
        // The tag 11 lets the dispatcher route the reply back to this activity.
        RecordApi.fetchRecordList(new CallbackDispatcher(11, this));
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
    }

    public static boolean isDialogCheckBoxChecked(CountDownActivity activity, AlertDialog dialog, int id) {
        return ((CheckBox) dialog.findViewById(id)).isChecked();
    }

    /**
     * Any failure yields 0: empty text, "abc" or a missing view all return 0, while "2.5" returns
     * 2.5.
     */
    public static float getDialogFloat(CountDownActivity activity, AlertDialog dialog, int id) {
        EditText editText = dialog.findViewById(id);
        float val = 0;
        try {
            String str = editText.getText().toString();
            val = Float.parseFloat(str);
        } catch (Exception e) {
        }
        return val;
    }

    /**
     * Returns the position of the first checked child. If none is checked it returns 1, not -1, so
     * the second option acts as the default. Every child must be a RadioButton, or the cast
     * throws.
     */
    public static int getCheckedRadioIndex(AlertDialog dialog, int groupId) {
        RadioGroup group = dialog.findViewById(groupId);
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton btn = (RadioButton) group.getChildAt(i);
            if (btn.isChecked()) return i;
        }
        return 1;
    }

    /**
     * index is a child position and must be in range. Checking one button in a RadioGroup unchecks
     * its siblings.
     */
    public static void setCheckedRadio(AlertDialog dialog, int groupId, int index) {
        RadioGroup group = dialog.findViewById(groupId);
        RadioButton btn = (RadioButton) group.getChildAt(index);
        btn.setChecked(true);
    }

    /**
     * action is the id of the clicked view. button1 stops the countdown, and layout cycles it
     * through start, pause and resume.
     */
    public final void onActionClick(int action, CountDownEntry item) {
        switch (action) {
            case R.id.button1:
                // The countdown is stopped only while it is running, but the row is refreshed
                // either way.
                if (item.isRunning()) {
                    CountDownTask.instance.stopCountDown(item.countDownId);
                    AppHelper.speak("count_down_end");
                }
                refreshItem(item);
                return;
            case R.id.layout: {
                TalkBackService tbs = TalkBackService.instance;
                // The pause and resume paths cast task.context to TalkBackService, so the action
                // is refused with a toast while no service instance exists.
                if (tbs == null) {
                    Toast.makeText(getActivity(), R.string.service_not_running, Toast.LENGTH_SHORT).show();
                    return;
                }
                // From API 31, exact alarms need a user-granted permission. If it is missing, the
                // system settings page for this package opens and the countdown is left untouched,
                // so the user must tap again after granting it.
                if (Build.VERSION.SDK_INT >= 31) {
                    AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    if (!am.canScheduleExactAlarms()) {
                        Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri);
                        getActivity().startActivity(intent);
                        return;
                    }
                }
                Log.i("CountDownActivity", "startOrPauseOrResumeCountDown: " + item);
                Log.i("CountDownActivity", "startOrPauseOrResumeCountDown: " + item.isRunning());
                Log.i("CountDownActivity", "startOrPauseOrResumeCountDown: " + item.paused);
                if (item.isRunning()) {
                    if (item.paused) {
                        // Resume: add the paused span to the total and store the entry again
                        CountDownTask task = CountDownTask.instance;
                        int countDownId = item.countDownId;
                        // Entries in the list are changed and saved only when
                        // ensureEntry(countDownId) returns false.
                        if (!task.ensureEntry(countDownId)) {
                            int size = ((ArrayList<?>) task.entries).size();
                            for (int i = 0; i < size; i++) {
                                CountDownEntry entry = (CountDownEntry) ((ArrayList<?>) task.entries).get(i);
                                if (countDownId == entry.countDownId) {
                                    entry.paused = false;
                                    // Example: paused at 10,000 ms and resumed at 25,000 ms gives
                                    // elapsed 15,000, so resumeTime grows by the full paused span.
                                    long elapsed = System.currentTimeMillis() - entry.pauseTime;
                                    entry.resumeTime += elapsed;
                                    // Each entry is stored under a key built from its own id, so
                                    // saving one countdown never overwrites another.
                                    AppHelper.putStringPref((TalkBackService) task.context,
                                            DialogUtils.keyOf(countDownId, "KEY_Count_Down_Data_"), entry.toJson());
                                }
                            }
                            // The alarm is rescheduled only on resume; the pause path writes state
                            // but schedules nothing.
                            task.scheduleAlarm();
                        }
                        AppHelper.speak("count_down_resume");
                    } else {
                        // Pause: remember when the pause began and store the entry
                        CountDownTask task = CountDownTask.instance;
                        int countDownId = item.countDownId;
                        if (!task.ensureEntry(countDownId)) {
                            int size = ((ArrayList<?>) task.entries).size();
                            for (int i = 0; i < size; i++) {
                                CountDownEntry entry = (CountDownEntry) ((ArrayList<?>) task.entries).get(i);
                                if (countDownId == entry.countDownId) {
                                    entry.paused = true;
                                    // This timestamp is what the resume path later subtracts from
                                    // the current time.
                                    entry.pauseTime = System.currentTimeMillis();
                                    AppHelper.putStringPref((TalkBackService) task.context,
                                            DialogUtils.keyOf(countDownId, "KEY_Count_Down_Data_"), entry.toJson());
                                }
                            }
                        }
                        AppHelper.speak("count_down_pause");
                    }
                } else {
                    // Clearing the pause state before starting keeps a stale pauseTime from an
                    // earlier run out of a later resume calculation.
                    item.paused = false;
                    item.pauseTime = 0;
                    CountDownTask task = CountDownTask.instance;
                    // Only the start path null-checks the task; the pause and resume paths use
                    // CountDownTask.instance directly.
                    if (task != null) {
                        task.startCountDown(item.countDownId);
                        AppHelper.speak("count_down_start");
                    }
                }
                refreshItem(item);
                return;
            }
        }
    }

    /**
     * Reloads every list entry with the same countDownId, then redraws the whole list.
     */
    public final void refreshItem(CountDownEntry item) {
        // Both countDowns and adapter must be non-null when an action arrives. If no entry matches
        // the id, only the redraw happens.
        int count = countDowns.size();
        for (int i = 0; i < count; i++) {
            CountDownEntry entry = countDowns.get(i);
            if (entry.countDownId == item.countDownId) {
                entry.reloadFromPrefs(getActivity());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_count_down: {
                StatLogger.logEvent(2, 0, 12, -1, -1, null, null, null);
                // The positive button is given a null listener here and replaced after show(),
                // because getButton returns null before the dialog is shown. A listener set
                // directly on the button also stops the dialog from closing on its own when OK is
                // pressed.
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.count_down_add)
                        .setView(R.layout.dialog_count_down)
                        .setPositiveButton(R.string.ok, null)
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                        new CountDownClickListener(this, dialog, 0));

                break;
            }
            case R.id.btn_count_down_records: {
                Intent intent = new Intent(getActivity(), CountDownRecordActivity.class);
                getActivity().startActivity(intent);
                break;
            }
        }
    }
}
