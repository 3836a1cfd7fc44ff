package app.dallator;

import android.util.Log;

import com.baidu.mobstat.StatService;
import com.mivotro.reader.TalkBackApplication;

import app.camera.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects usage events in memory until flushEvents hands them to an upload thread.
 */
public abstract class StatLogger {
  public static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
  public static JSONArray pendingEvents = new JSONArray();
  /** Set from a flush until its upload has an answer; a flush meanwhile leaves the events queued. */
  public static volatile boolean uploading;

  /**
   * Numeric fields below 0 and null text fields are left out of the event, so -1 marks an unused
   * field.
   */
  public static void logEvent(int eventType, int n0, int n1, int n2, int n4, String t0, String t1, String t2) {
    // Type 7 is also reported as a page visit, named from the loaded string table or else by
    // lookupLabel on t0.
    if (eventType == 7) {
      HashMap eventNameMap = JsonUtil.loadStrings();
      String pageName;
      if (eventNameMap.containsKey(t0)) {
        pageName = (String) eventNameMap.get(t0);
      } else {
        pageName = AppSettings.lookupLabel(t0);
      }
      StatService.onPageStart(TalkBackApplication.instance, pageName);
      StatService.onPageEnd(TalkBackApplication.instance, pageName);
    }
    try {
      JSONObject event = new JSONObject();
      event.put("id", eventType);
      if (n0 > -1) event.put("n0", n0);
      if (n1 > -1) event.put("n1", n1);
      if (n2 > -1) event.put("n2", n2);
      if (n4 > -1) event.put("n4", n4);
      if (t0 != null) event.put("t0", t0);
      if (t1 != null) event.put("t1", t1);
      if (t2 != null) event.put("t2", t2);
      event.put("t", timeFormat.format(new Date()));
      synchronized (pendingEvents) {
        pendingEvents.put(event);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Sends a snapshot of the events and their count. Nothing is cleared here; the upload thread
   * removes the sent events only on success. An empty list, or an upload still waiting for its
   * answer, sends nothing.
   */
  public static void flushEvents() {
    try {
      Log.w("StatTool", "update: " + pendingEvents.toString(4));
    } catch (JSONException ex) {
      ex.printStackTrace();
    }
    if (pendingEvents.length() == 0 || uploading) {
      return;
    }
    String eventsData;
    int eventCount;
    synchronized (pendingEvents) {
      eventsData = pendingEvents.toString();
      eventCount = pendingEvents.length();
    }
    uploading = true;
    new StatUploadThread(eventCount, eventsData).start();
  }

}
