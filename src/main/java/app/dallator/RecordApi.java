/*
 * Sends countdown usage records to the server through AppHelper.postAuthorized. It adds one
 * record, checks records in a time range, deletes records by id and fetches the countdown list.
 * Times are sent as formatted date strings.
 */
package app.dallator;

import android.util.Log;

import app.camera.CallbackDispatcher;

import com.mivotro.reader.RecordUploadCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 记录管理
 */
public abstract class RecordApi {
    /**
     * Shared by every call. Dates are formatted in the device's default time zone with
     * Locale.CHINA.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * 上传记录
     */
    public static void uploadRecord(long startTime, long endTime, int id) {
        HashMap params = new HashMap<>();
        params.put("cid", id);
        // Start and end are sent as yyyy-MM-dd HH:mm:ss text, not as epoch milliseconds.
        params.put("start", dateFormat.format(new Date(startTime)));
        params.put("end", dateFormat.format(new Date(endTime)));
        Log.i("TAG", "result: " + params);

        AppHelper.postAuthorized("xz_cd_record.php", "add", params,
                new RecordUploadCallback(startTime, endTime, id));
    }

    /**
     * 查询记录
     */
    public static void checkRecord(long startTime, long endTime,
                                   ResultCallback callback) {
        HashMap params = new HashMap<>();
        params.put("start", dateFormat.format(new Date(startTime)));
        params.put("end", dateFormat.format(new Date(endTime)));
        AppHelper.postAuthorized("xz_cd_record.php", "check", params, callback);
    }

    /**
     * 删除指定记录（批量）
     */
    public static void deleteRecords(int[] recordIds, ResultCallback callback) {
        String joined;
        HashMap params = new HashMap<>();
        // end is the last index. An empty array gives -1 and an empty rid.
        int end = recordIds.length - 1;
        int i = 0;
        if (end == -1) {
            joined = "";
        } else {
            StringBuilder builder = new StringBuilder();
            // Joins the ids with commas and no trailing comma. Example: {3, 7, 9} gives 3,7,9.
            while (true) {
                builder.append(recordIds[i]);
                if (i == end) {
                    break;
                } else {
                    builder.append(",");
                    i++;
                }
            }
            joined = builder.toString();
        }
        params.put("rid", joined);
        AppHelper.postAuthorized("xz_cd_record.php", "del", params, callback);
    }

    /**
     * 获取计时列表
     */
    public static void fetchRecordList(ResultCallback callback) {
        HashMap params = new HashMap();
        // The callback is wrapped in a CallbackDispatcher instead of being passed directly.
        AppHelper.postAuthorized("xz_cd_data.php", "list", params,
                new CallbackDispatcher(23, callback));
    }
}
