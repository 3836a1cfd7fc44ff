/*
 * Drives the countdown timers and, through its other kinds, screen-tracking tasks that reuse the
 * same fields with different types. For kind 0 the entries list holds CountDownEntry objects.
 * startCountDown and stopCountDown change one entry, persist it under its preference key and call
 * scheduleAlarm, which sets a single alarm clock for the nearest alert. The alarm's broadcast
 * reaches run through CountDownReceiver, and run plays the due alerts, stops finished timers and
 * persists them. Kinds 1 and 2 update or forward screen-name tracking, and any other kind logs a
 * screen_view event.
 */
package app.dallator;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackApplication;
import com.mivotro.reader.TalkBackService;

import app.util.DialogUtils;

import app.text.TextJoiner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import s1.AppServices;
import s1.EventBuilder;
import s1.EventSink;
import s1.ScreenEvent;
import s1.ScreenViewHandler;
import s1.TrackerHost;
import s1.TrackerSession;

/**
 * 倒计时
 */
public final class CountDownTask implements Runnable {

    /**
     * Selects the branch of run. The fields below hold different types for each kind, and each
     * branch casts them back to what its constructor stored.
     */
    public final int kind;
    /**
     * Kind 0: the list of CountDownEntry. Kinds 1 and 2: the screen name. Other kinds: the first
     * ScreenEvent.
     */
    public Object entries;
    /**
     * Read by CountDownReceiver when the alarm fires. If it is null, the broadcast does nothing.
     */
    public static CountDownTask instance;
    /**
     * Kind 0: the TalkBackService used for preferences and system services. Kinds 1 and 2: the
     * screen class, or null. Other kinds: the event Bundle.
     */
    public Object context;
    /**
     * Kind 0: the alarm PendingIntent, kept so it can be cancelled. Kinds 1 and 2: the screen id.
     * Other kinds: the second ScreenEvent.
     */
    public Object pendingAlarm;
    /**
     * Kind 0: the time of the last alarm set, used to avoid setting the same time twice. Other
     * kinds: the event timestamp.
     */
    public long lastAlarmTime;
    /**
     * Kind 0: the Handler that posts delayed speech. Other kinds: the target that receives the
     * work.
     */
    public Object handler;

    /**
     * context, entries and handler stay null here. context and handler must be set before the
     * countdown methods run, because those methods cast and use them.
     */
    public CountDownTask() {
        kind = 0;
    }

    /**
     * Finds the earliest upcoming alert among running, unpaused entries within the next two hours
     * and sets one alarm clock for it. When there is none, it cancels the existing alarm. Alerts
     * more than two hours away get no alarm on this call. entries must be non-null.
     */
    public void scheduleAlarm() {
        TalkBackService service = (TalkBackService) context;
        if (TalkBackService.instance == null) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        long twoHoursLater = 7200000L + currentTime;
        boolean found = false;
        int count = ((ArrayList) entries).size();
        for (int i3 = 0; i3 < count; i3++) {
            long nextAlertTime;
            CountDownEntry channel = (CountDownEntry) ((ArrayList) entries).get(i3);
            if (channel.isRunning() && !channel.paused) {
                if (channel.isRunning() && !channel.paused) {
                    long elapsedTime = currentTime - channel.startTime - channel.resumeTime;
                    // Milliseconds left until the end. elapsedTime already excludes resumeTime.
                    long durationTime = channel.durationMinutes * 60000 - elapsedTime;
                    long intervalTime = channel.alertInterval * 60000;
                    // Near the end, the alert goes one minute before the end, matching run's alert
                    // at durationMinutes - 1. If at most a minute is left, it goes at the end
                    // itself. Example: duration 25, interval 10 and 23 minutes elapsed leave 2
                    // minutes, so the alarm is set one minute ahead.
                    if (durationTime <= intervalTime) {
                        if (durationTime <= 60000L) {
                            nextAlertTime = durationTime + currentTime;
                        } else {
                            nextAlertTime = durationTime + currentTime - 60000L;
                        }
                    } else {
                        // Next multiple of the interval since the start. Example: duration 60,
                        // interval 10 and 23 minutes elapsed give now plus 7 minutes, at the
                        // 30-minute mark.
                        nextAlertTime = currentTime + intervalTime - (elapsedTime % intervalTime);
                    }
                } else {
                    nextAlertTime = -1L;
                }
                // Keeps the smallest time found. Starting from now plus two hours acts as the cap.
                if (nextAlertTime > 0L && nextAlertTime < twoHoursLater) {
                    twoHoursLater = nextAlertTime;
                    found = true;
                }
            }
        }
        // With nothing found, 0 fails the check below and leads to the cancel. An end already
        // passed but not yet stopped by a tick is set as it is, so its alarm fires at once.
        if (!found) {
            twoHoursLater = 0L;
        }
        if (twoHoursLater > 0L) {
            // Same time as the alarm already set, so nothing changes.
            if (lastAlarmTime == twoHoursLater) {
                return;
            }
            lastAlarmTime = twoHoursLater;
            Date formattedAlarmTime = new Date(twoHoursLater);
            SimpleDateFormat setAlarmManager = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
            // The same request code and intent make each call replace one PendingIntent.
            pendingAlarm = PendingIntent.getBroadcast(service, 0, new Intent(service, CountDownReceiver.class), PendingIntent.FLAG_IMMUTABLE);
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(twoHoursLater, (PendingIntent) pendingAlarm), (PendingIntent) pendingAlarm);
            // The thrown and caught exception prints the alarm time to the log. The return then
            // skips the cancel below.
            try {
                throw new RuntimeException("setAlarmManager " + setAlarmManager.format(formattedAlarmTime));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // Cancels only an alarm this instance set earlier. With none set, there is nothing to
        // cancel.
        if (pendingAlarm != null) {
            AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel((PendingIntent) pendingAlarm);
        }
    }

    /**
     * Returns the time text of the first running, unpaused entry that has one, followed by the
     * current clock time in the user's 12- or 24-hour format. Returns an empty string when no
     * entry qualifies or entries is null.
     */
    public String buildNotificationText() {
        if (entries != null) {
            int channelsCount = ((ArrayList) entries).size();
            int i = 0;
            while (i < channelsCount) {
                CountDownEntry channel = (CountDownEntry) ((ArrayList) entries).get(i);
                if (channel.isRunning() && !channel.paused) {
                    channel.updateRemaining();
                    String timeText = null;
                    // Count-up entries always give text. Countdown entries with zero or fewer
                    // minutes left give none, so the loop tries the next entry.
                    if (channel.mode != 0) {
                        timeText = TalkBackApplication.instance.getString(R.string.count_down_elapsed, channel.elapsedMinutes);
                    } else {
                        int i2 = channel.remainingMinutes;
                        if (i2 < 0) {
                            i2 = 0;
                        }
                        if (i2 <= 0) {
                            timeText = null;
                        } else {
                            timeText = TalkBackApplication.instance.getString(R.string.count_down_remaining, i2 < 0 ? 0 : i2);
                        }
                    }

                    if (timeText != null) {
                        StringBuilder sb = TextJoiner.newBuilder(timeText);
                        TalkBackService serviceContext = (TalkBackService) context;
                        sb.append(DateUtils.formatDateTime(serviceContext, System.currentTimeMillis(), android.text.format.DateFormat.is24HourFormat(serviceContext) ? DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_CAP_NOON | DateUtils.FORMAT_CAP_MIDNIGHT : DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_NOON | DateUtils.FORMAT_CAP_MIDNIGHT));
                        return sb.toString();
                    }
                    i++;
                } else {
                    i++;
                }
            }
        }
        return "";
    }

    /**
     * Returns true only when countdown id is neither listed nor loadable with a matching stored cid,
     * and callers then abort. A loaded entry is added to the list.
     */
    public boolean ensureEntry(int id) {
        if (entries == null) {
            entries = new ArrayList();
        }
        boolean channelPresent = false;
        int i2 = ((ArrayList) entries).size();
        int i3 = 0;
        while (i3 < i2) {
            if (id == ((CountDownEntry) ((ArrayList) entries).get(i3)).countDownId) {
                channelPresent = true;
            }
            i3++;
        }
        if (!channelPresent) {
            CountDownEntry channel = new CountDownEntry((TalkBackService) context, id);
            // The loaded id matches only when the stored JSON carried this cid. A failed parse
            // keeps -1.
            if (id == channel.countDownId) {
                ((ArrayList) entries).add(channel);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 开始计时
     */
    public void startCountDown(int id) {
        TalkBackService service = (TalkBackService) context;
        // On true the id is unknown, so nothing is started or scheduled. On false the entry is
        // already in the list.
        if (ensureEntry(id)) {
            return;
        }
        if (entries == null) {
            entries = new ArrayList();
        }
        boolean channelPresent = false;
        int i3 = ((ArrayList) entries).size();
        for (int i4 = 0; i4 < i3; i4++) {
            CountDownEntry channel = (CountDownEntry) ((ArrayList) entries).get(i4);
            if (id == channel.countDownId) {
                // Rereads the stored state, so alert progress persisted by run carries over into
                // this start.
                channel.reloadFromPrefs(service);
                channelPresent = true;
            }
        }
        if (!channelPresent) {
            CountDownEntry channel = new CountDownEntry(service, id);
            if (id == channel.countDownId) {
                ((ArrayList) entries).add(channel);
            }
        }
        int i6 = ((ArrayList) entries).size();
        for (int i7 = 0; i7 < i6; i7++) {
            CountDownEntry channel = (CountDownEntry) ((ArrayList) entries).get(i7);
            if (id == channel.countDownId) {
                // Starting resets the run clock: startTime is now and the pause and resume times
                // are zero, so elapsed minutes count from 0. The state is stored immediately.
                channel.active = true;
                channel.startTime = System.currentTimeMillis();
                channel.pauseTime = 0;
                channel.resumeTime = 0;
                AppHelper.putStringPref(service, DialogUtils.keyOf(id, "KEY_Count_Down_Data_"), channel.toJson());
            }
        }
        // Recomputes the alarm so the new entry's first alert is included.
        scheduleAlarm();
    }

    /**
     * 停止计时
     */
    public void stopCountDown(int id) {
        if (ensureEntry(id)) {
            return;
        }
        int i2 = ((ArrayList) entries).size();
        for (int i3 = 0; i3 < i2; i3++) {
            CountDownEntry channel = (CountDownEntry) ((ArrayList) entries).get(i3);
            if (id == channel.countDownId) {
                // stop acts only on a running entry. toJson then stores the entry as inactive
                // either way.
                channel.stop();
                AppHelper.putStringPref((TalkBackService) context, DialogUtils.keyOf(id, "KEY_Count_Down_Data_"), channel.toJson());
            }
        }
        // With the entry stopped, the alarm moves to the next remaining alert or is cancelled.
        scheduleAlarm();
    }

    @Override
    public final void run() {
        // Kind 0 is the alarm tick for countdowns, kinds 1 and 2 handle screen tracking, and every
        // other kind logs a screen_view.
        switch (kind) {
            case 0:
                TalkBackService serviceContext = (TalkBackService) context;
                Handler tickHandler = (Handler) handler;
                if (entries == null) {
                    return;
                }
                int i = ((ArrayList) entries).size();
                for (int i2 = 0; i2 < i; i2++) {
                    CountDownEntry channel = (CountDownEntry) ((ArrayList) entries).get(i2);
                    if (!channel.isRunning()) {
                    } else if (channel.paused) {
                    } else {
                        channel.updateRemaining();
                        boolean triggerAlert = false;
                        // lastAlertMinute stops one minute from alerting twice when run is called
                        // more than once within it. Alerts fall on each positive multiple of
                        // alertInterval and on the minute before the end. Example: duration 25
                        // with interval 10 alerts at 10, 20 and 24 minutes.
                        if (channel.elapsedMinutes != channel.lastAlertMinute) {
                            if (channel.elapsedMinutes > 0 && channel.elapsedMinutes % channel.alertInterval == 0) {
                                channel.lastAlertMinute = channel.elapsedMinutes;
                                triggerAlert = true;
                            } else if (channel.elapsedMinutes > 0 && channel.elapsedMinutes == channel.durationMinutes - 1) {
                                channel.lastAlertMinute = channel.elapsedMinutes;
                                triggerAlert = true;
                            }
                        }
                        if (triggerAlert) {
                            channel.updateRemaining();
                            if (channel.vibration) {
                                TalkBackService.instance.vibrateAlert();
                            }
                            if (channel.sound) {
                                // An interval alert that lands on the end plays the end cue.
                                // Example: duration 30 with interval 10 at 30 minutes.
                                if (channel.elapsedMinutes >= channel.durationMinutes) {
                                    TalkBackService.instance.playCue("count_down_end");
                                } else {
                                    TalkBackService.instance.playCue("count_down");
                                }
                            }
                            if (channel.voice) {
                                // The text is taken now and spoken one second later through the
                                // handler.
                                tickHandler.postDelayed(new SpeakRunnable(channel.getRemainingText(), 0), 1000L);
                            }
                            // Persisting keeps lastAlertMinute across later reloads from
                            // preferences.
                            AppHelper.putStringPref(serviceContext, "KEY_Count_Down_Data_" + channel.countDownId, channel.toJson());
                        }
                        // At the end the entry is stopped and stored. If an interval alert already
                        // fired in this tick, the end cues are not repeated. Example: duration 25
                        // with interval 10 at 25 minutes has no interval alert, so the end cues
                        // play here.
                        if (channel.elapsedMinutes >= channel.durationMinutes) {
                            if (!triggerAlert) {
                                if (channel.vibration) {
                                    TalkBackService.instance.vibrateAlert();
                                }
                                if (channel.sound) {
                                    TalkBackService.instance.playCue("count_down_end");
                                }
                                if (channel.voice) {
                                    tickHandler.postDelayed(new SpeakRunnable(channel.getRemainingText(), 1), 1000L);
                                }
                            }
                            channel.stop();
                            AppHelper.putStringPref(serviceContext, "KEY_Count_Down_Data_" + channel.countDownId, channel.toJson());
                        }
                    }
                }
                return;
            case 1: {
                String screenName = (String) entries;
                TrackerHost service = (TrackerHost) handler;
                String screenClassOverride = (String) context;
                // Without a screen class, the session takes the name only when it has none or
                // already has this one, and its screen event is cleared. A different current name
                // is left unchanged.
                if (screenClassOverride == null) {
                    TrackerSession session = service.session;
                    session.getScheduler().checkOnWorkerThread();
                    String currentScreenName = session.screenName;
                    if (currentScreenName == null || currentScreenName.equals(screenName)) {
                        session.screenName = screenName;
                        session.screenEvent = null;
                        return;
                    }
                    return;
                }
                String screenId = (String) pendingAlarm;
                // With a screen class, the session always takes the new name and an event built
                // from the screen id, class and timestamp.
                ScreenEvent screenEvent = new ScreenEvent(screenId, screenClassOverride, lastAlarmTime);
                TrackerSession session2 = service.session;
                session2.getScheduler().checkOnWorkerThread();
                String currentScreenName2 = session2.screenName;
                if (currentScreenName2 != null) {
                    currentScreenName2.equals(screenName);
                }
                session2.screenName = screenName;
                session2.screenEvent = screenEvent;
                return;
            }
            case 2: {
                EventSink handlerImpl = (EventSink) handler;
                String screenClassOverride = (String) context;
                String screenName2 = (String) entries;
                Object screenId = pendingAlarm;
                // Kind 2 passes the timestamp, screen id, class and name to the sink unchanged.
                handlerImpl.apply(lastAlarmTime, screenId, screenClassOverride, screenName2);
                return;
            }
            default:
                ScreenViewHandler viewHandler = (ScreenViewHandler) handler;
                Bundle bundle = (Bundle) context;
                ScreenEvent screenEvent2 = (ScreenEvent) entries;
                ScreenEvent screenEvent3 = (ScreenEvent) pendingAlarm;
                long longValue = lastAlarmTime;
                // The Bundle passed in is changed in place: the screen name and class keys are
                // removed before it becomes the event's parameters.
                bundle.remove("screen_name");
                bundle.remove("screen_class");

                AppServices appService = (AppServices) viewHandler.services;
                EventBuilder builder = appService.eventBuilder;
                AppServices.checkInitialized(builder);
                String eventName = "screen_view";
                viewHandler.logScreenView(screenEvent2, screenEvent3, longValue, true, builder.createEvent(eventName, bundle, null, false));
                return;
        }
    }

    /**
     * Kinds 1 and 2. target goes to handler, screenClass to context and screenName to entries.
     */
    public CountDownTask(Object target, String screenClass, String screenName, Object screenId, long timestamp, int kind) {
        // A kind other than 1 or 2 would take the default branch of run, which casts these fields
        // to other types.
        this.kind = kind;
        context = screenClass;
        entries = screenName;
        pendingAlarm = screenId;
        lastAlarmTime = timestamp;
        handler = target;
    }

    public CountDownTask(ScreenViewHandler screenViewHandler, Bundle bundle, ScreenEvent screenEvent, ScreenEvent screenEvent2, long timestamp) {
        this.kind = 3;
        context = bundle;
        entries = screenEvent;
        pendingAlarm = screenEvent2;
        lastAlarmTime = timestamp;
        // A null handler throws here at construction, not later when run is called.
        Objects.requireNonNull(screenViewHandler);
        handler = screenViewHandler;
    }
}
