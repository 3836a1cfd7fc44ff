/*
 * Holds one countdown or count-up timer, loaded from a JSON object or from the preference stored
 * under its id, and written back with toJson. Elapsed and remaining minutes are recomputed from
 * the wall-clock start, pause and resume times whenever isRunning, getTimeText or updateRemaining
 * is called. Reading the status or time text therefore refreshes these fields as a side effect.
 * stop resets the run state and may upload a usage record.
 */
package app.dallator;

import android.content.ContextWrapper;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackApplication;
import com.mivotro.reader.TalkBackService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 倒计时数据
 */
public final class CountDownEntry {

    /**
     * type, cost and get are read by loadFromJson but not written by toJson.
     */
    public int type;
    public int cost;
    public int get;
    /**
     * ID
     */
    public int countDownId = -1;
    /**
     * 名称
     */
    public String name = "";
    /**
     * 计时时长(分钟)
     */
    public int durationMinutes = 10;
    /**
     * 提醒间隔(分钟)
     */
    public int alertInterval = 10;
    /**
     * 模式
     * 0：倒计时
     * 非0：计时
     */
    public int mode = 0;
    /**
     * 上次提示过的经过分钟数
     */
    public int lastAlertMinute = 0;
    /**
     * 剩余时间(分钟)
     */
    public int remainingMinutes = 0;
    /**
     * 经过时间(分钟)
     */
    public int elapsedMinutes = 0;
    /**
     * 是否在计时
     */
    public boolean active = false;
    /**
     * 是否暂停
     */
    public boolean paused = false;
    /**
     * 是否振动
     */
    public boolean vibration = true;
    /**
     * 是否有声音
     */
    public boolean sound = true;
    /**
     * 是否有语音
     */
    public boolean voice = true;
    /**
     * 开始时间
     */
    public long startTime = 0;
    /**
     * 暂停时间
     */
    public long pauseTime = 0;
    /**
     * 恢复时间
     */
    public long resumeTime = 0;

    /**
     * 从存储加载计时数据
     */
    public CountDownEntry(TalkBackService service, int id) {
        // When parsing yields null, the field defaults stay, including countDownId -1. Callers
        // compare countDownId with id to detect this.
        JSONObject countDownData = JsonUtil.parseJsonObject(AppHelper.getStringPref(service, "KEY_Count_Down_Data_" + id, ""));
        if (countDownData == null) {
            return;
        }
        loadFromJson(countDownData);
    }

    /**
     * 计时状态文本
     */
    public final String getStatusText() {
        if (!isRunning()) {
            return TalkBackApplication.instance.getString(R.string.count_down_stopped);
        }
        if (paused) {
            return TalkBackApplication.instance.getString(R.string.count_down_paused);
        }
        return TalkBackApplication.instance.getString(R.string.count_down_running);
    }

    /**
     * 剩余时间文本
     */
    public final String getRemainingText() {
        // Count-up mode shows elapsedMinutes as last computed, without refreshing it first.
        if (mode != 0) {
            return TalkBackApplication.instance.getString(R.string.count_down_elapsed, elapsedMinutes);
        }
        // A countdown past its end reads as zero minutes left, not as a negative number.
        int i = remainingMinutes;
        if (i < 0) {
            i = 0;
        }
        return TalkBackApplication.instance.getString(R.string.count_down_remaining, i);
    }

    /**
     * 更新剩余时间(分钟)
     */
    public final int updateRemaining() {
        // Example: duration 25 with 10 minutes elapsed gives 15. After the end the result turns
        // negative, and isRunning treats that as not running.
        updateElapsed();
        int i = durationMinutes - elapsedMinutes;
        remainingMinutes = i;
        return i;
    }

    /**
     * 时间文本
     */
    public final String getTimeText() {
        if (mode != 0) {
            return TalkBackApplication.instance.getString(R.string.count_down_elapsed, updateElapsed());
        }
        return TalkBackApplication.instance.getString(R.string.count_down_remaining, updateRemaining());
    }

    /**
     * 运行经过时间
     */
    public final int updateElapsed() {
        // While paused, the run is measured up to pauseTime, so the minutes stay frozen.
        long totalMs = paused
                ? (pauseTime - startTime)
                : (System.currentTimeMillis() - startTime);
        // resumeTime is subtracted as milliseconds, and integer division drops partial minutes.
        // Example: a start 750000 ms ago with resumeTime 150000 leaves 600000 ms, which is 10
        // minutes.
        return elapsedMinutes = (int) (((totalMs - resumeTime) / 1000L) / 60L);
    }

    /**
     * 创建计时数据
     */
    public CountDownEntry(JSONObject jSONObject) {
        loadFromJson(jSONObject);
    }


    /**
     * 加载计时数据
     */
    public final void loadFromJson(JSONObject j) {
        boolean z;
        int i = 0;
        // Missing keys read as 0. A stored object without cid therefore loads as id 0, and
        // vibration, sound or voice missing from the JSON load as off.
        countDownId = JsonUtil.getIntOr(j, "cid", 0);
        name = JsonUtil.getStringOr("name", j);
        durationMinutes = JsonUtil.getIntOr(j, "time", 0);
        alertInterval = JsonUtil.getIntOr(j, "alert", 0);
        lastAlertMinute = JsonUtil.getIntOr(j, "lalert", 0);
        mode = JsonUtil.getIntOr(j, "mode", 0);
        vibration = JsonUtil.getIntOr(j, "vibration", 0) == 1;
        sound = JsonUtil.getIntOr(j, "sound", 0) == 1;
        voice = JsonUtil.getIntOr(j, "voice", 0) == 1;
        type = JsonUtil.getIntOr(j, "type", 0);
        cost = JsonUtil.getIntOr(j, "cost", 0);
        get = JsonUtil.getIntOr(j, "get", 0);
        // active and pause are accepted as JSON booleans, as toJson writes them, or as the integer
        // 1. Any other value reads as false.
        try {
            z = j.getBoolean("active");
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                z = j.getInt("active") == 1;
            } catch (JSONException e2) {
                e.printStackTrace();
                z = false;
            }
        }
        active = z;
        try {
            z = j.getBoolean("pause");
        } catch (JSONException e3) {
            e3.printStackTrace();
            try {
                z = j.getInt("pause") == 1;
            } catch (JSONException e4) {
                e3.printStackTrace();
                z = false;
            }
        }
        paused = z;
        try {
            startTime = j.getLong("tstart");
        } catch (JSONException e5) {
            startTime = 0L;
        }
        try {
            pauseTime = j.getLong("tpause");
        } catch (JSONException e6) {
            pauseTime = 0L;
        }
        try {
            resumeTime = j.getLong("tresume");
        } catch (JSONException e7) {
            resumeTime = 0L;
        }
        // Example: duration 10 with tstart three minutes in the future gives -3 elapsed and 13
        // remaining. That exceeds the duration, so stop is called. A negative remaining is clamped
        // to 0 and never triggers stop here.
        updateRemaining();
        if (remainingMinutes >= 0) {
            i = remainingMinutes;
        }
        if (i > durationMinutes) {
            stop();
        }
    }

    public final boolean isRunning() {
        // An active entry whose remaining minutes went below zero counts as stopped. Zero
        // remaining still counts as running.
        return active && updateRemaining() >= 0;
    }

    public final void reloadFromPrefs(ContextWrapper contextWrapper) {
        // Reads the key for this entry's own countDownId. On null the current state is kept.
        JSONObject countDownData = JsonUtil.parseJsonObject(AppHelper.getStringPref(contextWrapper, "KEY_Count_Down_Data_" + countDownId, ""));
        if (countDownData == null) {
            return;
        }
        loadFromJson(countDownData);
    }

    /**
     * 停止计时
     */
    public final void stop() {
        // Only a running entry is reset, so stopping an expired or idle entry changes nothing and
        // uploads nothing.
        if (isRunning()) {
            // 运行超过两分钟才上传记录
            if (System.currentTimeMillis() - startTime > 120000L) {
                RecordApi.uploadRecord(startTime, System.currentTimeMillis(), countDownId);
            }
            active = false;
            startTime = 0L;
            pauseTime = 0L;
            resumeTime = 0L;
            paused = false;
        }
    }


    /**
     * 转为JSON
     */
    public final String toJson() {
        // active is written as isRunning(), so an entry past its end is stored as inactive.
        // vibration, sound and voice are stored as 1 or 0 to match loadFromJson.
        return "{"
                + ("\"cid\":" + countDownId + ",")
                + ("\"name\":" + JSONObject.quote(name) + ",")
                + ("\"time\":" + durationMinutes + ",")
                + ("\"alert\":" + alertInterval + ",")
                + ("\"vibration\":" + (vibration ? 1 : 0) + ",")
                + ("\"sound\":" + (sound ? 1 : 0) + ",")
                + ("\"voice\":" + (voice ? 1 : 0) + ",")
                + ("\"lalert\":" + lastAlertMinute + ",")
                + ("\"active\":" + isRunning() + ",")
                + ("\"pause\":" + paused + ",")
                + ("\"tstart\":" + startTime + ",")
                + ("\"tpause\":" + pauseTime + ",")
                + ("\"tresume\":" + resumeTime + ",")
                + ("\"mode\":" + mode)
                + "}";
    }
}
