/*
 * Opens the connection and rejects any status other than 200. It then streams the body in 8 KB
 * chunks into either a memory buffer or the target file and converts the result by mode. Every
 * failure, exceptions included, returns through failed(), and the finally block always
 * disconnects.
 */
package app.dallator;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a URL in the background. Mode 0: the URL is baseUrlOrPath + urlOrQuery and the callback gets
 * the body as UTF-8 text ("" on failure: its callers split it unchecked). Mode 1: the URL is
 * urlOrQuery, the body is saved to the file baseUrlOrPath and the callback gets that path, or null
 * on failure. The callback runs on the main thread.
 */
public class HttpFileTask extends AsyncTask<String, Void, String> {
    public final String urlOrQuery;
    public final String baseUrlOrPath;
    public final ResultCallback callback;
    public final int mode;

    public HttpFileTask(String urlOrQuery, String baseUrlOrPath, ResultCallback callback, int mode) {
        this.urlOrQuery = urlOrQuery;
        this.baseUrlOrPath = baseUrlOrPath;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    protected String doInBackground(String... args) {
        HttpURLConnection conn = null;
        try {
            // Any mode other than 0 takes the file branch, using urlOrQuery alone as the address.
            conn = (HttpURLConnection) new URL(mode == 0 ? baseUrlOrPath + urlOrQuery : urlOrQuery).openConnection();
            conn.setConnectTimeout(HttpConnectTask.TIMEOUT_MS);
            conn.setReadTimeout(HttpConnectTask.TIMEOUT_MS);
            // A redirect or error status returns the failure value before anything is opened, so
            // in mode 1 no file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return failed();
            }
            OutputStream out;
            File file = null;
            if (mode == 0) {
                out = new ByteArrayOutputStream();
            } else {
                file = new File(baseUrlOrPath);
                File dir = file.getParentFile();
                // getParentFile is null for a bare file name, so there is no directory to make.
                if (dir != null) {
                    dir.mkdirs();
                }
                out = new FileOutputStream(file);
            }
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The output is closed even when reading throws; in mode 1 a partly written file
                // then stays on disk while the callback gets null.
                out.close();
            }
            // The cast holds because mode 0 always chose the ByteArrayOutputStream above.
            return mode == 0 ? ((ByteArrayOutputStream) out).toString("UTF-8") : file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return failed();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String failed() {
        return mode == 0 ? "" : null;
    }

    @Override
    protected void onPostExecute(String result) {
        callback.result(result);
    }
}
