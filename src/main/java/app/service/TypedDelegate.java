/*
 * Bundles many unrelated callback roles into one class: the int type picks a branch where a method
 * switches on it, and target holds the object that role works on. Each method casts target to the
 * kind its role expects, so calling a method that does not match the stored target fails with
 * ClassCastException. The roles are reading notification parameters from a Bundle, sending binder
 * transactions, running the screen-reader OCR flow, collapsing HTML text into a StringBuilder,
 * scheduling submenu hovers, bridging task completion to latches or continuations, and forwarding
 * analytics events as Crashlytics breadcrumbs. The constructors fix type and target, and after
 * that only onResult reassigns target.
 */
package app.service;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.LaunchedFragmentInfo;
import androidx.fragment.app.SpecialEffectsOperation;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.internal.measurement.BaseProxy;
import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackPreferencesActivity;
import com.mivotro.reader.TalkBackService;

import app.adapter.BreadcrumbLogTask;
import app.adapter.BreadcrumbReceiver;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;

import app.dallator.OcrTextBox;
import app.dallator.OcrCallback;
import app.dallator.OcrHelper;
import app.dallator.ResultCallback;
import app.dallator.ScreenshotListener;

import app.api.Consumer;

import com.google.android.gms.tasks.OnCompleteListener;
import tasks.Task;
import app.async.TaskSource;

import com.google.android.datatransport.runtime.backends.BackendRegistry;

import app.binder.RequestTarget;
import app.binder.TaskResultCallback;

import app.binding.ApiConfig;
import app.binding.BinderProxy;

import app.callback.MultiCallback;
import app.callback2.ResultListener;

import app.camera.NodeBoundsTask;
import app.camera.ScreenshotTask;
import app.camera.SpeakScreenTextTask;

import app.client.RequestParcel;

import app.clip.ClipInfoBuilder;

import app.screenshot.ScreenshotHolder;

import app.compat.ContentInfoSource;

import app.dialog.OcrOverlayView;

import analytics.EventListener;

import app.factory.ValueProvider;

import app.html.CDataText;
import app.html.HtmlElement;
import app.html.HtmlNode;
import app.html.HtmlText;

import app.http.ConfigValueProvider;

import app.inject.ComponentProvider;
import app.inject.InstanceHolder;

import app.menu.CascadingPopup;
import app.menu.HoverRunnable;
import app.menu.MenuData;
import app.menu.MenuEntry;
import app.menu.PopupInfo;

import app.os.CancelListener;

import app.remote.RemoteClient;
import app.service.ClientStub;

import app.request.ApiRequest;

import app.support.CollectorWrapper;
import app.support.ComponentHolder;

import app.tasks.MenuHoverListener;

import com.google.android.datatransport.runtime.time.Clock;

import com.google.android.datatransport.runtime.backends.CreationContextFactory;

import app.traversal.TextVisitor;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.MissingFormatArgumentException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TypedDelegate implements ComponentProvider, TextVisitor, ContentInfoSource, ValueProvider, OnCompleteListener, Flow, Consumer, Observer, ActivityResultCallback, CancelListener, MenuHoverListener, EventListener, ResultListener, ResultCallback, OcrCallback, ScreenshotListener {

    /**
     * Lazily created singleton. Only getInstance assigns it, through the Context constructor, so
     * its type is 0 and its target is a SignInStorage.
     */
    public static TypedDelegate instance;
    /**
     * Final, and fixed by the constructor. Methods that switch on it treat every value they do not
     * name as their default branch.
     */
    public final int type;
    /**
     * Not final because onResult swaps in a receiver. Several constructors store a copy or a
     * wrapper here rather than the argument itself.
     */
    public Object target;

    public TypedDelegate(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Locks both through the synchronized method and the inner block. Only the first call builds
     * the instance, from the application context, so the singleton does not hold the Context the
     * caller passed, and later calls ignore their argument.
     */
    public static synchronized TypedDelegate getInstance(Context context) {
        context = context.getApplicationContext();
        synchronized (TypedDelegate.class) {
            if(instance == null) {
                instance = new TypedDelegate(context);
            }

            return instance;
        }
    }

    /**
     * Checks the flag under its short key and under the long spelling, since the replace turns
     * "gcm.n.e" into "gcm.notification.e". Only the exact string "1" counts, and a missing key
     * yields false.
     */
    public static boolean isNotificationFlagSet(Bundle bundle) {
        return "1".equals(bundle.getString("gcm.n.e")) || "1".equals(bundle.getString(("gcm.n.e".replace("gcm.n.", "gcm.notification."))));
    }

    /**
     * Builds {"name": name, "parameters": {...}} with every bundle entry copied under its own key.
     * The loop leaves only through the return once the iterator is exhausted. A JSONException from
     * put reaches onEvent, which catches it.
     */
    public static String buildEventJson(String name, Bundle params) throws JSONException {
        JSONObject event = new JSONObject();
        JSONObject paramsJson = new JSONObject();
        Iterator iterator = params.keySet().iterator();
        while(true) {
            if(!iterator.hasNext()) {
                event.put("name", name);
                event.put("parameters", paramsJson);
                return event.toString();
            }

            String k = (String)iterator.next();
            paramsJson.put(k, params.get(k));
        }
    }

    /**
     * Shortens keys for log messages, for example "gcm.n.title" becomes "title". Keys without the
     * prefix come back unchanged.
     */
    public static String stripGcmPrefix(String string) {
        return string.startsWith("gcm.n.") ? string.substring(("gcm.n.").length()) : string;
    }

    /**
     * Needs a type-0 target. It holds the storage's own lock so the clear cannot interleave with
     * other code using that lock, and apply() commits the cleared preferences asynchronously.
     */
    public synchronized void clearPreferences() {
        SignInStorage delegate = (SignInStorage)target;
        ReentrantLock lock = delegate.lock;
        lock.lock();

        try {
            delegate.prefs.edit().clear().apply();
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Type-3 accessor that reads straight through to the wrapped ContentInfo.
     */
    @Override
    public ClipData getClip2() {
        return ((ContentInfo)target).getClip();
    }

    @Override
    public void accept(Object request, Object taskSource) throws RemoteException {
        switch(type) {
            case 14: {
                RemoteClient remoteClient = (RemoteClient)request;
                TaskSource pendingTask = (TaskSource)taskSource;
                BaseProxy proxy = (ClientStub)remoteClient.getService();
                RequestParcel requestParcel = (RequestParcel)target;
                Parcel parcel = Parcel.obtain();
                // The parcel starts with the proxy's interface token, followed by a presence
                // marker: 0 for a null request, or 1 followed by the request body.
                parcel.writeInterfaceToken(proxy.c);
                if(requestParcel == null) {
                    parcel.writeInt(0);
                }
                else {
                    parcel.writeInt(1);
                    requestParcel.writeToParcel(parcel, 0);
                }

                // one-way call, no reply is read
                try {
                    proxy.b.transact(1, parcel, null, 1);
                }
                finally {
                    // The parcel is recycled even when transact throws, and in that case setResult
                    // is never reached.
                    parcel.recycle();
                }

                // Completes the task with null as soon as the send returns, without knowing
                // whether the remote side succeeded.
                pendingTask.setResult(null);
                break;
            }
            default: {
                ApiConfig apiConfig = (ApiConfig)request;
                TaskSource waitingTask = (TaskSource)taskSource;
                // Wraps waitingTask in a binder that the remote side can call back to complete it.
                // This method never sets a result on the task.
                TaskResultCallback answerBinder = new TaskResultCallback(waitingTask);
                BinderProxy service = (BinderProxy)apiConfig.getService();
                ApiRequest options = (ApiRequest)target;
                Parcel parcel = Parcel.obtain();
                parcel.writeInterfaceToken(service.descriptor);
                // Layout: token, callback binder, marker 1, then options. options is written
                // unconditionally, so a null ApiRequest target throws here.
                parcel.writeStrongBinder(answerBinder);
                parcel.writeInt(1);
                options.writeToParcel(parcel, 0);
                Parcel reply = Parcel.obtain();
                try {
                    service.remote.transact(1, parcel, reply, 0);
                    // readException rethrows any exception the remote side wrote into the reply.
                    // Both parcels are recycled in finally on every path.
                    reply.readException();
                }
                finally {
                    parcel.recycle();
                    reply.recycle();
                }
            }
        }
    }

    @Override
    public void onScreenshot(Bitmap bitmap) {
        // Refocuses the target node before handling the capture, so focus is restored whether or
        // not OCR goes ahead.
        NodeBoundsTask boundsTask = (NodeBoundsTask)target;
        TalkBackService talkBackService = boundsTask.service;
        AccessibilityNodeInfo accessibilityNodeInfo = boundsTask.node;
        talkBackService.refocusNode(accessibilityNodeInfo);
        Rect rect = new Rect();
        if(accessibilityNodeInfo != null && accessibilityNodeInfo.isVisibleToUser()) {
            accessibilityNodeInfo.getBoundsInScreen(rect);
        }
        else {
            // A null or invisible node falls back to a rect from (0,0), with width
            // getScreenWidth() and bottom getScreenHeight().
            rect.set(0, 0, talkBackService.getScreenWidth(), talkBackService.getScreenHeight());
        }

        if(bitmap == null) {
            talkBackService.speak(talkBackService.getString(R.string.ocr_fail));
            talkBackService.playCue("ocr_fail");
        }
        else {
            // Clamps the node rect to the bitmap. Note that width and height hold the right and
            // bottom edges, not sizes. Example: rect (-5,20,1200,900) on a 1080x2340 bitmap gives
            // x 0, y 20, edges 1080 and 900, so the crop is 1080x880.
            int x = Math.max(rect.left, 0);
            int y = Math.max(rect.top, 0);
            int width = Math.min(rect.right, bitmap.getWidth());
            int height = Math.min(rect.bottom, bitmap.getHeight());
            int cropWidth = width - x;
            int cropHeight = height - y;
            // A crop of 10 px or less on either side fails, including negative sizes from a rect
            // lying outside the bitmap, so createBitmap is never called with a non-positive size.
            if(cropWidth <= 10 || cropHeight <= 10) {
                talkBackService.speak(talkBackService.getString(R.string.ocr_fail));
                talkBackService.playCue("ocr_fail");
            }
            else {
                Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, x, y, cropWidth, cropHeight);
                // Sends only the cropped area, with a fixed prompt. The result goes to a
                // MultiCallback built from this delegate, the code 20 and the uncropped bitmap.
                OcrHelper.describeBitmap(croppedBitmap, "只一句话说明这是什么图标", new MultiCallback(this, 20, bitmap));
            }
        }
    }

    @Override
    public void postNext(MenuData message, MenuEntry runnable) {
        ((CascadingPopup)target).hoverHandler.removeCallbacksAndMessages(null);
        int currentIdx = -1;
        List<PopupInfo> list = ((CascadingPopup)target).showingMenus;
        int count = list.size();

        // Finds the showing popup by identity with the hovered menu. A menu that is not showing
        // leaves currentIdx at -1, and nothing is posted.
        for(int i = 0; i < count; ++i) {
            if(message == list.get(i).menu) {
                currentIdx = i;
                break;
            }
        }

        // For the last showing menu, nextGroup stays null. The runnable is posted with message as
        // its token, 200 ms ahead, so cancelPending can remove it by menu.
        if(currentIdx != -1) {
            PopupInfo nextGroup = null;
            if(currentIdx + 1 < list.size()) {
                nextGroup = list.get(currentIdx + 1);
            }

            ((CascadingPopup)target).hoverHandler.postAtTime(new HoverRunnable(this, nextGroup, runnable, message, 0), message, SystemClock.uptimeMillis() + 200L);
        }
    }

    @Override
    public void onActivityResult(Object o) {
        ActivityResult result = (ActivityResult)o;
        FragmentManager manager = (FragmentManager)target;
        LaunchedFragmentInfo launchedFragment = (LaunchedFragmentInfo)manager.C.pollFirst();
        if (launchedFragment == null) {
            Log.w("FragmentManager", "No Activities were started for result for " + this);
        } else {
            String who = launchedFragment.mWho;
            int requestCode = launchedFragment.mRequestCode;
            Fragment fragment = manager.c.k(who);
            if (fragment == null) {
                Log.w("FragmentManager", "Activity result delivered for unknown Fragment " + who);
            } else {
                fragment.onActivityResult(requestCode, result.b, result.c);
            }
        }
    }

    @Override
    public Object collect(FlowCollector collector, Continuation continuation) {
        // Delegates to the wrapped flow with the collector wrapped. The suspension marker is
        // passed back unchanged so the caller suspends; otherwise Unit is returned and the
        // upstream return value is discarded.
        Object object = ((Flow)target).collect(new CollectorWrapper(1, collector), continuation);
        return object == CoroutineSingletons.COROUTINE_SUSPENDED ? object : Unit.INSTANCE;
    }

    @Override
    public void appendNodeText(HtmlNode node, int depth) {
        StringBuilder builder = (StringBuilder)target;
        if(node instanceof HtmlText) {
            HtmlText textNode = (HtmlText)node;
            String text = textNode.text();
            if((HtmlElement.preserveWhitespace(textNode.parentNode)) || (textNode instanceof CDataText)) {
                builder.append(text);
                return;
            }

            // When the builder already ends in whitespace, the leading whitespace of this text is
            // dropped until the first visible character.
            boolean stripLeading = HtmlText.lastCharIsWhitespace(builder);
            boolean reachedNonWhite = false;
            boolean lastWasWhite = false;
            int length = text.length();
            int codePoint;

            // Steps by code point, so surrogate pairs are read and appended whole.
            for(int i = 0; i < length; i += Character.charCount(codePoint)) {
                codePoint = text.codePointAt(i);
                // The whitespace set is space, tab, LF, form feed, CR and NBSP. Example: the
                // builder ends in a space and the text is "  a \t b". The two leading spaces are
                // dropped, "a" is added, the space adds ' ', the tab and second space are skipped,
                // and "b" gives "a b".
                if(codePoint != 32 && codePoint != 9 && codePoint != 10 && codePoint != 12 && codePoint != 13 && codePoint != 160) {
                    // zero-width spaces and soft hyphens are dropped
                    if(codePoint != 8203 && codePoint != 173) {
                        builder.appendCodePoint(codePoint);
                        lastWasWhite = false;
                        reachedNonWhite = true;
                    }
                }
                else if((!stripLeading || reachedNonWhite) && !lastWasWhite) {
                    builder.append(' ');
                    lastWasWhite = true;
                }
            }
        }
        else {
            if((node instanceof HtmlElement)) {
                HtmlElement element = (HtmlElement)node;
                // Nothing is added at the very start of the builder. After that, block elements
                // and br get one separating space unless the builder already ends in whitespace.
                if(builder.length() > 0) {
                    if((element.tag.block) || (element.normalName().equals("br"))) {
                        if(!HtmlText.lastCharIsWhitespace(builder)) {
                            builder.append(' ');
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes only the callbacks that postNext posted with this menu as token, leaving other
     * menus' hovers in place.
     */
    @Override
    public void cancelPending(MenuData message, MenuItem menuItem) {
        ((CascadingPopup)target).hoverHandler.removeCallbacksAndMessages(message);
    }

    /**
     * Builds a new object on every call. Type 1 builds a CreationContextFactory, and any other type
     * builds a ComponentHolder.
     */
    @Override
    public Object get() {
        switch(type) {
            case 1: {
                // The InstanceHolder must hold a Context for type 1 and a BackendRegistry for any
                // other type, or the cast fails.
                Context context = (Context)((InstanceHolder)target).instance;
                ConfigValueProvider provider = new ConfigValueProvider(3);
                Clock clockSource = new Clock(3);
                return new CreationContextFactory(context, provider, clockSource);
            }
            default: {
                BackendRegistry delegate = (BackendRegistry)((InstanceHolder)target).instance;
                return new ComponentHolder(delegate);
            }
        }
    }

    /**
     * For type 27 the payload must be a OcrTextBox[]. Other types speak the value as a String.
     */
    @Override
    public void onTextRecognized(ScreenshotHolder callback) {
        switch(type) {
            case 27: {
                ScreenshotTask screenshotTask = (ScreenshotTask)target;

                // The success cue plays before the overlay is built, so it plays even when adding
                // the window fails.
                screenshotTask.service.playCue("ocr_ok");
                OcrOverlayView ocrOverlayView = new OcrOverlayView(TalkBackService.instance);
                ocrOverlayView.setOcrItems((OcrTextBox[])callback.payload);

                try {
                    ocrOverlayView.updateWindowLayout();
                    ocrOverlayView.windowManager.addView(ocrOverlayView, ocrOverlayView.layoutParams);
                    // The overlay is recorded statically and on the service only after addView
                    // succeeds. On an exception it is printed and nothing is recorded.
                    OcrOverlayView.instance = ocrOverlayView;
                    ocrOverlayView.service.floatingWindowOwner = ocrOverlayView;
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default: {
                // Default branch: payload is ignored and value must be a String, or the cast
                // fails.
                SpeakScreenTextTask screenshotTask = (SpeakScreenTextTask)target;
                TalkBackService service = screenshotTask.service;
                service.speak((String)callback.value);
                service.playCue("ocr_ok");
            }
        }
    }

    @Override
    public int getFlags2() {
        return ((ContentInfo)target).getFlags();
    }

    @Override
    public ContentInfo getContentInfo() {
        return (ContentInfo)target;
    }

    @Override
    public void appendSpaceIfNeeded(HtmlNode node, int depth) {
        StringBuilder builder = (StringBuilder)target;
        if(node instanceof HtmlElement) {
            HtmlElement element = (HtmlElement)node;
            HtmlNode next = node.nextSibling();
            if(((element.tag.block)) && ((next instanceof HtmlText) || ((next instanceof HtmlElement) && (!((HtmlElement)next).tag.formatAsBlock))) && (!HtmlText.lastCharIsWhitespace(builder))) {
                builder.append(' ');
                return;
            }
        }
    }

    @Override
    public int getSource2() {
        return ((ContentInfo)target).getSource();
    }

    /**
     * onEvent ignores events until a receiver is stored here.
     */
    @Override
    public void onResult(BreadcrumbReceiver receiver) {
        // Replaces whatever target held, which ends any earlier role of this instance.
        target = receiver;
        if(Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null);
        }
    }

    @Override
    public void onTaskComplete(Task task) {
        switch(type) {
            case 9: {
                ((CountDownLatch)target).countDown();
                return;
            }
            default: {
                Exception e = task.getException();
                if(e == null) {
                    if(task.canceled) {
                        ((CancellableContinuation)target).cancel(null);
                    }
                    else {
                        ((CancellableContinuation)target).resumeWith(task.getResult());
                    }
                }
                else {
                    ((CancellableContinuation)target).resumeWith(ResultKt.createFailure(e));
                }

                return;
            }
        }
    }

    /**
     * Acts only when a view owner is present and mShowsDialog is set. A dialog view that already has a
     * parent is rejected.
     */
    @Override
    public void onChanged(Object object) {
        // A null owner is ignored. Only a fragment showing as a dialog moves its view into the
        // dialog, and without a dialog nothing is set.
        LifecycleOwner viewLifecycleOwner = (LifecycleOwner)object;
        DialogFragment dialogFragment = (DialogFragment)target;
        if(viewLifecycleOwner != null) {
            if(dialogFragment.mShowsDialog) {
                View dialogView = dialogFragment.requireView();
                // A view already inside a container is rejected before it can be added to the
                // dialog, where it would have two parents.
                if(dialogView.getParent() != null) {
                    throw new IllegalStateException("DialogFragment can not be attached to a container view");
                }

                if(dialogFragment.mDialog != null) {
                    if(FragmentManager.isLoggingEnabled(Log.DEBUG)) {
                        Log.d("FragmentManager", "DialogFragment " + this + " setting the content view on " + dialogFragment.mDialog);
                    }

                    dialogFragment.mDialog.setContentView(dialogView);
                }
            }
        }
    }

    /**
     * Forwards cancellation to the SpecialEffectsOperation held in target.
     */
    @Override
    public void onCancel() {
        ((SpecialEffectsOperation)target).cancel();
    }

    @Override
    public void onError(String s) {
        switch(type) {
            case 27: {
                TalkBackService service = ((ScreenshotTask)target).service;
                service.speak(service.getString(R.string.ocr_fail));
                service.playCue("ocr_fail");
                return;
            }
            default: {
                TalkBackService service = ((SpeakScreenTextTask)target).service;
                service.speak(service.getString(R.string.ocr_fail));
                service.playCue("ocr_fail");
                return;
            }
        }
    }

    @Override
    public void onEvent(String name, Bundle params) {
        // Events arriving while target is null are dropped silently.
        BreadcrumbReceiver analyticsReceiver = (BreadcrumbReceiver)target;
        if(analyticsReceiver != null) {
            try {
                String eventJson = buildEventJson(name, params);
                String message = "$A$:" + eventJson;
                CrashlyticsCore helper = analyticsReceiver.helper;
                long now = System.currentTimeMillis();
                // The breadcrumb is timestamped relative to helper.startTime: a start of 1000 and
                // a now of 4500 give 3500. Logging runs on the helper's executor, not on the
                // caller's thread.
                long elapsed = now - helper.startTime;
                helper.worker.executor.submit(new BreadcrumbLogTask(helper, elapsed, message, 0));
                return;
            }
            catch(JSONException e) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null);
                return;
            }
        }
    }

    @Override
    public void onCaptureError(String s) {
        // Restores focus to the node, as onScreenshot does, then announces failure. The error text
        // is ignored.
        TalkBackService service = ((NodeBoundsTask)target).service;
        service.refocusNode(((NodeBoundsTask)target).node);
        service.speak(service.getString(R.string.ocr_fail));
        service.playCue("ocr_fail");
    }

    /**
     * Reads through getString, so the "gcm.notification." fallback applies. "1" or "true" in any
     * case gives true, and a missing key or any other text gives false.
     */
    public boolean getBoolean(String s) {
        String flagText = this.getString(s);
        return ("1".equals(flagText)) || (Boolean.parseBoolean(flagText));
    }

    @Override
    public void result(String s) {
        // Splits on "@@": "A@@B" becomes two list items. Neither the items nor the button has a
        // click listener, so both only dismiss the dialog.
        CharSequence[] bodyParts = s.split("@@");
        new AlertDialog.Builder(((TalkBackPreferencesActivity)target)).setTitle("软件许可及服务协议").setItems(bodyParts, ((DialogInterface.OnClickListener)null)).setPositiveButton(R.string.okay, ((DialogInterface.OnClickListener)null)).create().show();
    }

    /**
     * Returns null for a missing, empty or unparseable value: "12" gives 12, while "1x" logs a
     * warning with the shortened key and gives null.
     */
    public Integer getInteger(String key) {
        String string = getString(key);
        if(!TextUtils.isEmpty(string)) {
            try {
                return Integer.parseInt(string);
            }
            catch(NumberFormatException ignored) {
                Log.w("NotificationParams", "Couldn\'t parse value of " + stripGcmPrefix(key) + "(" + string + ") into an int");
            }
        }

        return null;
    }

    /**
     * Returns null for a missing or empty value, and also for malformed JSON, which logs a warning
     * first.
     */
    public JSONArray getJsonArray(String key) {
        String jsonString = getString(key);
        if(!TextUtils.isEmpty(jsonString)) {
            try {
                return new JSONArray(jsonString);
            }
            catch(JSONException e) {
                Log.w("NotificationParams", "Malformed JSON for key " + stripGcmPrefix(key) + ": " + jsonString + ", falling back to default");
            }
        }

        return null;
    }

    @Override
    public String toString() {
        switch(type) {
            case 3: {
                return ("ContentInfoCompat{" + ((ContentInfo)target) + "}");
            }
            default: {
                return super.toString();
            }
        }
    }

    public String getLocalizedMessage(Resources resources, String packageName, String key) {
        // A literal value wins. Otherwise key+"_loc_key" names a string resource, and
        // key+"_loc_args" supplies arguments. Example: "gcm.n.body" absent, "gcm.n.body_loc_key" =
        // "greet" found, args ["5"] give getString(id, "5").
        String localizationKey = getString(key);
        if(!TextUtils.isEmpty(localizationKey)) {
            return localizationKey;
        } else {
            String localizationResourceKey = this.getString(key + "_loc_key");
            if(TextUtils.isEmpty(localizationResourceKey)) {
                return null;
            } else {
                // getIdentifier returns 0 when no such resource exists, which is taken as a miss.
                int resourceId = resources.getIdentifier(localizationResourceKey, "string", packageName);
                if(resourceId == 0) {
                    Log.w("NotificationParams", stripGcmPrefix(key + "_loc_key") + " resource not found: " + key + " Default value will be used.");
                    return null;
                } else {
                    JSONArray jsonErrorMsg = this.getJsonArray(key + "_loc_args");
                    String[] formatArguments;
                    if(jsonErrorMsg == null) {
                        formatArguments = null;
                    } else {
                        int argCount = jsonErrorMsg.length();
                        formatArguments = new String[argCount];

                        for(int i = 0; i < argCount; ++i) {
                            // optString turns each array element into text, so numbers in the JSON
                            // become strings.
                            formatArguments[i] = jsonErrorMsg.optString(i);
                        }
                    }

                    String message;
                    // When the args are missing, or malformed JSON made getJsonArray return null,
                    // the resource is returned unformatted.
                    if(formatArguments == null) {
                        message = resources.getString(resourceId);
                        return message;
                    } else {
                        try {
                            message = resources.getString(resourceId, (Object[])formatArguments);
                            return message;
                        } catch(MissingFormatArgumentException e) {
                            Log.w("NotificationParams", "Missing format argument for " + stripGcmPrefix(key) + ": " + Arrays.toString(formatArguments) + " Default value will be used.", e);
                            return null;
                        }
                    }
                }
            }
        }
    }

    public String getString(String k) {
        // Tries the key as given first. Only when it is absent and starts with "gcm.n." is the
        // "gcm.notification." spelling tried. Example: "gcm.n.title" absent and
        // "gcm.notification.title" present reads the latter. If both are absent the result is
        // null.
        Bundle bundle = (Bundle)target;
        if(!bundle.containsKey(k) && (k.startsWith("gcm.n."))) {
            String bundleKey;
            if(k.startsWith("gcm.n.")) {
                bundleKey = k.replace("gcm.n.", "gcm.notification.");
            } else {
                bundleKey = k;
            }

            if(bundle.containsKey(bundleKey)) {
                k = bundleKey;
            }
        }

        return bundle.getString(k);
    }

    public Bundle filterBundle() {
        // Works on a copy, so the original bundle keeps all its keys.
        Bundle bundle = new Bundle(((Bundle)target));
        Bundle origin = ((Bundle)target);
        Iterator keyIter = origin.keySet().iterator();
        while(keyIter.hasNext()) {
            String key = (String)keyIter.next();
            // Keeps only keys starting with "google.c.a." plus exactly "from". Example: {from,
            // google.c.a.e, gcm.n.title} becomes {from, google.c.a.e}.
            if(!key.startsWith("google.c.a.")) {
                if(key.equals("from")) {
                }
                else {
                    bundle.remove(key);
                }
            }
        }

        return bundle;
    }

    public TypedDelegate(RequestTarget dest, ApiRequest req) {
        // dest is not stored; only the request becomes the target.
        this.type = 22;
        this.target = req;
    }

    public TypedDelegate(Context context) {
        this.type = 0;
        SignInStorage storage = SignInStorage.getInstance(context);
        this.target = storage;
        // Loads the storage before any getValue call reads from it. The options key is built by
        // keyFor from the name and the default account.
        storage.load();
        String defaultAccount = storage.getValue("defaultGoogleSignInAccount");
        if(!TextUtils.isEmpty(defaultAccount)) {
            String storedOptions = storage.getValue(SignInStorage.keyFor("googleSignInOptions", defaultAccount));
            if(storedOptions != null) {
                try {
                    GoogleSignInOptions.fromJson(storedOptions);
                }
                catch(JSONException jse) {
                    // stored options that cannot be parsed are ignored
                }
            }
        }
    }

    public TypedDelegate(int type) {
        this.type = type;
        // Type 25 returns early with target left null. Every other type gets an empty
        // ConcurrentHashMap with initial capacity 16.
        switch(type) {
            case 25: {
                return;
            }
            default: {
                this.target = new ConcurrentHashMap(16);
            }
        }
    }

    public TypedDelegate(Bundle bundle) {
        this.type = 5;
        // Stores a copy, so later puts or removes on the caller's bundle are not seen by getString
        // and the other readers.
        this.target = new Bundle(bundle);
    }

    public TypedDelegate(Serializable o) {
        this.type = 19;
        this.target = o;
    }

    public TypedDelegate(EditText editText) {
        this.type = 21;
        // Type 21 keeps the EditText only inside a new MultiCallback.
        this.target = new MultiCallback(editText);
    }

    public TypedDelegate(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.type = 6;
        // From API 25 on, a ClipInfoBuilder is used. Earlier releases use a ScreenshotHolder built
        // with the same URIs, description and 6.
        if(Build.VERSION.SDK_INT >= 25) {
            this.target = new ClipInfoBuilder(contentUri, description, linkUri);
        }
        else {
            this.target = new ScreenshotHolder(contentUri, description, linkUri, 6);
        }
    }

    public TypedDelegate(ContentInfo contentInfo) {
        this.type = 3;
        // getClass() throws NullPointerException on a null argument before anything is stored.
        contentInfo.getClass();
        this.target = ((ContentInfo)contentInfo);
    }
}
