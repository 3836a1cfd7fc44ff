/*
 * Routes callbacks from Crashlytics task chains, OkHttp responses, screen captures, ML text
 * recognition, appcompat menus and speech completion into one class, whose behaviour is picked by
 * the integer kind and which acts on the untyped target given to the constructor. Each interface
 * method casts target to the type it expects. Four of them (onScreenshot, onSuccess,
 * onCaptureError and result) also switch on kind to pick a branch, so a kind paired with the wrong
 * target type fails with a ClassCastException. Branches often pass this dispatcher on or start the
 * next step, such as onResponse posting a kind 26 runnable or a result branch creating a
 * CallbackHandler for the next request. Most server replies are parsed as JSON, and a code of 0 is
 * taken as success.
 */
package app.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ToolbarMenuClicker;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.crashlytics.internal.common.CrashlyticsController;
import com.google.firebase.crashlytics.internal.common.UncaughtExceptionCall;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker;
import com.google.firebase.crashlytics.internal.settings.Settings;
import com.google.firebase.crashlytics.internal.settings.SettingsController;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.mlsdk.text.MLText;
import com.huawei.hms.mlsdk.text.entity.textplate.impl.MLTextBase;
import com.huawei.hms.mlsdk.text.entity.textplate.impl.MLTextBlock;
import com.huawei.hms.mlsdk.text.entity.textplate.impl.MLTextLine;
import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackApplication;
import com.mivotro.reader.TalkBackPreferencesActivity;
import com.mivotro.reader.TalkBackService;
import com.mivotro.reader.Welcome;
import com.mivotro.reader.editmode.ReaderActivity;
import com.mivotro.reader.settings.BaseActivity;
import com.mivotro.reader.settings.CountDownActivity;
import com.mivotro.reader.settings.CountDownRecordInfoActivity;
import com.mivotro.reader.settings.LangDownloadActivity;
import com.mivotro.reader.settings.LangEdit;
import com.mivotro.reader.settings.SoundDownloadActivity;
import com.mivotro.reader.settings.UserMainActivity;

import app.dallator.AppHelper;
import app.dallator.CountDownAdapter;
import app.dallator.CountDownEntry;
import app.dallator.CountDownTask;
import app.dallator.DownloadCallback;
import app.dallator.OcrTextBox;
import app.dallator.JsonUtil;
import app.dallator.OcrCallback;
import app.dallator.OcrHelper;
import app.dallator.RecordApi;
import app.dallator.ResultCallback;
import app.dallator.ScreenshotListener;
import app.dallator.TokenStore;
import app.dallator.TranslatedResources;
import app.callback.MultiCallback;
import app.dialog.ActionDialogListener;
import app.dialogs.ActionClickListener;
import app.dialogs.ReaderRunnable;
import listeners.CountDownListener;
import app.listeners.SoundActionListener;
import app.listeners.DialogButtonClickListener;
import app.listeners.DownloadResultCallback;
import app.listeners.SoundItemClickListener;
import app.listeners.VoteClickListener;
import app.audio.SpeechCallback;
import app.screenshot.ScreenshotHolder;
import app.util.DialogUtils;
import app.util.DelayedRunnable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.ExceptionsKt;
import kotlin.text.Charsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okio.BufferedSource;

/**
 * Implements eight listener interfaces so one object can be registered wherever any of them is
 * expected. Only the methods whose branches match an instance's kind and target type do meaningful
 * work for it.
 */
public final class CallbackDispatcher
        implements ResultCallback, ScreenshotListener, MenuBuilder.Callback, MenuPresenter.Callback, Continuation, SpeechCallback, OnSuccessListener, Callback {

    // Selects which callback behaviour this instance performs; target is the object it works on.
    public final int kind;
    /**
     * Set once and never replaced. Each method casts it to the type its kind expects; for example,
     * kind 11 in result expects a CountDownActivity.
     */
    public final Object target;

    /**
     * Stores both values as given. Nothing here checks that kind and the type of target belong
     * together, so the creator must pair them correctly.
     */
    public CallbackDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Handles an uncaught exception by queuing a crash-handling task on the controller's common
     * worker and blocking until it settles. Holding the controller's monitor for the whole method
     * means two threads that crash at once are handled one after the other. settingsProvider is
     * passed through unchanged to UncaughtExceptionCall.
     */
    public void handleUncaughtException(SettingsController settingsProvider, Thread thread, Throwable ex) {
        CrashlyticsController c = (CrashlyticsController) target;
        synchronized (c) {
            String msg = "Handling uncaught exception \"" + ex + "\" from thread " + thread.getName();
            // Logs only when the FirebaseCrashlytics tag is loggable at DEBUG, but the message
            // string above is built in every case.
            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                Log.d("FirebaseCrashlytics", msg, (Throwable) null);
            }

            n2.u0_2.t();
            // Taken once here, so the crash record carries the time handling began, not the later
            // time at which the worker runs the task.
            long timestamp = System.currentTimeMillis();
            CrashlyticsWorker ctl = c.crashlyticsWorkers.common;
            // The crash work is wrapped in a CountDownListener of kind 22, which is used as the
            // continuation argument of continueWithTask below.
            UncaughtExceptionCall crashTask = new UncaughtExceptionCall(c, timestamp, ex, thread, settingsProvider);
            Object lock = ctl.lock;
            Task task;
            // Reading ctl.tail and storing its successor under the same lock chains every submitted
            // task onto the current tail. Without the lock, two threads could chain onto the same
            // predecessor and one task would be lost from the chain.
            synchronized (lock) {
                task = ctl.tail;
                // continueWithTask runs the continuation on ctl.executor only after the previous
                // tail finishes, so crash handling waits behind any work already queued on this
                // worker.
                task = task.continueWithTask(ctl.executor, new CountDownListener(22, crashTask));
                ctl.tail = task;
            }

            try {
                // Blocks the crashing thread until the chained task settles, even when that thread
                // is the main thread; a TimeoutException ends the wait early.
                Utils.awaitEvenIfOnMainThread(task);
            } catch (TimeoutException timeout) {
                // Both failure paths only log. The method returns normally either way, so control
                // goes back to the caller's exception handling.
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", (Throwable) null);
            } catch (Exception error) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", error);
            }

        }
    }

    /**
     * Receives a captured screen bitmap. The default kind crops it to a caption rectangle and runs
     * OCR on the crop; kind 2 crops below the top window and asks for an image description.
     */
    @Override
    public void onScreenshot(Bitmap bitmap) {
        switch (kind) {
            default: {
                // Default branch: the stored DelayedRunnable carries, as its payload, the
                // rectangle to read.
                DelayedRunnable task = (DelayedRunnable) this.target;
                Rect bounds = (Rect) task.payload;
                Log.w("TalkBackService", "onSuccess:mCaptureCaptionRect " + bounds);
                // Clamps the rectangle to the bitmap so createBitmap never receives coordinates
                // outside the image.
                int left = Math.max(bounds.left, 0);
                int top = Math.max(bounds.top, 0);
                int right = Math.min(bounds.right, bitmap.getWidth());
                int bottom = Math.min(bounds.bottom, bitmap.getHeight());
                // An empty or inverted width falls back to the full bitmap width. Example: left
                // 900 and right 800 on a 1080-wide bitmap give a width of -100, so the crop spans
                // 0 to 1080.
                if (right - left <= 0) {
                    left = 0;
                    right = bitmap.getWidth();
                }
                // An empty or inverted height falls back to the lower half of the bitmap: on a
                // bitmap 2400 high, the crop runs from y 1200 to 2400.
                if (bottom - top <= 0) {
                    top = bitmap.getHeight() / 2;
                    bottom = bitmap.getHeight();
                }
                Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
                // The recognition callback is a ScreenshotHolder built with this dispatcher, the
                // crop, the full bitmap and the value 18, so both images stay reachable when text
                // comes back.
                OcrHelper.recognizeText(cropped, new ScreenshotHolder(this, cropped, bitmap, 18, false));
                break;
            }
            case 2: {
                // Kind 2: target holds the service and the node that should get focus back. Focus
                // is restored before anything is spoken, whether the describe request goes ahead
                // or fails.
                NodeBoundsTask task = (NodeBoundsTask) this.target;
                TalkBackService service = task.service;
                service.refocusNode(task.node);
                // Full screen width starting below getTopWindowHeight(); the bottom edge comes
                // from getScreenHeight() as it stands.
                Rect bounds = new Rect(0, service.getTopWindowHeight(), service.getScreenWidth(), service.getScreenHeight());
                // A null capture is reported by speech and the ocr_fail cue, and no describe
                // request is sent.
                if (bitmap == null) {
                    service.speak(service.getString(R.string.ocr_describe_fail));
                    service.playCue("ocr_fail");
                    break;
                }
                int left = Math.max(bounds.left, 0);
                int top = Math.max(bounds.top, 0);
                int right = Math.min(bounds.right, bitmap.getWidth());
                int bottom = Math.min(bounds.bottom, bitmap.getHeight());
                int width = right - left;
                int height = bottom - top;
                // Crops of 10 pixels or less in either direction are rejected. Example: a top
                // window height of 2390 on a bitmap 2400 high leaves a height of 10, which fails
                // this check.
                if (width <= 10 || height <= 10) {
                    service.speak(service.getString(R.string.ocr_describe_fail));
                    service.playCue("ocr_fail");
                    break;
                }
                Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height);
                // Sends the crop with a fixed prompt string to the describer. The MultiCallback
                // holds this dispatcher, the value 18 and the full-size bitmap.
                OcrHelper.describeBitmap(cropped, "描述这张图片", new MultiCallback(this, 18, bitmap));
                break;
            }
        }
    }

    /**
     * Forwards a selection from the ActionMenuView's menu to the Toolbar, then to the action bar's
     * window callback. It goes ahead only when the view's item-click listener is set, and that
     * listener must itself be a CallbackDispatcher whose target is the Toolbar. When toolbar.H.a()
     * returns true, the item counts as handled without going further. Otherwise the item goes to
     * the window callback with feature id 0. The method returns false when no listener or no
     * Toolbar callback is set.
     */
    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        boolean handled = false;
        ActionMenuView menuView = (ActionMenuView) target;
        if (menuView.mOnMenuItemClickListener != null) {
            Toolbar toolbar = (Toolbar) ((CallbackDispatcher) menuView.mOnMenuItemClickListener).target;
            if (toolbar.H.a()) {
                handled = true;
            } else {
                Toolbar.OnMenuItemClickListener overflowCallback = toolbar.mOnMenuItemClickListener;
                if (overflowCallback != null) {
                    ToolbarMenuClicker holder = (ToolbarMenuClicker) overflowCallback;
                    handled = holder.actionBar.windowCallback.onMenuItemSelected(0, item);
                }
            }
        }
        return handled;
    }

    @Override
    public void onSpeechError() {
        // Neither speech callback touches the activity directly; the ReaderRunnable receives this
        // dispatcher and can reach the ReaderActivity through target.
        ReaderActivity activity = (ReaderActivity) target;
        // Work is posted to the UI thread; ReaderRunnable variant 1 here, variant 0 in
        // onSpeechDone.
        activity.runOnUiThread(new ReaderRunnable(this, 1));
    }

    @Override
    public void onSpeechDone() {
        ReaderActivity activity = (ReaderActivity) target;
        activity.runOnUiThread(new ReaderRunnable(this, 0));
    }

    /**
     * Passes the menu mode change on to the view's own MenuBuilder callback, and does nothing when
     * none is set.
     */
    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        ActionMenuView view = (ActionMenuView) target;
        MenuBuilder.Callback callback = view.mMenuBuilderCallback;
        if (callback != null) {
            callback.onMenuModeChange(menu);
        }
    }

    /**
     * Called when the request fails without a response. The error text goes to ApiClient.result,
     * the same path that read errors in onResponse use, so the client receives a string in both
     * cases.
     */
    @Override
    public void onFailure(Call call, IOException error) {
        Log.w("vivogpt", "onResponse: " + error.toString());
        app.adapter.ApiClient handler = (app.adapter.ApiClient) target;
        handler.result(error.toString());
    }

    /**
     * Reads the response body as text and posts that text to the service handler. The charset
     * comes from the Content-Type header, or UTF-8 when the header or its charset is missing, and
     * a leading byte-order mark overrides either. While TalkBackService.instance is null, the body
     * is neither read nor delivered.
     */
    @Override
    public void onResponse(Call call, Response response) {
        if (TalkBackService.instance == null) {
            return;
        }

        try {
            ResponseBody body = response.body();
            BufferedSource source = body.source();
            // primary keeps the read failure, so that a later failure while closing is attached to
            // it as suppressed instead of replacing it, as try-with-resources does.
            Throwable primary = null;
            String text = null;

            try {
                MediaType mediaType = body.contentType();
                Charset charset;
                if (mediaType == null || (charset = mediaType.charset()) == null) {
                    charset = Charsets.UTF_8;
                }

                text = source.readString(Util.readBomAsCharset(source, charset));
            } catch (Throwable readError) {
                primary = readError;
                // Rethrown after being recorded. An IOException lands in the outer catch below,
                // and any other throwable propagates out of onResponse.
                throw readError;
            } finally {
                if (source != null) {
                    if (primary != null) {
                        try {
                            source.close();
                        } catch (Throwable closeError) {
                            ExceptionsKt.addSuppressed(primary, closeError);
                        }
                    } else {
                        source.close();
                    }
                }

            }

            // Processing continues on the service handler's thread in a DelayedRunnable of kind
            // 26, which carries this dispatcher and the decoded text.
            TalkBackService.instance.handler.post(new DelayedRunnable(this, text, 26, false));
        } catch (IOException ioError) {
            ioError.printStackTrace();
            app.adapter.ApiClient handler = (app.adapter.ApiClient) target;
            handler.result(ioError.toString());
        }
    }

    /**
     * Turns a text-recognition result into an array of OcrTextBox, one per recognised line, taking
     * blocks in order and lines in order within each block. The default kind gives the array to an
     * OcrCallback and kind 24 gives it to an ApiClient; apart from the receiver, the two branches
     * build the array identically.
     */
    @Override
    public void onSuccess(Object recognized) {
        int i;
        switch (kind) {
            default: {
                MLText text = (MLText) recognized;
                Log.w("tag", "onSuccess:done ");
                List<MLTextBlock> blocks = text.getTextPlate().getBlockList();
                List<OcrTextBox> list = new ArrayList<OcrTextBox>();
                MLTextBase line;
                for (i = 0; i < blocks.size(); ++i) {
                    List<MLTextLine> lines = blocks.get(i).getContents();
                    for (int lineIndex = 0; lineIndex < lines.size(); ++lineIndex) {
                        line = (MLTextLine) lines.get(lineIndex);
                        Rect rect = line.getBorder();
                        String content = line.getStringValue();
                        // Each box takes the line border's left, top, width and height, plus half
                        // the height by integer division: a border 41 high gives 20.
                        list.add(new OcrTextBox(rect.left, content, rect.top, rect.width(), rect.height(), rect.height() / 2));
                    }
                }

                // When no text is found the array has length zero, and the callback is still
                // invoked with it.
                OcrTextBox[] gestures = new OcrTextBox[list.size()];
                list.toArray(gestures);
                ScreenshotHolder holder = new ScreenshotHolder(gestures);
                OcrCallback callback = (OcrCallback) target;
                callback.onTextRecognized(holder);
                break;
            }
            case 24: {
                MLText text = (MLText) recognized;
                Log.w("tag", "onSuccess:done ");
                List<MLTextBlock> blocks = text.getTextPlate().getBlockList();
                List<OcrTextBox> list = new ArrayList<OcrTextBox>();
                MLTextBase line;
                for (i = 0; i < blocks.size(); ++i) {
                    List<MLTextLine> lines = blocks.get(i).getContents();
                    for (int lineIndex = 0; lineIndex < lines.size(); ++lineIndex) {
                        line = (MLTextLine) lines.get(lineIndex);
                        Rect rect = line.getBorder();
                        String content = line.getStringValue();
                        list.add(new OcrTextBox(rect.left, content, rect.top, rect.width(), rect.height(), rect.height() / 2));
                    }
                }

                OcrTextBox[] gestures = new OcrTextBox[list.size()];
                list.toArray(gestures);
                ScreenshotHolder holder = new ScreenshotHolder(gestures);
                app.adapter.ApiClient handler = (app.adapter.ApiClient) target;
                handler.onTextRecognized(holder);
                break;
            }
        }
    }

    /**
     * Handles a failed screen capture. Kind 2 restores focus and announces the failure; any other
     * kind retries by posting the stored DelayedRunnable again after 500 ms.
     */
    @Override
    public void onCaptureError(String error) {
        switch (kind) {
            case 2: {
                NodeBoundsTask task = (NodeBoundsTask) this.target;
                TalkBackService service = task.service;
                service.refocusNode(task.node);
                service.speak(service.getString(R.string.ocr_describe_fail));
                service.playCue("ocr_fail");
                break;
            }
            default: {
                Log.w("TalkBackService", "onImageAvailable:onFailure " + error);
                DelayedRunnable task = (DelayedRunnable) target;
                TalkBackService service = (TalkBackService) task.service;
                // The same runnable is reposted each time. This method keeps no count of attempts,
                // so every failure schedules one more try.
                service.handler.postDelayed(task, 500);
                break;
            }
        }
    }

    /**
     * Receives a result string and dispatches on kind. Most branches parse it as JSON and act on
     * its code field; kinds 19, 26 and the default treat it as the path of a downloaded zip.
     */
    @Override
    public void result(String result) {
        int i;
        switch (kind) {
            // Kind 14: the ActionClickListener's data is the record-info activity. The result
            // string is ignored, and a new record check starts over the same time range, with its
            // reply handled by a CallbackHandler of kind 11.
            case 14: {
                ActionClickListener task = (ActionClickListener) target;
                CountDownRecordInfoActivity activity = (CountDownRecordInfoActivity) task.data;
                RecordApi.checkRecord(activity.startTime, activity.endTime, new CallbackHandler(11, activity));
                break;
            }
            // Kind 23 caches count-down data. A reply with code 0 or -1002 replaces the cache and
            // is passed on. Any other code passes on the cached copy instead when one exists; with
            // no cache, the error reply itself is stored and passed on. A reply without a code
            // counts as 0.
            case 23: {
                ResultCallback task = (ResultCallback) target;
                JSONObject json = JsonUtil.extractJsonObject(result);
                i = JsonUtil.getIntOr(json, "code", 0);
                if (i != 0 && i != -1002) {
                    String cached = AppHelper.getStringPref(TalkBackApplication.instance, "CountDownData", "");
                    if (!TextUtils.isEmpty(cached)) {
                        task.result(cached);
                        break;
                    }
                }
                AppHelper.putStringPref(TalkBackApplication.instance, "CountDownData", result);
                task.result(result);
                break;
            }
            case 1: {
                TalkBackPreferencesActivity activity = (TalkBackPreferencesActivity) target;
                // Splits the text on @@, giving one dialog item per segment. The items have no
                // click action, so the OK button closes the dialog.
                String[] array = result.split("@@");
                (new AlertDialog.Builder(activity))
                        .setTitle("隐私权政策")
                        .setItems(array, null)
                        .setPositiveButton(R.string.shortcut_dialog_ok, null)
                        .create().show();
                break;
            }
            case 4: {
                Welcome activity = (Welcome) target;
                // Same dialog as kind 1, built on the Welcome screen's activity.
                String[] array = result.split("@@");
                (new AlertDialog.Builder(activity.getActivity()))
                        .setTitle("隐私权政策")
                        .setItems(array, null)
                        .setPositiveButton(R.string.shortcut_dialog_ok, null)
                        .create().show();
                break;
            }
            // Kind 0: when the backup reply has code 0, it uploads the chosen sound package and
            // the translated-resource cache file, each zipped as base64 and only when its file
            // exists. A non-zero code only shows the failure tip.
            case 0: {
                UserMainActivity activity = (UserMainActivity) target;
                JSONObject json = JsonUtil.parseJsonObject(result);
                i = JsonUtil.getIntOr(json, "code", 0);
                if (i != 0) {
                    activity.tipText(R.string.backup_fail);
                } else {
                    activity.tipText(R.string.backup_success);
                    BaseActivity soundActivity = activity.getActivity();
                    File file = new File(AppHelper.getStringPref(soundActivity, "sound_package", "1"));
                    Log.w("TAG", "save:sound_package " + file.getAbsolutePath());
                    // The stored sound_package path defaults to 1. Requiring a slash skips that
                    // default and any other value that is not a path before the existence check.
                    if (file.toString().contains("/") && file.exists()) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("audio", AppHelper.zipToBase64(file.getAbsolutePath()));
                        AppHelper.postAuthorized("xz_audio.php", "save", params, new com.mivotro.reader.SoundBackupCallback(soundActivity));
                    }
                    BaseActivity langActivity = activity.getActivity();
                    file = new File(TranslatedResources.getCacheFilePath(langActivity));
                    if (file.exists()) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("audio", AppHelper.zipToBase64(file.getAbsolutePath()));
                        AppHelper.postAuthorized("xz_lan_set.php", "save", params, new CallbackHandler(22, langActivity));
                    }
                }
                break;
            }
            case 17: {
                LangEdit activity = (LangEdit) target;
                JSONObject json = JsonUtil.extractJsonObject(result);
                i = JsonUtil.getIntOr(json, "code", 0);
                // Code -1002 shows the login prompt, and -100 or -101 show recognition failed. Any
                // other negative code shows upload failed with the code appended, so -5 shows the
                // failure text followed by -5. Zero or positive codes count as success.
                if (i == -1002) {
                    Toast.makeText(activity.getActivity(), R.string.login_in, Toast.LENGTH_SHORT).show();
                } else if (i != -101 && i != -100) {
                    if (i < 0) {
                        Toast.makeText(activity.getActivity(), activity.getString(R.string.upload_failed) + " " + i, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity.getActivity(), R.string.upload_success, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity.getActivity(), R.string.recognition_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 16: {
                ActionClickListener task = (ActionClickListener) target;
                LangDownloadActivity activity = (LangDownloadActivity) task.data;
                JSONObject json = JsonUtil.parseJsonObject(result);
                // A missing code defaults to -1 and so counts as failure. The user's own language
                // list is reloaded whatever the outcome.
                if (JsonUtil.getIntOr(json, "code", -1) == 0) {
                    Toast.makeText(activity, R.string.deleted, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                }
                LangDownloadActivity.loadMine(activity);
                break;
            }
            case 11: {
                // Kind 11 rebuilds the shared static countDowns list from the reply, merging each
                // server entry over its stored copy, and then puts a new adapter on the list view.
                // Nothing happens when getActivity() returns null.
                CountDownActivity activity = (CountDownActivity) target;
                Context context = activity.getActivity();
                if (context != null) {
                    if (CountDownActivity.countDowns != null) {
                        if (CountDownActivity.countDowns.size() > 0) {
                            CountDownActivity.countDowns.clear();
                        }
                    } else {
                        CountDownActivity.countDowns = new ArrayList<>();
                    }
                    Log.i("CountDownActivity", "result: " + result);
                    JSONObject json = JsonUtil.extractJsonObject(result);
                    i = JsonUtil.getIntOr(json, "code", 0);
                    // Code -1002 also clears the saved login token, and other non-zero codes only
                    // show the code. Processing then goes on to the rebuild anyway, and an error
                    // reply without a sum field leaves the list empty.
                    if (i == -1002) {
                        Toast.makeText(activity, R.string.login_in, Toast.LENGTH_SHORT).show();
                        TokenStore.saveLoginToken(activity, "");
                    } else if (i != 0) {
                        Toast.makeText(activity, "error " + i, Toast.LENGTH_SHORT).show();
                    }
                    i = JsonUtil.getIntOr(json, "sum", 0);
                    // The entry count comes from sum and is kept in lastSelectedId. The loop
                    // relies on that count, and skips any position for which no object is
                    // returned.
                    activity.lastSelectedId = i;
                    JSONArray array = JsonUtil.getJsonArray("data", json);
                    JSONObject serverEntry = null;
                    for (i = 0; i < activity.lastSelectedId; ++i) {
                        serverEntry = JsonUtil.getJsonObjectAt(array, i);
                        Log.i("CountDownActivity", "result: " + serverEntry);
                        if (serverEntry != null) {
                            int id = JsonUtil.getIntOr(serverEntry, "cid", 0);
                            String countDownData = AppHelper.getStringPref(activity.getActivity(), "KEY_Count_Down_Data_" + id, "");
                            JSONObject storedEntry = JsonUtil.parseJsonObject(countDownData);
                            if (storedEntry == null) {
                                storedEntry = new JSONObject();
                            }
                            // Server fields overwrite stored fields of the same name, and fields
                            // only in the stored copy survive. Example: stored {cid:3, name:A,
                            // note:x} merged with server {cid:3, name:B} gives {cid:3, name:B,
                            // note:x}.
                            Iterator<String> iter = serverEntry.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                try {
                                    storedEntry.put(key, serverEntry.get(key));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            CountDownActivity.countDowns.add(new CountDownEntry(storedEntry));
                            Log.i("CountDownActivity", "result:ic " + storedEntry);
                            // The merged entry is written back, so the next refresh merges over
                            // this copy.
                            AppHelper.putStringPref(activity.getActivity(), DialogUtils.keyOf(id, "KEY_Count_Down_Data_"), storedEntry.toString());
                        }
                    }
                    ArrayList countDowns = CountDownActivity.countDowns;
                    CountDownAdapter adapter = new CountDownAdapter(activity.getActivity(), 0, R.layout.item_count_down, countDowns);
                    adapter.layoutResId = R.layout.item_count_down;
                    adapter.items = countDowns;
                    adapter.listener = activity;
                    // The adapter is stored on the activity before the list view receives it, so
                    // later code can reach it through the activity.
                    activity.adapter = adapter;
                    ListView listView = activity.findViewById(R.id.list_view);
                    listView.setAdapter(activity.adapter);
                }
                break;
            }
            case 22: {
                // Kind 22 toggles a count-down from the accessibility service. It rebuilds the
                // list in task.data from the reply as kind 11 does, then stops the first running
                // entry, starts the only entry when there is exactly one, or shows a selection
                // dialog.
                app.adapter.ApiClient task = (app.adapter.ApiClient) target;
                TalkBackService service = (TalkBackService) task.state;
                ArrayList<CountDownEntry> countDowns = (ArrayList<CountDownEntry>) task.data;
                if (countDowns != null) {
                    if (countDowns.size() > 0) {
                        ((ArrayList) task.data).clear();
                    }
                } else {
                    task.data = new ArrayList();
                }
                JSONObject json = JsonUtil.extractJsonObject(result);
                // As in kind 11, sum decides how many array positions are read, and positions that
                // give no object are skipped.
                i = JsonUtil.getIntOr(json, "sum", 0);
                JSONArray array = JsonUtil.getJsonArray("data", json);
                JSONObject serverEntry = null;
                for (int k = 0; k < i; ++k) {
                    serverEntry = JsonUtil.getJsonObjectAt(array, k);
                    if (serverEntry != null) {
                        int id = JsonUtil.getIntOr(serverEntry, "cid", 0);
                        String countDownData = AppHelper.getStringPref(service, "KEY_Count_Down_Data_" + id, "");
                        JSONObject storedEntry = JsonUtil.parseJsonObject(countDownData);
                        if (storedEntry == null) {
                            storedEntry = new JSONObject();
                        }
                        Iterator<String> iter = serverEntry.keys();
                        while (iter.hasNext()) {
                            String key = (String) iter.next();

                            try {
                                storedEntry.put(key, serverEntry.get(key));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        ((ArrayList) task.data).add(new CountDownEntry(storedEntry));
                        AppHelper.putStringPref(service, "KEY_Count_Down_Data_" + id, storedEntry.toString());
                    }
                }
                String[] names = new String[((ArrayList) task.data).size()];

                // Scans in list order and returns at the first running entry after stopping it, so
                // at most one count-down stops per call. names may then be only partly filled, but
                // no dialog is shown on that path.
                for (i = 0; i < ((ArrayList) task.data).size(); ++i) {
                    names[i] = ((CountDownEntry) ((ArrayList<?>) task.data).get(i)).name;
                    if (((CountDownEntry) ((ArrayList<?>) task.data).get(i)).isRunning()) {
                        int cid = ((CountDownEntry) ((ArrayList<?>) task.data).get(i)).countDownId;
                        AppHelper.announceText(service.getString(R.string.count_down_stop, ((CountDownEntry) ((ArrayList<?>) task.data).get(i)).name));
                        CountDownTask.instance.stopCountDown(cid);
                        AppHelper.speak("count_down_end");
                        return;
                    }
                }
                // With exactly one entry, its pause flag and pause time are cleared before it
                // starts.
                if (((ArrayList) task.data).size() == 1) {
                    AppHelper.announceText(service.getString(R.string.count_down_start, ((CountDownEntry) ((ArrayList<?>) task.data).get(0)).name));
                    CountDownEntry entry = (CountDownEntry) ((ArrayList<?>) task.data).get(0);
                    entry.paused = false;
                    entry.pauseTime = 0;
                    CountDownTask.instance.startCountDown(entry.countDownId);
                    AppHelper.speak("count_down_start");
                } else {
                    Dialog dialog = new AlertDialog.Builder(service)
                            .setTitle(R.string.title_select).setItems(names, new app.camera.ActionClickListener(12, this))
                            .setOnDismissListener(new com.mivotro.reader.DismissListener(3, this))
                            .setNegativeButton(R.string.cancel, null)
                            .create();
                    Window window = dialog.getWindow();
                    if (window != null) {
                        // The accessibility-overlay window type lets the service show the dialog
                        // without an activity. When getWindow() returns null, the dialog is never
                        // shown.
                        window.setType(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY);
                        dialog.show();
                    }
                }
                break;
            }
            case 15: {
                // Kind 15: after a code-0 reply, it sets refreshing and toggles the item's s_kick
                // flag between 1 and 0. The toast uses the value before the toggle and the button
                // the value after. Example: s_kick 1 shows the dislike-removed toast, becomes 0,
                // and the button reads dislike.
                app.adapter.ApiClient task = (app.adapter.ApiClient) target;
                VoteClickListener listener = (VoteClickListener) task.data;
                JSONObject json = JsonUtil.parseJsonObject(result);
                if (JsonUtil.getIntOr(json, "code", -1) == 0) {
                    listener.activity.refreshing = true;
                    Toast.makeText(listener.activity, (CharSequence) (Integer.parseInt((String) ((Map<?, ?>) listener.activity.items.get(listener.index)).get("s_kick")) == 1 ? listener.activity.getString(R.string.dislike_removed) : listener.activity.getString(R.string.disliked)), Toast.LENGTH_SHORT).show();
                    ((Map<String, String>) listener.activity.items.get(listener.index)).put("s_kick", Integer.parseInt((String) ((Map<?, ?>) listener.activity.items.get(listener.index)).get("s_kick")) == 1 ? "0" : "1");
                    Button button = (Button) task.state;
                    i = Integer.parseInt((String) ((Map<?, ?>) listener.activity.items.get(listener.index)).get("s_kick"));
                    Context context = listener.activity;
                    if (i == 1) {
                        button.setText(context.getString(R.string.disliked));
                    } else {
                        button.setText(context.getString(R.string.dislike));
                    }
                } else {
                    Toast.makeText(listener.activity, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 26: {
                // Kind 26: result is the path of a downloaded zip. It is unpacked into the
                // download's folder, and then translated resources are reloaded. An IOException
                // shows the unzip-failed toast and skips the reload.
                DownloadCallback download = (DownloadCallback) target;

                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    AppHelper.unzipSafely(result, download.file.getAbsolutePath());
                    TranslatedResources.reload(download.context);
                } catch (IOException e) {
                    Toast.makeText(download.context, R.string.unzip_fail, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            }
            case 20: {
                SoundItemClickListener listener = (SoundItemClickListener) target;
                Context context = listener.activity;
                JSONObject json = JsonUtil.parseJsonObject(result);
                // A missing code defaults to -1, and the failure toast appends the code, giving
                // the upload-failed text followed by -1.
                if (JsonUtil.getIntOr(json, "code", -1) != 0) {
                    Toast.makeText(context, context.getString(R.string.upload_failed) + JsonUtil.getIntOr(json, "code", -1), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.upload_success, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 13: {
                // Same as kind 14, except that target is the activity itself rather than a
                // listener holding it.
                CountDownRecordInfoActivity activity = (CountDownRecordInfoActivity) target;
                RecordApi.checkRecord(activity.startTime, activity.endTime, new CallbackHandler(11, activity));
                break;
            }
            case 12: {
                DialogButtonClickListener listener = (DialogButtonClickListener) target;
                CountDownActivity activity = (CountDownActivity) listener.activity;
                // Code 0 closes the dialog and asks for a fresh count-down list. Any other code is
                // shown ahead of the save-failed suffix, for example 5 followed by the suffix.
                i = JsonUtil.getIntOr(JsonUtil.extractJsonObject(result), "code", 0);
                if (i == 0) {
                    listener.dialog.dismiss();
                    activity.requestResult();
                } else {
                    Toast.makeText(activity.getActivity(), i + activity.getString(R.string.save_failed_suffix), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 7: {
                ActionDialogListener task = (ActionDialogListener) target;
                // The dialog is dismissed and its owner told it closed before the outcome is
                // spoken. A null result counts as a failed share, and any non-null string, even an
                // empty one, as success.
                task.owner.dialog.dismiss();
                task.owner.onDialogClosed();
                if (result == null) {
                    TalkBackService service = task.owner.service;
                    service.speak(service.getString(R.string.shared_fail));
                } else {
                    TalkBackService service = task.owner.service;
                    service.speak(service.getString(R.string.shared_success));
                }
                break;
            }
            case 19: {
                // Unzips into a folder in the external cache dir named after the item's name
                // field, deletes the downloaded zip and opens the detail view. Any exception in
                // these steps shows the download-failed toast instead.
                DownloadResultCallback callback = (DownloadResultCallback) target;
                int index = callback.index;
                SoundDownloadActivity activity = (SoundDownloadActivity) callback.activity;
                try {
                    File cacheFile = new File(activity.getExternalCacheDir(), (String) ((Map<?, ?>) activity.items.get(index)).get("name"));
                    String absolutePath = cacheFile.getAbsolutePath();
                    AppHelper.unzipSafely(result, absolutePath);
                    new File(result).delete();
                    SoundDownloadActivity.showDetail(activity, index, callback.id, absolutePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, activity.getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 18: {
                SoundDownloadActivity activity = (SoundDownloadActivity) ((SoundActionListener) target).activity;
                JSONObject json = JsonUtil.parseJsonObject(result);
                // A missing code defaults to -1 and counts as failure. The user's own sound list
                // is reloaded whatever the outcome.
                if (JsonUtil.getIntOr(json, "code", -1) == 0) {
                    Toast.makeText(activity, R.string.deleted, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.delete_failed, Toast.LENGTH_SHORT).show();
                }
                SoundDownloadActivity.loadMine(activity);
                break;
            }
            case 21: {
                UserMainActivity activity = (UserMainActivity) ((com.mivotro.reader.ViewClickListener) target).target;
                JSONObject json = JsonUtil.parseJsonObject(result);
                // A null parse result gives no feedback at all. Otherwise, code 0 reports the code
                // as sent and anything else as not sent.
                if (json != null) {
                    if (JsonUtil.getIntOr(json, "code", -1) == 0) {
                        activity.tipText(activity.getString(R.string.code_sent));
                    } else {
                        activity.tipText(activity.getString(R.string.code_not_sent));
                    }
                }
                break;
            }
            // Any kind without a case of its own, including the 29 set by the no-argument
            // constructor, lands here. It unzips the sound download without reloading resources.
            default: {
                DownloadCallback download = (DownloadCallback) target;

                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    AppHelper.unzipSafely(result, download.file.getAbsolutePath());
                } catch (IOException e) {
                    Toast.makeText(download.context, R.string.sound_unzip_failed, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Continuation that runs when startup settings arrive. With settings, it marks the app
     * started, sends cached reports on the common worker and calls trySetResult(null) on the
     * controller. With null settings it only logs. Both paths return a task that has already
     * completed with null.
     */
    @Override
    public Task then(Object settings) {
        Settings appSettings = (Settings) settings;
        MultiCallback callback = (MultiCallback) target;
        if (appSettings == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", (Throwable) null);
            return Tasks.forResult(null);
        } else {
            CrashlyticsController controller = (CrashlyticsController) callback.owner;
            CrashlyticsController.markAppStarted(controller);
            controller.reportingCoordinator.sendReports(controller.crashlyticsWorkers.common, null);
            controller.q.trySetResult(null);
            return Tasks.forResult(null);
        }
    }

    /**
     * Sets kind 29 and an empty LinkedHashMap in access order (third argument true), so iteration
     * runs from the least to the most recently accessed key. No switch in this class has a case
     * for 29.
     */
    public CallbackDispatcher() {
        kind = 29;
        target = new LinkedHashMap<>(0, 0.75F, true);
    }

}
