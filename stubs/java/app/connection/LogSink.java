package app.connection;

import android.util.Log;

/** Stand-in for the Play services client log sink (not served): writes to the Android log. */
public class LogSink {
    public void log(String message) {
        Log.d("GmsClient", message);
    }
}
