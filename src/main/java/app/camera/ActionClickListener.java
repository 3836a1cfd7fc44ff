/*
 * Runs one of twelve numbered dialog-click actions (kinds 0 to 11) plus a default, chosen by kind,
 * with target cast to whatever object that action needs. The actions cover camera permission and
 * setup, one-time tip flags, closing screens, deleting a countdown both locally and on the server,
 * picking a date range for countdown records, paging download lists, choosing a sound file and
 * starting a countdown. Some kinds also use the dialog's which argument as data: the preset index
 * for kind 4, the paging start for kinds 7 and 8, the option for kind 10 and the list position for
 * the default. If target is the wrong type for its kind, the cast throws a ClassCastException at
 * click time.
 */
package app.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.mivotro.reader.R;
import com.mivotro.reader.CameraActivity;
import com.mivotro.reader.TalkBackService;
import com.mivotro.reader.Welcome;
import com.mivotro.reader.settings.CountDownActivity;
import com.mivotro.reader.settings.CountDownRecordActivity;
import com.mivotro.reader.settings.CoursesVoicerActivity;
import com.mivotro.reader.settings.LangDownloadActivity;
import com.mivotro.reader.settings.SoundDownloadActivity;
import com.mivotro.reader.settings.SoundEditActivity;
import com.mivotro.reader.settings.SoundManagerActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import app.dallator.AppHelper;
import app.dallator.CountDownEntry;
import app.dallator.CountDownTask;
import app.dallator.StatLogger;
import app.adapter.ApiClient;
import app.dialog.ChoiceClickListener;
import app.http.ConfigValueProvider;
import app.listeners.ButtonClickListener;
import app.listeners.DateTimePickClickListener;
import app.listeners.CoursesFocusRunnable;
import app.listeners.ItemDialogClickListener;

import app.util.DialogUtils;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick. Values 0 to 11 have their own branches, and any other value
     * runs the countdown-start default.
     */
    public final int kind;

    /**
     * Receiver of the action, cast per kind: an activity, a preference key string, or a listener
     * or runnable that carries the activity.
     */
    public final Object target;

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Each branch returns on its own. The which argument i is ignored by kinds that act on the
     * whole dialog and read as data by the others.
     */
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        String[] list;
        switch (this.kind) {
            case 0:
                CameraActivity cameraActivity = (CameraActivity) this.target;
                // The flag is stored before the permission check, so it is set whether or not the
                // permission is later granted.
                AppHelper.putBooleanPref(cameraActivity, "ai_camera", true);
                // A result other than 0 (not granted) requests the camera permission with request
                // code 0 and returns without building the layout.
                if (cameraActivity.checkCallingOrSelfPermission("android.permission.CAMERA") != 0) {
                    cameraActivity.requestPermissions(new String[]{"android.permission.CAMERA"}, 0);
                    return;
                } else {
                    // With the permission already held, the layout is built first and the display
                    // orientation is computed after it.
                    cameraActivity.buildLayout();
                    cameraActivity.computeDisplayOrientation();
                    return;
                }
            case 1:
                // In this branch target is the preference key itself, and the flag is written
                // through the running service instance.
                AppHelper.putBooleanPref(TalkBackService.instance, (String) this.target, true);
                return;
            case 2:
                ((Welcome) this.target).finish();
                return;
            case 3:
                ChoiceClickListener choiceClickListener = (ChoiceClickListener) this.target;
                CountDownEntry countDownEntry = (CountDownEntry) choiceClickListener.payload;
                // A running entry is marked inactive before it is removed from the lists below.
                if (countDownEntry.isRunning()) {
                    countDownEntry.active = false;
                }
                CountDownActivity countDownActivity = (CountDownActivity) choiceClickListener.target;
                int size = CountDownActivity.countDowns.size();
                int i3 = 0;
                while (i3 < size) {
                    int countDownId = ((CountDownEntry) CountDownActivity.countDowns.get(i3)).countDownId;
                    // selectedPosition holds a countDownId, not a list index. Only the first entry
                    // with a matching countDownId is removed.
                    if (countDownId != countDownActivity.selectedPosition) {
                        i3++;
                        continue;
                    }
                    HashMap hashMap = new HashMap();
                    hashMap.put("cid", Integer.valueOf(countDownId));
                    // The server delete is posted only when an entry with a matching id is found.
                    // If no id matches, nothing is sent and the list is unchanged.
                    AppHelper.postAuthorized("xz_cd_data.php", "del", hashMap, new ConfigValueProvider(17));
                    CountDownActivity.countDowns.remove(i3);
                    // Clears the stored data keyed by the id. For id 7 the key is
                    // KEY_Count_Down_Data_7.
                    AppHelper.putStringPref(countDownActivity.getActivity(), "KEY_Count_Down_Data_" + countDownActivity.selectedPosition, "");
                    break;
                }
                CountDownTask countDownTask = CountDownTask.instance;
                int i4 = countDownActivity.selectedPosition;
                // When ensureEntry returns false, the entry with the same countDownId is also
                // dropped from CountDownTask and its stored data cleared.
                if (!countDownTask.ensureEntry(i4)) {
                    int size2 = ((ArrayList) countDownTask.entries).size();
                    for (int i5 = 0; i5 < size2; i5++) {
                        if (i4 == ((CountDownEntry) ((ArrayList) countDownTask.entries).get(i5)).countDownId) {
                            ((ArrayList) countDownTask.entries).remove(i5);
                            AppHelper.putStringPref((TalkBackService) countDownTask.context, "KEY_Count_Down_Data_" + i4, "");
                            break;
                        }
                    }
                }
                // The adapter is refreshed after both lists are updated, and then the selection is
                // reset to -1.
                countDownActivity.adapter.notifyDataSetChanged();
                countDownActivity.selectedPosition = -1;
                return;
            case 4:
                // Date range presets: today, yesterday, this month, last month, custom
                CountDownRecordActivity countDownRecordActivity = (CountDownRecordActivity) this.target;
                // Every preset starts from now truncated to local midnight. Calendar fields 11 to
                // 14 are hour of day, minute, second and millisecond, and field 5 is day of month.
                long currentTimeMillis = System.currentTimeMillis();
                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                gregorianCalendar.setTime(new Date(currentTimeMillis));
                gregorianCalendar.set(11, 0);
                gregorianCalendar.set(12, 0);
                gregorianCalendar.set(13, 0);
                gregorianCalendar.set(14, 0);
                switch (i) {
                    case 0:
                        // Today runs from midnight to the current moment.
                        countDownRecordActivity.startTime = gregorianCalendar.getTimeInMillis();
                        countDownRecordActivity.endTime = currentTimeMillis;
                        countDownRecordActivity.loadRecords();
                        return;
                    case 1:
                        // For yesterday, the end of day is set first and then shifted back one
                        // day. At 10:00 on 15 March the end becomes 14 March 23:59:59.999, and
                        // zeroing the time gives a start of 14 March 00:00.
                        gregorianCalendar.set(11, 23);
                        gregorianCalendar.set(12, 59);
                        gregorianCalendar.set(13, 59);
                        gregorianCalendar.set(14, 999);
                        gregorianCalendar.add(5, -1);
                        countDownRecordActivity.endTime = gregorianCalendar.getTimeInMillis();
                        gregorianCalendar.set(11, 0);
                        gregorianCalendar.set(12, 0);
                        gregorianCalendar.set(13, 0);
                        gregorianCalendar.set(14, 0);
                        countDownRecordActivity.startTime = gregorianCalendar.getTimeInMillis();
                        countDownRecordActivity.loadRecords();
                        return;
                    case 2:
                        // This month runs from day 1 at midnight up to now.
                        gregorianCalendar.set(5, 1);
                        countDownRecordActivity.startTime = gregorianCalendar.getTimeInMillis();
                        countDownRecordActivity.endTime = currentTimeMillis;
                        countDownRecordActivity.loadRecords();
                        return;
                    case 3:
                        gregorianCalendar.set(11, 23);
                        gregorianCalendar.set(12, 59);
                        gregorianCalendar.set(13, 59);
                        gregorianCalendar.set(14, 999);
                        // Day 0 rolls back to the last day of the previous month. Reading the time
                        // next normalises the fields, so the later set(5, 1) lands on day 1 of
                        // that earlier month rather than the current one. At 15 March the range is
                        // 1 February 00:00 to the end of 28 or 29 February.
                        gregorianCalendar.set(5, 0);
                        countDownRecordActivity.endTime = gregorianCalendar.getTimeInMillis();
                        gregorianCalendar.set(11, 0);
                        gregorianCalendar.set(12, 0);
                        gregorianCalendar.set(13, 0);
                        gregorianCalendar.set(14, 0);
                        gregorianCalendar.set(5, 1);
                        countDownRecordActivity.startTime = gregorianCalendar.getTimeInMillis();
                        countDownRecordActivity.loadRecords();
                        return;
                    case 4:
                        // For a custom range, a scrollable date picker and a 24-hour time picker
                        // set to 00:00 ask for the start time. Both pickers go to
                        // DateTimePickClickListener, which handles the confirm button.
                        ScrollView scrollView = new ScrollView(countDownRecordActivity);
                        LinearLayout linearLayout = new LinearLayout(countDownRecordActivity);
                        scrollView.addView(linearLayout);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        DatePicker datePicker = new DatePicker(countDownRecordActivity);
                        TimePicker timePicker = new TimePicker(countDownRecordActivity);
                        timePicker.setIs24HourView(Boolean.TRUE);
                        timePicker.setHour(0);
                        timePicker.setMinute(0);
                        linearLayout.addView(datePicker);
                        linearLayout.addView(timePicker);
                        DialogUtils.showWithNegativeButton(new AlertDialog.Builder(countDownRecordActivity).setTitle(R.string.pick_start_time).setView(scrollView).setPositiveButton(R.string.confirm, new DateTimePickClickListener(countDownRecordActivity, datePicker, timePicker, 0)), R.string.cancel, null);
                        return;
                    default:
                        return;
                }
            case 5:
                // Logs a statistics event before closing the activity that the runnable holds.
                StatLogger.logEvent(1, 1, 3, 9, -1, null, null, null);
                ((CoursesFocusRunnable) this.target).activity.finish();
                return;
            case 6:
                ((CoursesVoicerActivity) this.target).finish();
                return;
            case 7:
                LangDownloadActivity langDownloadActivity = (LangDownloadActivity) this.target;
                // The clicked index becomes the paging start. The list is then reloaded by the
                // mode in pageSize: 0 general list, 1 weekly, 2 mine, 3 keyword search. Any other
                // value falls back to the general list.
                langDownloadActivity.start = i;
                int i7 = langDownloadActivity.pageSize;
                if (i7 == 0) {
                    langDownloadActivity.loadList();
                    return;
                }
                if (i7 == 1) {
                    LangDownloadActivity.loadWeek(langDownloadActivity);
                    return;
                } else if (i7 == 2) {
                    LangDownloadActivity.loadMine(langDownloadActivity);
                    return;
                } else if (i7 != 3) {
                    langDownloadActivity.loadList();
                    return;
                } else {
                    LangDownloadActivity.searchKeyword(langDownloadActivity);
                    return;
                }
            case 8:
                SoundDownloadActivity soundDownloadActivity = (SoundDownloadActivity) this.target;
                // Same paging scheme as the language list, with the mode read from index: 0
                // general, 1 weekly, 2 mine, 3 search, and anything else the general list.
                soundDownloadActivity.start = i;
                int i8 = soundDownloadActivity.index;
                if (i8 == 0) {
                    soundDownloadActivity.loadList();
                    return;
                }
                if (i8 == 1) {
                    SoundDownloadActivity.loadWeekly(soundDownloadActivity);
                    return;
                } else if (i8 == 2) {
                    SoundDownloadActivity.loadMine(soundDownloadActivity);
                    return;
                } else if (i8 != 3) {
                    soundDownloadActivity.loadList();
                    return;
                } else {
                    SoundDownloadActivity.searchAudio(soundDownloadActivity);
                    return;
                }
            case 9:
                ((SoundEditActivity) this.target).finish();
                return;
            case 10:
                ButtonClickListener buttonClickListener = (ButtonClickListener) this.target;
                int i9 = buttonClickListener.position;
                SoundEditActivity soundEditActivity = buttonClickListener.activity;
                // Option 0 offers the file names in the app's sound directory as dialog items,
                // with a positive button handled by ButtonClickListener kind 0. Any other option
                // opens the system content picker for audio.
                if (i == 0) {
                    list = AppHelper.getSoundDir(soundEditActivity).list();
                    DialogUtils.showWithNegativeButton(new AlertDialog.Builder(soundEditActivity).setItems(list, new ItemDialogClickListener(soundEditActivity, i9, list, 1)).setPositiveButton(R.string.sound_pick, new ButtonClickListener(soundEditActivity, i9, 0)), R.string.cancel, null);
                    return;
                } else {
                    // The slot position is stored on the activity before launching, because the
                    // picker's result arrives later in a separate activity-result callback under
                    // request code 4444.
                    soundEditActivity.selectedIndex = i9;
                    Intent intent = new Intent("android.intent.action.GET_CONTENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setType("audio/*");
                    soundEditActivity.startActivityForResult(intent, 4444);
                    return;
                }
            case 11:
                // Records that the shared-sound tip has been seen.
                AppHelper.putBooleanPref((SoundManagerActivity) this.target, "sound_shared_tip", true);
                return;
            default:
                // Default branch: target is a dispatcher whose target ApiClient holds the service
                // in state and the countdown list in data. The value i is the clicked position in
                // that list.
                Object[] objArr = new Object[1];
                ApiClient taskHandler = (ApiClient) ((CallbackDispatcher) this.target).target;
                Context context = (TalkBackService) taskHandler.state;
                objArr[0] = ((CountDownEntry) ((ArrayList) taskHandler.data).get(i)).name;
                AppHelper.announceText(context.getString(R.string.count_down_starting, objArr));
                CountDownEntry selectedEntry = (CountDownEntry) ((ArrayList) taskHandler.data).get(i);
                // The entry's pause flag and pause time are cleared before the task is told to
                // start the countdown by its id.
                selectedEntry.paused = false;
                selectedEntry.pauseTime = 0L;
                CountDownTask.instance.startCountDown(selectedEntry.countDownId);
                AppHelper.speak("count_down_start");
                return;
        }
    }
}
