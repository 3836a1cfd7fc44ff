package app.dallator;

import android.accessibilityservice.GestureDescription;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.inputmethodservice.Keyboard;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabWidget;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.FileProvider;

import com.mivotro.reader.TalkBackApplication;
import com.mivotro.reader.TalkBackService;
import com.mivotro.reader.tool.ScreenCaptureActivity;

import app.tree.NodeTree;
import app.capture.CaptureHolder;
import app.camera.DelayedGesture;
import app.util.PathJoiner;
import app.messenger.CaptureStartTask;
import app.util.DialogUtils;
import app.text.TextJoiner;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppHelper {

    public static String dallatorDirPath = "";
    public static File soundDir;
    public static File langDir;
    public static TalkBackService accessService;
    public static ArrayList clipboardHistory;
    public static String baseUrl = "";
    public static boolean useAgentUrl = false;
    public static JSONObject labelConfig;
    public static ScreenshotListener captureCallback;
    public static Intent captureIntent;
    public static TalkBackService pendingService;
    public static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static final String TAG = "HttpTool";

    public static SharedPreferences getPrefs(Context ctx) {
        if (ctx == null) {
            return null;
        }
        Context devCtx = ctx.createDeviceProtectedStorageContext();
        return PreferenceManager.getDefaultSharedPreferences(devCtx != null ? devCtx : ctx);
    }

    public static File getSoundDir(Context ctx) {
        File file = soundDir;
        if (file != null) {
            return file;
        }
        Context devCtx = ctx.createDeviceProtectedStorageContext();
        if (devCtx == null) {
            devCtx = ctx;
        }
        File dir = new File(devCtx.getFilesDir(), "sound");
        dir.mkdirs();
        soundDir = dir;
        // Move sounds from the old external location into internal storage
        File extSound = devCtx.getExternalFilesDir("sound");
        if (extSound != null && extSound.exists() && copyRecursively(extSound, soundDir)) {
            deleteRecursively(extSound);
        }
        return soundDir;
    }

    public static void loadLabels(Context ctx) {
        Context devCtx = ctx.createDeviceProtectedStorageContext();
        if (devCtx == null) {
            devCtx = ctx;
        }
        labelConfig = JsonUtil.readJsonFile(new File(devCtx.getFilesDir(), "label.json").getAbsolutePath());
    }

    public static NodeTree parseResponse(String json) {
        JSONObject jData = JsonUtil.parseJsonObject(json);
        NodeTree response = new NodeTree(0);
        response.nodes = new ArrayList<>();
        if (jData != null) {
            JsonUtil.getIntOr(jData, "code", -1);
            JsonUtil.getStringOr("func", jData);
            JsonUtil.getStringOr("msg", jData);
            JSONArray jItems = JsonUtil.getJsonArray("data", jData);
            if (jItems != null) {
                for (int i = 0; i < jItems.length(); i++) {
                    JSONObject jAttrs = JsonUtil.getJsonObjectAt(jItems, i);
                    ResultInfo result = new ResultInfo();
                    result.summary = JsonUtil.getStringOr("na", jAttrs);
                    result.heading = JsonUtil.getStringOr("na_s", jAttrs);
                    result.extra = JsonUtil.getStringOr("url", jAttrs);
                    result.text = JsonUtil.getStringOr("info", jAttrs);
                    JsonUtil.getStringOr("md5", jAttrs);
                    result.code = JsonUtil.getIntOr(jAttrs, "vid", 0);
                    JsonUtil.getIntOr(jAttrs, "sc", 0);
                    JsonUtil.getIntOr(jAttrs, "sc_s", 0);
                    response.nodes.add(result);
                }
            }
        }
        return response;
    }

    public static ArrayList loadClipboardHistory() {
        if (clipboardHistory != null) {
            return clipboardHistory;
        }
        String path = getClipboardFilePath(TalkBackService.instance);
        ArrayList result = new ArrayList();
        if (new File(path).exists()) {
            try {
                InputStream is = new FileInputStream(path);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                }
                is.close();
                JSONArray arr = new JSONArray(sb.toString());
                for (int i = 0; i < arr.length(); i++) {
                    result.add(arr.optString(i));
                }
            } catch (IOException | JSONException e) {
            }
        }
        clipboardHistory = result;
        return result;
    }

    public static boolean getBooleanPref(Context ctx, String key, boolean defaultValue) {
        SharedPreferences prefs = getPrefs(ctx);
        if (prefs == null) {
            return defaultValue;
        }
        try {
            return prefs.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static int getIntPref(ContextWrapper ctx, String key, int defaultValue) {
        SharedPreferences prefs = getPrefs(ctx);
        if (prefs == null) {
            return defaultValue;
        }
        return prefs.getInt(key, defaultValue);
    }

    public static long getLongPref(TalkBackApplication app, String key) {
        SharedPreferences prefs = getPrefs(app);
        if (prefs == null) {
            return 0;
        }
        long value = 0;
        try {
            value = prefs.getLong(key, 0);
        } catch (Exception e) {
            // The value may have been stored as an int
            try {
                value = (long) prefs.getInt(key, 0);
            } catch (Exception e2) {

            }
        }
        return value;
    }

    public static String getStringPref(Context ctx, String key, String defaultValue) {
        SharedPreferences prefs = getPrefs(ctx);
        if (prefs == null) {
            return defaultValue;
        }
        try {
            return prefs.getString(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static ArrayList toStringList(Object obj) {
        Object target;
        if (obj == null) {
            target = "";
        } else {
            target = obj;
        }
        ArrayList result = new ArrayList();
        if (!target.getClass().isArray()) {
            if (target instanceof Iterator) {
                Iterator it = (Iterator) target;
                while (it.hasNext()) {
                    Object item = it.next();
                    if (item != null) {
                        result.add(item.toString());
                    } else {
                        result.add("");
                    }
                }
                return result;
            } else if (target instanceof Collection) {
                Iterator it = ((Collection) target).iterator();
                while (it.hasNext()) {
                    Object item = it.next();
                    if (item != null) {
                        result.add(item.toString());
                    } else {
                        result.add("");
                    }
                }
                return result;
            } else if (target instanceof Enumeration) {
                Enumeration em = (Enumeration) target;
                while (em.hasMoreElements()) {
                    Object item = em.nextElement();
                    if (item != null) {
                        result.add(item.toString());
                    } else {
                        result.add("");
                    }
                }
                return result;
            } else {
                result.add(target.toString());
                return result;
            }
        } else {
            int len = Array.getLength(target);
            for (int i = 0; i < len; i++) {
                Object val = Array.get(target, i);
                if (val != null) {
                    result.add(val.toString());
                } else {
                    result.add("");
                }
            }
        }
        return result;
    }

    public static String buildQueryString(HashMap map) {
        String queryStr = "";
        if (!map.isEmpty()) {
            for (Map.Entry entry : (Iterable<Map.Entry>) map.entrySet()) {
                try {
                    String key = entry.getKey().toString();
                    Object obj = entry.getValue();
                    ArrayList values = toStringList(obj);
                    for (Object value : values) {
                        queryStr += key + "=" + URLEncoder.encode(value == null ? "" : value.toString(), "utf-8") + "&";
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalArgumentException("invalid charset : utf-8");
                }
            }
            if (queryStr.length() > 0) {
                queryStr = queryStr.substring(0, queryStr.length() - 1);
            }
        }
        return queryStr;
    }

    public static void announceText(String text) {
        if (accessService == null) {
            return;
        }
        accessService.announce(text);
    }

    public static void tapAt(int x, int y) {
        if (accessService == null) {
            return;
        }
        Path path = new Path();
        path.moveTo((float) x, (float) y);
        GestureDescription.StrokeDescription tapStroke = new GestureDescription.StrokeDescription(path, 0L, 5L);
        GestureDescription gesture = buildGesture(tapStroke);
        try {
            GestureCallback gestureCallback = new GestureCallback(3);
            accessService.dispatchGesture(gesture, gestureCallback, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void doubleTapNode(AccessibilityNodeInfo node) {
        if (node == null) {
            return;
        }
        Rect rect = new Rect();
        node.getBoundsInScreen(rect);
        int centerX = (rect.left + rect.right) / 2;
        int centerY = (rect.top + rect.bottom) / 2;
        if (accessService == null) {
            return;
        }
        Path path = new Path();
        path.moveTo(centerX, centerY);
        GestureDescription.StrokeDescription p1 = new GestureDescription.StrokeDescription(path, 0L, 5L);
        GestureDescription.StrokeDescription p2 = new GestureDescription.StrokeDescription(path, 50L, 5L);
        GestureDescription gesture = buildGesture(p1, p2);
        try {
            GestureCallback gestureCallback = new GestureCallback(2);
            accessService.dispatchGesture(gesture, gestureCallback, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static byte[] readAllBytes(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1048576);
        byte[] buf = new byte[1048576];
        while (true) {
            int len = is.read(buf);
            if (-1 == len) {
                break;
            }
            bos.write(buf, 0, len);
        }
        byte[] result = bos.toByteArray();
        bos.close();
        return result;
    }

    public static void deleteRecursively(File f) {
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children == null) {
                return;
            }
            for (File f2 : children) {
                deleteRecursively(f2);
            }
        }
        f.delete();
    }

    public static void saveLabels(Context ctx) {
        Context devCtx = ctx.createDeviceProtectedStorageContext();
        if (devCtx == null) {
            devCtx = ctx;
        }
        JsonUtil.writeJsonFile(new File(devCtx.getFilesDir(), "label.json").getAbsolutePath(), labelConfig);
    }

    public static void saveClipboardHistory(ArrayList list) {
        clipboardHistory = list;
        String path = getClipboardFilePath(TalkBackService.instance);
        try {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), "UTF-8"));
            JSONArray arr = new JSONArray(list);
            writer.write(arr.toString(4));
            writer.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public static void putBooleanPref(Context ctx, String key, boolean value) {
        try {
            SharedPreferences.Editor editor = getPrefs(ctx).edit();
            editor.putBoolean(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putIntPref(Context ctx, int value, String key) {
        if (ctx == null) {
            return;
        }
        try {
            SharedPreferences.Editor editor = getPrefs(ctx).edit();
            editor.putInt(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putLongPref(TalkBackApplication app, String key, long value) {
        if (app == null) {
            return;
        }
        try {
            SharedPreferences.Editor editor = getPrefs(app).edit();
            editor.putLong(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putStringPref(Context ctx, String key, String value) {
        try {
            SharedPreferences.Editor editor = getPrefs(ctx).edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String sendPost(String urlStr, HashMap params, int connTimeoutMs) {
        if (AppHelper.useAgentUrl) {
            // Route the request through the relay, passing the real target as a parameter
            params.put("url", urlStr);
            Log.w(TAG, "sendPost: urlAgent");
            urlStr = "http://relay.example/transfer/xz_transfer.php";
        }
        InputStream inputStream = null;
        BufferedReader reader = null;
        PrintWriter pw = null;
        try {
            URL tURL = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) tURL.openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setReadTimeout(connTimeoutMs);
            conn.setConnectTimeout(connTimeoutMs);
            String queryStr = buildQueryString(params);
            String responseStr = "";
            if (queryStr != null && !queryStr.trim().equals("")) {
                pw = new PrintWriter(conn.getOutputStream());
                pw.print(queryStr);
                pw.flush();
            }
            int responseCode = conn.getResponseCode();
            Exception readError = null;
            try {
                inputStream = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String str;
                while ((str = reader.readLine()) != null) {
                    responseStr = responseStr + str;
                }
            } catch (Exception e) {
                readError = e;
            }
            if (readError != null) {
                readError.printStackTrace();
                throw readError;
            }
            return responseStr;
        } catch (SocketTimeoutException e2) {
            e2.printStackTrace();
            Log.e(TAG, "sendPost e: " + e2.getMessage());
            AppHelper.useAgentUrl = !AppHelper.useAgentUrl;
            return "{'code':-100,'msg':'socket_time_out','func':'" + params.get("func") + "'}";
        } catch (Exception e3) {
            e3.printStackTrace();
            Log.e(TAG, "sendPost e: " + e3.getMessage());
            AppHelper.useAgentUrl = !AppHelper.useAgentUrl;
            return "{'code':-100,'msg':'exception','func':'" + params.get("func") + "'}";
        } finally {
            try {
                if (pw != null) {
                    pw.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e4) {
                e4.printStackTrace();
            }
        }
    }

    public static void setCaptureIntent(Intent intent) {
        if (intent == null) {
            captureCallback.onCaptureError("\u672a\u83b7\u5f97\u622a\u56fe\u6743\u9650");
            return;
        }
        captureIntent = intent;
        TalkBackService ts = pendingService;
        if (ts != null) {
            ts.handler.postDelayed(new app.util.DelayedStep(5), 500L);
        }
    }

    public static void shareText(Context ctx, String text) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        Intent chooser = Intent.createChooser(intent, "\u5206\u4eab\u5185\u5bb9");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(chooser);
    }

    public static void speak(String text) {
        if (accessService == null) {
            return;
        }
        accessService.playCue(text);
    }

    public static void announceMessage(String textToSpeak) {
        if (accessService == null) {
            return;
        }
        accessService.speakOrQueue(6, textToSpeak);
    }

    public static void requestAudioAction(long id, int action, ResultCallback callback) {
        HashMap params = new HashMap();
        params.put("aid", id);
        params.put("type", action);
        postAuthorized("xz_audio.php", "act", params, callback);
    }

    public static void showToast(String text) {
        if (accessService == null) {
            Toast.makeText(TalkBackApplication.instance, text, Toast.LENGTH_SHORT).show();
            return;
        }
        accessService.speak(text);
    }

    public static void addClipboardEntry(String text) {
        if (accessService == null) {
            return;
        }
        ArrayList history = loadClipboardHistory();
        history.remove(text);
        history.add(0, text);
        saveClipboardHistory(history);
    }

    public static int hexDigitValue(char hexDigit, int position) {
        final int value = Character.digit(hexDigit, 16);
        if (value == -1) {
            throw new RuntimeException("Illegal hexadecimal character " + hexDigit + " at index " + position);
        }
        return value;
    }

    public static void fetchResource(String path, String localPath, ResultCallback callback) {
        if (path == null) {
            callback.result(null);
            return;
        }
        if (!path.startsWith("http")) {
            path = resolveUrl(path);
        }
        new HttpFileTask(path, localPath, callback, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    public static void unzipStream(InputStream is, String extractDir) {
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(is));
        try (zin) {
            while (true) {
                ZipEntry ze = zin.getNextEntry();
                if (ze == null) {
                    return;
                }
                String innerName = ze.getName();
                if (ze.isDirectory()) {
                    ensureInsideDir(extractDir, extractDir + File.separator + innerName);
                    File dir = new File(extractDir + File.separator + innerName);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    continue;
                }
                String unzipFileName = extractDir + File.separator + innerName;
                ensureInsideDir(extractDir, unzipFileName);
                File unzipDir = new File(unzipFileName).getParentFile();
                if (!unzipDir.exists() && !unzipDir.mkdirs()) {
                    throw new RuntimeException("create file " + unzipFileName + unzipDir.getName() + " fail");
                }
                FileOutputStream fos = new FileOutputStream(extractDir + File.separator + innerName);
                try (fos) {
                    byte[] buffer = new byte[8000];
                    while (true) {
                        int length = zin.read(buffer);
                        if (length == -1) {
                            break;
                        }
                        fos.write(buffer, 0, length);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void ensureInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir + File.separator).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + path);
        }
    }

    public static void fetchJson(final String base, final String path, final ResultCallback callback) {
        new HttpFileTask(path, base, callback, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    public static void unzipSafely(String filePath, String targetDirectory) {
        try {
            unzipFile(filePath, targetDirectory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestAuthorized(int type, String route, String func, HashMap params, ResultCallback callback) {
        if (TextUtils.isEmpty(TokenStore.getLoginToken())) {
            callback.result("{'code':-1002,'msg':'no login'}");
            return;
        }
        new HttpConnectTask(type, func, route, params, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    public static void unzipFile(String filePath, String targetDirectory) throws IOException {
        ZipFile zipFile = new ZipFile(filePath);
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String entryName = entry.getName();
            if (entryName.startsWith("")) {
                if (entry.isDirectory()) {
                    String newDirName = PathJoiner.join(TextJoiner.newBuilder(targetDirectory), File.separator, entryName);
                    try {
                        ensureInsideDir(targetDirectory, newDirName);
                    } catch (IOException e) {
                        zipFile.close();
                        throw e;
                    }
                    File newDir = new File(newDirName);
                    if (!newDir.exists()) {
                        newDir.mkdirs();
                    }
                } else {
                    StringBuilder sb = TextJoiner.newBuilder(targetDirectory);
                    String unzipFileName = PathJoiner.join(sb, File.separator, entryName);
                    try {
                        ensureInsideDir(targetDirectory, unzipFileName);
                        ensureInsideDir(targetDirectory, targetDirectory + File.separator + entryName.replaceAll("[\r\n]", ""));
                    } catch (IOException e) {
                        zipFile.close();
                        throw e;
                    }
                    File unzipDir = new File(unzipFileName).getParentFile();
                    if (!unzipDir.exists() && !unzipDir.mkdirs()) {
                        throw new RuntimeException("create file " + unzipFileName + unzipDir.getName() + " fail");
                    }
                    try {
                        String cleanName = entryName.replaceAll("[\r\n]", "");
                        FileOutputStream fos = new FileOutputStream(targetDirectory + File.separator + cleanName);
                        InputStream is = zipFile.getInputStream(entry);
                        byte[] buffer = new byte[8000];
                        while (true) {
                            int length = is.read(buffer);
                            if (length == -1) {
                                break;
                            }
                            fos.write(buffer, 0, length);
                        }
                        fos.close();
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        zipFile.close();
    }

    public static void postAuthorized(String route, String func, HashMap params, ResultCallback callback) {
        if (TextUtils.isEmpty(TokenStore.getLoginToken())) {
            callback.result("{'code':-1002,'msg':'no login','func':'" + func + "'}");
            return;
        }
        new HttpConnectTask(1, func, route, params, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    public static void uploadAudio(File file, ResultCallback callback) {
        HashMap params = new HashMap();
        params.put("name", file.getName());
        params.put("ver", 101);
        params.put("audio", zipToBase64(file.getAbsolutePath()));
        postAuthorized("xz_audio.php", "up", params, callback);
    }

    public static void postUnchecked(String route, String func, HashMap params, ResultCallback callback) {
        new HttpConnectTask(0, func, route, params, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    public static boolean zipDirectoryTo(String srcPath, OutputStream output) {
        File srcFile = new File(srcPath);
        ZipOutputStream zipOut = null;
        try {
            try {
                CheckedOutputStream cOut = new CheckedOutputStream(output, new Adler32());
                zipOut = new ZipOutputStream(new BufferedOutputStream(cOut));
                zipOut.setLevel(Deflater.BEST_COMPRESSION);
                addToZip(srcFile, zipOut, "");
                try {
                    zipOut.closeEntry();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                try {
                    zipOut.close();
                    return true;
                } catch (IOException e3) {
                    e3.printStackTrace();
                    return true;
                }
            } catch (Exception e4) {
                e4.printStackTrace();
                if (zipOut == null) {
                    return false;
                }
                try {
                    zipOut.closeEntry();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
                try {
                    zipOut.close();
                    return false;
                } catch (IOException e6) {
                    e6.printStackTrace();
                    return false;
                }
            }
        } catch (Throwable th) {
            if (zipOut != null) {
                try {
                    zipOut.closeEntry();
                } catch (IOException e7) {
                    e7.printStackTrace();
                }
                try {
                    zipOut.close();
                } catch (IOException e8) {
                    e8.printStackTrace();
                }
            }
            throw th;
        }
    }

    public static void callNumber(Context ctx, String number) {
        Intent intent = new Intent("android.intent.action.CALL");
        intent.setData(Uri.parse("tel:" + number));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static String zipToBase64(String filePath) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ZipOutputStream zipOut = null;
        try {
            try {
                zipOut = new ZipOutputStream(new BufferedOutputStream(baos));
                zipOut.setLevel(Deflater.BEST_COMPRESSION);
                addToZip(new File(filePath), zipOut, "");
                try {
                    zipOut.closeEntry();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    zipOut.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
                if (zipOut != null) {
                    try {
                        zipOut.closeEntry();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                    try {
                        zipOut.close();
                    } catch (IOException e5) {
                        e5.printStackTrace();
                    }
                }
            }
            return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        } catch (Throwable th) {
            if (zipOut != null) {
                try {
                    zipOut.closeEntry();
                } catch (IOException e6) {
                    e6.printStackTrace();
                }
                try {
                    zipOut.close();
                } catch (IOException e7) {
                    e7.printStackTrace();
                }
            }
            throw th;
        }
    }

    public static void tapWithDelay(final int x, final int y) {
        if (accessService == null) {
            return;
        }
        accessService.updateTouchModeFlag(false);
        accessService.handler.postDelayed(new DelayedGesture(x, y, 4), 100L);
    }

    public static void shareZippedFile(Context ctx, String pathStr) {
        String cacheDir = ctx.getExternalCacheDir().getAbsolutePath();
        String zipName = new File(pathStr).getName() + ".zip";
        File srcFile = new File(pathStr);
        File destFile = new File(cacheDir, zipName);
        if (destFile.getParentFile().exists() || destFile.getParentFile().mkdirs()) {
            boolean deleteFailed = false;
            if (destFile.exists()) {
                try {
                    destFile.delete();
                } catch (Exception e) {
                    deleteFailed = true;
                }
            }
            if (!deleteFailed) {
                ZipOutputStream zipOut = null;
                try {
                    try {
                        FileOutputStream out = new FileOutputStream(destFile);
                        CheckedOutputStream cOut = new CheckedOutputStream(out, new Adler32());
                        zipOut = new ZipOutputStream(new BufferedOutputStream(cOut));
                        zipOut.setLevel(Deflater.BEST_COMPRESSION);
                        addToZip(srcFile, zipOut, "");
                    } catch (FileNotFoundException e4) {
                        e4.printStackTrace();
                    }
                } catch (Throwable th) {
                    if (zipOut != null) {
                        try {
                            zipOut.closeEntry();
                        } catch (IOException e7) {
                            e7.printStackTrace();
                        }
                        try {
                            zipOut.close();
                        } catch (IOException e8) {
                            e8.printStackTrace();
                        }
                    }
                    throw th;
                }
                if (zipOut != null) {
                    try {
                        zipOut.closeEntry();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    try {
                        zipOut.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }
        String zipPath = new File(ctx.getExternalCacheDir(), new File(pathStr).getName() + ".zip").getAbsolutePath();
        Intent shareIntent = new Intent("android.intent.action.SEND");
        File file = new File(zipPath);
        String mime = "application/octet-stream";
        int lastDot = file.getName().lastIndexOf('.');
        if (lastDot >= 0) {
            String extension = file.getName().substring(lastDot + 1);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (type != null) {
                mime = type;
            }
        }
        shareIntent.setType(mime);
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Build the content:// URI from the provider's most specific configured root
        FileProvider.SimplePathStrategy strategy = FileProvider.getPathStrategy(ctx, "com.mivotro.reader.FileProvider");
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        Map.Entry mostSpecific = null;
        for (Map.Entry root : (Set<Map.Entry>) strategy.mRoots.entrySet()) {
            String rootPath = ((File) root.getValue()).getPath();
            if (FileProvider.belongsToRoot(canonicalPath, rootPath)
                    && (mostSpecific == null || rootPath.length() > ((File) mostSpecific.getValue()).getPath().length())) {
                mostSpecific = root;
            }
        }
        if (mostSpecific == null) {
            throw new IllegalArgumentException(DialogUtils.concat("Failed to find configured root that contains ",
                    canonicalPath));
        }
        String matchedRoot = ((File) mostSpecific.getValue()).getPath();
        String relativePath = matchedRoot.endsWith("/") ? canonicalPath.substring(matchedRoot.length())
                : canonicalPath.substring(matchedRoot.length() + 1);
        String encodedPath = Uri.encode((String) mostSpecific.getKey()) + "/" + Uri.encode(relativePath, "/");
        shareIntent.putExtra("android.intent.extra.STREAM",
                new Uri.Builder().scheme("content").authority(strategy.mAuthority).encodedPath(encodedPath).build());
        ctx.startActivity(Intent.createChooser(shareIntent, file.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void clickNode(AccessibilityNodeInfo node) {
        if (node == null) {
            return;
        }
        Rect rect = new Rect();
        node.getBoundsInScreen(rect);
        int centerX = (rect.left + rect.right) / 2;
        int centerY = (rect.top + rect.bottom) / 2;
        tapWithDelay(centerX, centerY);
    }

    public static void longClickNode(AccessibilityNodeInfo node) {
        if (node == null) {
            return;
        }
        Rect rect = new Rect();
        node.getBoundsInScreen(rect);
        int centerX = (rect.left + rect.right) / 2;
        int centerY = (rect.top + rect.bottom) / 2;
        if (accessService == null) {
            return;
        }
        accessService.updateTouchModeFlag(false);
        accessService.handler.postDelayed(new DelayedGesture(centerX, centerY, 3), 500L);
    }

    public static void addToZip(File srcFile, ZipOutputStream zipOut, String baseName) {
        if (srcFile.getName().startsWith(".")) {
            return;
        }
        if (srcFile.isFile()) {
            BufferedInputStream bis = null;
            try {
                FileInputStream fi = new FileInputStream(srcFile);
                byte[] data = new byte[4096];
                bis = new BufferedInputStream(fi, 4096);
                String entryName = baseName + srcFile.getName();
                System.out.println(entryName);
                zipOut.putNextEntry(new ZipEntry(entryName));
                while (true) {
                    int count = bis.read(data, 0, 4096);
                    if (count == -1) {
                        break;
                    }
                    zipOut.write(data, 0, count);
                }
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
            } catch (IOException e3) {
                e3.printStackTrace();
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (srcFile.isDirectory()) {
            File[] files = srcFile.listFiles();
            if (files != null && files.length > 0) {
                int length = files.length;
                for (int i = 0; i < length; i++) {
                    File file = files[i];
                    if (file.isFile()) {
                        addToZip(file, zipOut, baseName);
                    } else {
                        addToZip(file, zipOut, TextJoiner.newBuilder(baseName).append(file.getName()).append("/").toString());
                    }
                }
            }
        }
    }

    public static boolean copyRecursively(File srcFile, File toFile) {
        File parent = toFile.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        if (srcFile.isDirectory()) {
            File[] list = srcFile.listFiles();
            if (list == null || list.length == 0) {
                if (toFile.exists()) {
                    return true;
                }
                return toFile.mkdirs();
            }
            boolean success = true;
            for (File child : list) {
                success &= copyRecursively(child, new File(toFile, child.getName()));
            }
            return success;
        }
        try {
            if (!toFile.exists()) {
                toFile.createNewFile();
            }
            try (FileInputStream fis = new FileInputStream(srcFile);
                 FileOutputStream fos = new FileOutputStream(toFile)) {
                byte[] byt = new byte[1048576];
                while (true) {
                    try {
                        int len = fis.read(byt);
                        if (len == -1) {
                            return true;
                        }
                        fos.write(byt, 0, len);
                    } catch (Exception e) {
                        Log.d("lua", e.getMessage());
                        return false;
                    }
                }
            }
        } catch (IOException e2) {
            Log.d("lua", e2.getMessage());
            return false;
        }
    }

    public static GestureDescription buildGesture(GestureDescription.StrokeDescription... strokes) {
        GestureDescription.Builder builder = new GestureDescription.Builder();
        for (GestureDescription.StrokeDescription stroke : strokes) {
            builder.addStroke(stroke);
        }
        return builder.build();
    }

    public static GestureDescription longPressGesture(int x, int y) {
        Path path = new Path();
        path.moveTo(x, y);
        long gestureTime = 100;
        if (TokenStore.manufacturer.contains("xiaomi")) {
            gestureTime = (long) (ViewConfiguration.getLongPressTimeout() - 50);
        }
        GestureDescription.StrokeDescription stroke = new GestureDescription.StrokeDescription(path, 0, gestureTime);
        return buildGesture(stroke);
    }

    // Decodes a hex string and inflates the zlib data it holds
    public static String decompressHex(String hex) {
        char[] chars = hex.toCharArray();
        int length = chars.length;
        if ((length & 1) != 0) {
            throw new RuntimeException("Odd number of characters.");
        }
        int decodedLength = length >> 1;
        byte[] decoded = new byte[decodedLength];
        for (int i = 0, j = 0; i < length; i += 2, j++) {
            int value = (hexDigitValue(chars[i], i) << 4) | hexDigitValue(chars[i + 1], i + 1);
            decoded[j] = (byte) (value & 0xff);
        }
        byte[] decompressed = new byte[0];
        Inflater decompresser = new Inflater();
        decompresser.reset();
        decompresser.setInput(decoded);

        ByteArrayOutputStream o = new ByteArrayOutputStream(decodedLength);
        try {
            byte[] buf = new byte[1024];
            while (!decompresser.finished()) {
                int count = decompresser.inflate(buf);
                if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    break;
                }
                o.write(buf, 0, count);
            }
            decompressed = o.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                o.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        decompresser.end();
        return new String(decompressed);
    }

    // Deflates the string and returns the compressed bytes as lowercase hex
    public static String compressToHex(String target) {
        byte[] in = target.getBytes();
        byte[] compressed = new byte[0];
        Deflater compresser = new Deflater();
        compresser.reset();
        compresser.setInput(in);
        compresser.finish();

        ByteArrayOutputStream o = new ByteArrayOutputStream(in.length);
        try {
            byte[] buf = new byte[1024];
            while (!compresser.finished()) {
                int i = compresser.deflate(buf);
                if (i == 0) break;
                o.write(buf, 0, i);
            }
            compressed = o.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                o.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        compresser.end();
        int decodedLength = compressed.length;
        char[] chars = new char[decodedLength << 1];
        for (int i = 0, j = 0; i < decodedLength; i++) {
            byte b = compressed[i];
            chars[j++] = hexDigits[(b & 0xf0) >>> 4];
            chars[j++] = hexDigits[b & 0xf];
        }
        return new String(chars);
    }

    public static String getDallatorDir(Context ctx) {
        String str = dallatorDirPath;
        if (str.length() > 0) {
            return str;
        }
        Context devCtx = ctx.createDeviceProtectedStorageContext();
        if (devCtx == null) {
            devCtx = ctx;
        }
        File dir = new File(devCtx.getFilesDir(), "/xzhd/dallator/");
        dir.mkdirs();
        String pathWithSlash = dir.getAbsolutePath() + "/";
        dallatorDirPath = pathWithSlash;
        return pathWithSlash;
    }

    public static String getClipboardFilePath(TalkBackService service) {
        Context devCtx = service.createDeviceProtectedStorageContext();
        if (devCtx != null) {
            return new File(devCtx.getFilesDir(), "clipboard.json").getAbsolutePath();
        }
        return new File(service.getFilesDir(), "clipboard.json").getAbsolutePath();
    }

    public static String resolveUrl(String path) {
        return PathJoiner.join(new StringBuilder(), baseUrl, path);
    }

    // Looks up a custom label for the node by package name and view id
    public static String getNodeLabel(TalkBackService service, AccessibilityNodeInfo node) {
        if (node != null) {
            if (labelConfig == null) {
                loadLabels(service);
            }
            CharSequence packageName = node.getPackageName();
            if (packageName != null) {
                String pkg = packageName.toString();
                String viewId = node.getViewIdResourceName();
                if (viewId != null) {
                    JSONObject labels = JsonUtil.getJsonObject(pkg, labelConfig);
                    if (labels != null) {
                        return JsonUtil.getStringOr(viewId, labels);
                    }
                }
            }
        }
        return null;
    }

    public static File getLangDir(Context ctx) {
        File file = langDir;
        if (file != null) {
            return file;
        }
        Context devCtx = ctx.createDeviceProtectedStorageContext();
        if (devCtx == null) {
            devCtx = ctx;
        }
        File dir = new File(devCtx.getFilesDir(), "lang");
        dir.mkdirs();
        langDir = dir;
        File oldFile = new File(devCtx.getFilesDir(), "strings.json");
        if (oldFile.exists() && copyRecursively(oldFile, new File(langDir, oldFile.getName()))) {
            deleteRecursively(oldFile);
        }
        return langDir;
    }

    // Maps the node's widget class to a role code
    public static int getNodeRole(AccessibilityNodeInfo node) {
        if (node == null) {
            return 0;
        }
        CharSequence className = node.getClassName();
        if (className == null) {
            return 0;
        }
        if (ClassNameUtils.matches(className, ImageView.class)) {
            if (node.isClickable()) {
                return 7;
            }
            return 6;
        }
        if (ClassNameUtils.matches(className, Switch.class)) {
            return 11;
        }
        if (ClassNameUtils.matches(className, ToggleButton.class)) {
            return 13;
        }
        if (ClassNameUtils.matches(className, RadioButton.class)) {
            return 9;
        }
        if (ClassNameUtils.matches(className, CompoundButton.class)) {
            return 2;
        }
        if (ClassNameUtils.matches(className, Button.class)) {
            return 1;
        }
        if (ClassNameUtils.matches(className, CheckedTextView.class)) {
            return 17;
        }
        if (ClassNameUtils.matches(className, EditText.class)) {
            return 4;
        }
        if (ClassNameUtils.matches(className, SeekBar.class)) {
            return 10;
        }
        if (ClassNameUtils.matches(className, ProgressBar.class)) {
            return 18;
        }
        if (ClassNameUtils.matches(className, Keyboard.Key.class)) {
            return 31;
        }
        if (ClassNameUtils.matches(className, WebView.class)) {
            return 15;
        }
        if (ClassNameUtils.matches(className, TabWidget.class)) {
            return 12;
        }
        if (ClassNameUtils.matches(className, HorizontalScrollView.class)) {
            return 30;
        }
        if (ClassNameUtils.matches(className, ScrollView.class)) {
            return 29;
        }
        if (className.toString().endsWith("ViewPager")) {
            return 16;
        }
        if (className.toString().endsWith("RecyclerView")) {
            return 8;
        }
        if (ClassNameUtils.matches(className, Spinner.class)) {
            return 3;
        }
        if (ClassNameUtils.matches(className, GridView.class)) {
            return 5;
        }
        if (ClassNameUtils.matches(className, AbsListView.class)) {
            return 8;
        }
        AccessibilityNodeInfo.CollectionInfo collectionInfo = node.getCollectionInfo();
        if (collectionInfo != null) {
            if (collectionInfo.getRowCount() > 1 && collectionInfo.getColumnCount() > 1) {
                return 5;
            }
            return 8;
        }
        if (ClassNameUtils.matches(className, ViewGroup.class)) {
            return 14;
        }
        if ("android.widget.Image".equals(className)) {
            return 32;
        }
        return 0;
    }

    public static void startImageCapture(TalkBackService service, MediaProjection projection, ScreenshotListener callback) {
        CaptureHolder holder = service.captureHolder;
        boolean wasShowing;
        if (holder.showing) {
            holder.hide();
            wasShowing = true;
        } else {
            wasShowing = false;
        }
        int width = service.getScreenWidth();
        int height = service.getScreenHeight();
        if (service.densityDpi == 0) {
            service.updateDisplayMetrics();
        }
        int densityDpi = service.densityDpi;
        ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        VirtualDisplay display = projection.createVirtualDisplay("screen-mirror", width, height, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                reader.getSurface(), null, null);
        reader.setOnImageAvailableListener(
                new ImageCaptureListener(callback, display, projection, service, wasShowing, holder), null);
    }

    public static void takeScreenshot(TalkBackService service, ScreenshotListener callback) {
        if (service != null) {
            int sdk = Build.VERSION.SDK_INT;
            long noDelay = 0L;
            boolean wasShowing = true;
            if (sdk >= Build.VERSION_CODES.R) {
                CaptureHolder holder = service.captureHolder;
                if (holder.showing) {
                    holder.hide();
                } else {
                    wasShowing = false;
                }
                service.handler.postDelayed(new CaptureStartTask(service, wasShowing, holder, callback),
                        wasShowing ? 200L : noDelay);
                return;
            }
            Intent intent = captureIntent;
            if (intent != null) {
                captureCallback = null;
                pendingService = null;
                Notification.Builder builder = new Notification.Builder(service).setOngoing(true).setWhen(0L);
                if (sdk >= Build.VERSION_CODES.O) {
                    com.baidu.mobstat.NotificationChannelHelper.setChannel(builder, service.getPackageName());
                }
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                if (sdk >= Build.VERSION_CODES.Q) {
                    com.huawei.hms.framework.common.ForegroundServiceHelper.startForegroundForCapture(service, builder.build());
                } else {
                    service.startForeground(888, builder.build());
                }
                try {
                    startImageCapture(service,
                            ((MediaProjectionManager) service.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                                    .getMediaProjection(Activity.RESULT_OK, captureIntent),
                            callback);
                    return;
                } catch (Exception e) {
                    callback.onCaptureError(e.toString());
                    return;
                }
            }
            // No permission yet: remember the request and ask for screen capture permission
            captureCallback = callback;
            pendingService = service;
            if (intent == null) {
                try {
                    Intent permissionIntent = new Intent(service, ScreenCaptureActivity.class);
                    permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    service.startActivity(permissionIntent);
                } catch (Exception e) {
                }
            }
        }
    }

    public abstract boolean accept(Object value);
}
