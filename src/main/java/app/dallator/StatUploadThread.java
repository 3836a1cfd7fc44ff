package app.dallator;

import android.text.TextUtils;

import app.camera.AppSettings;

import com.mivotro.reader.TalkBackApplication;

import java.util.HashMap;
import java.util.UUID;

/**
 * Uploads a batch of logged events; sum is the number of events in data.
 */
public final class StatUploadThread extends Thread {
  public final int sum;
  public final String data;

  public StatUploadThread(int sum, String data) {
    this.sum = sum;
    this.data = data;
  }

  @Override
  public final void run() {
    super.run();

    HashMap map = new HashMap();
    map.put("key", "YOUR_API_KEY");
    // A device id is created once and kept in the preferences
    if (AppSettings.deviceId == null && TextUtils.isEmpty(AppSettings.deviceId = AppHelper.getStringPref(TalkBackApplication.instance, "did", null))) {
      AppSettings.deviceId = UUID.randomUUID().toString().replace("-", "");
      AppHelper.putStringPref(TalkBackApplication.instance, "did", AppSettings.deviceId);
    }
    map.put("did", AppSettings.deviceId);
    map.put("func", "up");
    map.put("sum", sum);
    map.put("data", AppHelper.compressToHex(data));
    String response = AppHelper.sendPost(AppHelper.resolveUrl("xz_off_event.php"), map, HttpConnectTask.TIMEOUT_MS);
    // Only a response reporting code 0 removes the sent events from the pending list, keeping
    // those logged since; on any other response the events stay queued for the next flush.
    if (response.contains("\"code\":0")) {
      synchronized (StatLogger.pendingEvents) {
        for (int i = 0; i < sum; i++) {
          StatLogger.pendingEvents.remove(0);
        }
      }
    }
    StatLogger.uploading = false;
  }
}
