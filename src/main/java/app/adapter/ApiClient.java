/*
 * Routes work by an int kind into one of many roles, keeping the objects each role needs in two
 * untyped slots, state and data, which every method casts without checking, so each object must be
 * built with the constructor and contents its role expects. As a ResultCallback it handles server
 * replies for like toggles, renames, logins, OCR and translation chains, translation caching and
 * engine downloads. As an OcrCallback it forwards recognition results and recycles the scanned
 * bitmap. Other roles keep RecyclerView position and animation records, test child bounds,
 * schedule measurement retries, cache Crashlytics settings, pad a CardView, load contacts and
 * create marker files.
 */
package app.adapter;

import android.Manifest;
import android.app.Activity;
import com.google.firebase.crashlytics.internal.common.IdManager;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers;
import com.google.firebase.crashlytics.internal.persistence.FileStore;
import com.google.firebase.crashlytics.internal.settings.Settings;
import com.google.firebase.crashlytics.internal.settings.SettingsController;
import com.google.firebase.crashlytics.internal.settings.SettingsFetchCall;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import androidx.constraintlayout.core.SolverVariable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.BoundFlags;
import androidx.recyclerview.widget.InfoRecord;
import androidx.recyclerview.widget.UpdateOp;
import androidx.recyclerview.widget.ViewBoundsCheckCallback;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackApplication;
import com.mivotro.reader.TalkBackService;
import com.mivotro.reader.settings.LangDownloadActivity;
import com.mivotro.reader.settings.SoundDownloadActivity;
import com.mivotro.reader.settings.UserLoginActivity;
import com.mivotro.reader.settings.UserMainActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.listeners.LoginWebViewClient;
import app.listeners.NameEditDialogListener;
import app.listeners.SoundActionListener;
import app.listeners.VoteClickListener;

import app.dallator.AppHelper;
import app.dallator.JsonUtil;
import app.dallator.OcrCallback;
import app.dallator.OcrHelper;
import app.dallator.CommonUtils;
import app.dallator.ResultCallback;
import app.dallator.ResultInfo;
import app.dallator.TokenStore;
import app.dallator.TranslateCallback;
import app.dallator.TranslatedResources;
import app.dallator.TranslationHelper;

import app.camera.AppSettings;
import app.camera.CallbackDispatcher;
import app.camera.CallbackHandler;
import app.dallator.ResultCallback;
import app.dallator.ResultCallback;

import app.callback.MultiCallback;
import app.download.DownloadTask;
import app.messenger.MessengerIpcClient;
import app.screenshot.ScreenshotHolder;


import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.crashlytics.internal.settings.SettingsJsonParser;

import s1.DelayedRetry;
import s1.MeasurementFlags;
import s1.MeasurementLogger;
import s1.MeasurementServices;
import s1.PersistedState;
import s1.TriggerUriEventSink;
import s1.TriggerUriTask;

public final class ApiClient implements ResultCallback, OcrCallback, Continuation {
    public static ApiClient instance;
    /**
     * Set to true by loadContacts only after a contacts query returns a cursor and both maps have
     * been rebuilt from it.
     */
    public static boolean contactsLoaded;
    /**
     * Final selector read by the switches in result, onTextRecognized, onError and toString, and
     * by ApiClient(int) to choose the initial containers.
     */
    public final int kind;
    /**
     * Meaning depends on the role: an int[] position cache, a SimpleArrayMap of records, a
     * callback, a file name, a Button, a view-bounds layout, a HashMap of contacts and so on.
     */
    public Object state;
    /**
     * Partner slot to state; for the position cache it is an ArrayList of UpdateOp, and null there
     * means no pending ops need shifting.
     */
    public Object data;

    /**
     * Leaves state null, which the position-cache role relies on so that ensureCapacity allocates
     * lazily.
     */
    public ApiClient(int kind, Object data) {
        this.kind = kind;
        this.data = data;
    }

    /**
     * The boolean only selects this signature; both slots stay null.
     */
    public ApiClient(int kind, boolean ignored) {
        this.kind = kind;
    }

    /**
     * Same slots as the four-argument constructor, but state comes first here; the kind-15 OCR
     * forwarder in result is built through this one with a TranslateCallback as state and the
     * Bitmap as data.
     */
    public ApiClient(Object state, int kind, Object data) {
        this.kind = kind;
        this.state = state;
        this.data = data;
    }

    /**
     * Takes data before state, the reverse of the three-argument constructor, so swapping the
     * arguments silently swaps the roles of the two slots.
     */
    public ApiClient(Object data, Object state, int kind, boolean ignored) {
        this.kind = kind;
        this.data = data;
        this.state = state;
    }

    /**
     * Preallocates the containers the later casts expect: kind 21 suits clearIndexCache, kind 24
     * suits the record methods, and any other kind gets two AtomicIntegers.
     */
    public ApiClient(int kind) {
        this.kind = kind;
        switch (kind) {
            case 21:
                this.state = new SparseIntArray();
                this.data = new SparseIntArray();
                return;
            // setPostAction, consumeCallback and clearFlag cast state to this SimpleArrayMap keyed
            // by ViewHolder, and removeEntry also casts data to this LongSparseArray.
            case 24:
                this.state = new SimpleArrayMap(0);
                this.data = new LongSparseArray();
                return;
            default:
                this.state = new AtomicInteger();
                this.data = new AtomicInteger();
                return;
        }
    }

    /**
     * Kind 11 keeps the service in state and leaves data null.
     */
    public ApiClient(TalkBackService service) {
        this.kind = 11;
        this.state = service;
    }

    /**
     * Kind 23 serves findNextFocus and isFullyVisible; helper.a starts at zero and each check
     * overwrites it with its own flag value.
     */
    public ApiClient(ViewBoundsCheckCallback layout) {
        this.kind = 23;
        this.state = layout;
        BoundFlags helper = new BoundFlags();
        helper.a = 0;
        this.data = helper;
    }

    /**
     * Counts how often a running index reaches span while stepping once per child. For childCount
     * 5 and span 2 the index goes 1, 2→0, 1, 2→0, 1, giving 2 groups; the leftover child adds
     * nothing.
     */
    public static int countGroups(int childCount, int span) {
        int spanIndex = 0;
        int groups = 0;
        for (int i = 0; i < childCount; i++) {
            spanIndex++;
            if (spanIndex == span) {
                spanIndex = 0;
                groups++;
            } else if (spanIndex > span) {
                spanIndex = 1;
                groups++;
            }
        }

        // After the loop with span of one or more, spanIndex is below span, so this adds nothing;
        // with childCount 0 and span 0 it makes the result 1.
        if (spanIndex + 1 > span) {
            groups++;
        }
        return groups;
    }

    /**
     * Creates a record through InfoRecord.a() when the holder has none, so a later consumeCallback
     * with type 8 finds it.
     */
    public void setPostAction(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo action) {
        InfoRecord info = (InfoRecord) ((SimpleArrayMap) state).get(holder);
        if (info == null) {
            info = InfoRecord.a();
            ((SimpleArrayMap) state).put(holder, info);
        }
        // Bit 8 is the one consumeCallback clears before returning field c; setting the bit
        // without c would hand back whatever c holds.
        info.c = action;
        info.a |= 8;
    }

    /**
     * Refills an existing position cache with -1 and drops the pending-op list; when no cache has
     * been allocated yet, state stays null.
     */
    public void reset() {
        if (state != null) {
            Arrays.fill((int[]) state, -1);
        }
        data = null;
    }

    /**
     * state is the file name and data the FileStore whose directory receives an empty file.
     */
    public void createMarkerFile() {
        String fileName = (String) state;
        try {
            FileStore fileStore = (FileStore) data;
            // createNewFile returns false when the file already exists, and that result is not
            // checked, so repeating the call is harmless; only an IOException is logged, and it is
            // not rethrown.
            new File((File) fileStore.directory, fileName).createNewFile();
        } catch (IOException e) {
            Log.e("FirebaseCrashlytics", "Error creating marker: ".concat(fileName), e);
        }
    }

    /**
     * Guarantees the int[] cache length exceeds position, with every new slot set to -1 and
     * existing entries kept at the same index.
     */
    public void ensureCapacity(int position) {
        if (state == null) {
            // The first allocation is at least 11 slots: position 3 gives 11, position 25 gives
            // 26.
            int newSize = Math.max(position, 10) + 1;
            state = new int[newSize];
            Arrays.fill((int[]) state, -1);
        } else if (position >= ((int[]) state).length) {
            int[] old = (int[]) state;
            int newSize = old.length;
            // Doubles until position fits: from length 11, position 20 stops at 22 and position 22
            // goes 22→44.
            while (newSize <= position) {
                newSize = newSize * 2;
            }
            int[] temp = new int[newSize];
            System.arraycopy(old, 0, temp, 0, old.length);
            state = temp;
            // Fills only the slots past the old length, so cached values below it survive the
            // copy.
            Arrays.fill((int[]) state, old.length, ((int[]) state).length, -1);
        }
    }

    /**
     * Walks children from start toward end, end itself excluded, loading the layout's n() and d()
     * values and the child's e() and p() values into helper before each test. A true helper.a()
     * under flagDirect returns that child at once; under flagInvisible it only remembers the
     * child, so the last such match in walk order is returned when no direct match occurs. start
     * equal to end returns null.
     */
    public View findNextFocus(int start, int end, int flagDirect, int flagInvisible) {
        BoundFlags helper = (BoundFlags) data;
        ViewBoundsCheckCallback layout = (ViewBoundsCheckCallback) state;
        int parentStart = layout.n();
        int parentEnd = layout.d();
        // Lets the walk run backward: start 5 and end 0 visit 5, 4, 3, 2, 1.
        int direction = end > start ? 1 : -1;
        View result = null;
        for (int i = start; i != end; i += direction) {
            View child = layout.m(i);
            int childStart = layout.e(child);
            int childEnd = layout.p(child);
            helper.b = parentStart;
            helper.c = parentEnd;
            helper.d = childStart;
            helper.e = childEnd;
            // A zero flag skips that test entirely, so passing 0 for flagDirect makes the method
            // return only the remembered match.
            if (flagDirect != 0) {
                helper.a = flagDirect;
                if (helper.a()) {
                    return child;
                }
            }
            // This test still runs after a failed direct test on the same child, because helper.a
            // is reassigned before each call.
            if (flagInvisible != 0) {
                helper.a = flagInvisible;
                if (helper.a()) {
                    result = child;
                }
            }
        }
        return result;
    }

    /**
     * Reloads only when either map is empty and READ_CONTACTS is granted. state and data must
     * already hold HashMaps for the checks to cast.
     */
    public void loadContacts(TalkBackApplication app) {
        HashMap<String, String> numberByName;
        HashMap<String, String> nameByNumber;
        // Both maps are checked before any cast of the new maps, so state and data must already be
        // HashMaps even on the first call; if both are non-empty or permission is denied, nothing
        // changes.
        boolean neededLoading = (((HashMap) state).isEmpty() || ((HashMap) data).isEmpty())
                && app.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;

        if (!neededLoading) {
            return;
        }
        ArrayList<String> namesTemp = new ArrayList<>();
        numberByName = new HashMap<>();
        nameByNumber = new HashMap<>();
        // Asks only for display name and number, so column 0 is the name and column 1 the number
        // in the loop below.
        Cursor phones = app.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                },
                null,
                null,
                null
        );

        // A null cursor leaves the old maps and contactsLoaded untouched.
        if (phones == null) {
            return;
        }

        while (phones.moveToNext()) {
            String name = phones.getString(0);
            String number = phones.getString(1);
            if (name != null && number != null) {
                // Only spaces are removed: "12 34" becomes "1234", while dashes and brackets stay.
                number = number.replaceAll(" ", "");
                // Duplicates overwrite: a name with two numbers keeps the later row's number, and
                // a shared number keeps the later name.
                numberByName.put(name, number);
                nameByNumber.put(number, name);
                namesTemp.add(name);
            }
        }
        phones.close();
        // The maps are swapped in whole after the cursor is fully read, so readers never see a
        // half-built map.
        state = numberByName;
        data = nameByNumber;
        contactsLoaded = true;

    }

    /**
     * Kind 12 forwards to an OcrCallback held in state; every other kind casts state to
     * TranslateCallback. In both cases data must be the scanned Bitmap, recycled right after the
     * callback returns.
     */
    @Override
    public void onTextRecognized(ScreenshotHolder holder) {
        switch (kind) {
            case 12: {
                OcrCallback callback = ((OcrCallback) state);
                callback.onTextRecognized(holder);
                ((Bitmap) data).recycle();
                break;
            }
            default: {
                TranslateCallback callback = ((TranslateCallback) state);
                callback.onTextRecognized(holder);
                ((Bitmap) data).recycle();
                break;
            }
        }

    }

    /**
     * Clears only state; the SparseIntArray in data from ApiClient(21) is left as is.
     */
    public void clearIndexCache() {
        ((SparseIntArray) state).clear();
    }

    /**
     * Loads the same four bounds as findNextFocus but tests a single view with the fixed flag
     * value 24579, returning helper.a() directly.
     */
    public boolean isFullyVisible(View view) {
        BoundFlags helper = (BoundFlags) data;
        ViewBoundsCheckCallback layout = (ViewBoundsCheckCallback) state;
        int start = layout.n();
        int end = layout.d();
        int itemStart = layout.e(view);
        int itemEnd = layout.p(view);
        helper.b = start;
        helper.c = end;
        helper.d = itemStart;
        helper.e = itemEnd;
        helper.a = 24579;

        return helper.a();
    }

    /**
     * Shifts cached positions right by itemCount from startPosition and moves pending ops to
     * match. Example: with cache length 11, [5]=9 and an op at b=6, inserting 2 at 3 moves 9 to
     * [7], sets [3] and [4] to -1 and makes op.b 8.
     */
    public void onItemsInserted(int startPosition, int itemCount) {
        // A start at or past the cache length has nothing cached after it, so neither the cache
        // nor the ops are touched.
        if (state == null || startPosition >= ((int[]) state).length) {
            return;
        }
        // Makes the length exceed startPosition + itemCount, so the copy length below is at least
        // 1.
        ensureCapacity(startPosition + itemCount);
        // The last itemCount entries move past the end and are lost; the length stays the same.
        System.arraycopy(
                (int[]) state,
                startPosition,
                (int[]) state,
                startPosition + itemCount,
                ((int[]) state).length - startPosition - itemCount);
        // The opened gap holds -1, the same empty marker ensureCapacity uses.
        Arrays.fill((int[]) state, startPosition, startPosition + itemCount, -1);
        if (data == null) {
            return;
        }
        int count = ((ArrayList) data).size();
        // An op at exactly startPosition is shifted too, because it now sits after the inserted
        // items.
        for (int i = count - 1; i >= 0; i--) {
            UpdateOp op = (UpdateOp) ((ArrayList) data).get(i);
            if (op.b >= startPosition) {
                op.b += itemCount;
            }
        }
    }

    /**
     * Shifts cached positions left over the removed range and refills the freed tail with -1, then
     * drops pending ops inside the range and moves later ones down.
     */
    public void onItemsRemoved(int startPosition, int itemCount) {
        if (state == null || startPosition >= ((int[]) state).length) {
            return;
        }
        ensureCapacity(startPosition + itemCount);
        // Copies from just past the removed range onto startPosition, overwriting the removed
        // entries.
        System.arraycopy(
                (int[]) state,
                startPosition + itemCount,
                (int[]) state,
                startPosition,
                ((int[]) state).length - startPosition - itemCount);
        // The last itemCount slots now duplicate shifted values, so they are reset to -1.
        Arrays.fill(
                (int[]) state,
                ((int[]) state).length - itemCount,
                ((int[]) state).length,
                -1);
        if (data == null) {
            return;
        }
        int count = ((ArrayList) data).size();
        // Walking backward lets remove(i) run without skipping the next element. With
        // startPosition 3 and itemCount 2, ops at b=3 or 4 are dropped, b=6 becomes 4 and b=2
        // stays.
        for (int i = count - 1; i >= 0; i--) {
            UpdateOp op = (UpdateOp) ((ArrayList) data).get(i);
            if (op.b >= startPosition) {
                if (op.b < startPosition + itemCount) {
                    ((ArrayList) data).remove(i);
                } else {
                    op.b -= itemCount;
                }
            }
        }
    }

    /**
     * state is the pending TriggerUriTask and data the sink holding the retry state; eventSink.k
     * carries the current delay in seconds and is reset to 1 by every outcome except a scheduled
     * growing retry.
     */
    public void retryOnError(Throwable error) {
        TriggerUriTask task = (TriggerUriTask) state;
        TriggerUriEventSink eventSink = (TriggerUriEventSink) data;
        eventSink.i();
        eventSink.j = false;
        MeasurementServices services = (MeasurementServices) eventSink.b;
        MeasurementLogger logger = services.g;

        // 1: retriable, 2: retry with growing delay, 3: drop the URI
        boolean classifyErrors = services.e.s(null, MeasurementFlags.T0);
        // Starts at the growing-delay kind, so when classification is switched off or the message
        // is null every error is retried with backoff.
        int errorKind = 2;
        if (classifyErrors) {
            String errorMessage = error.getMessage();
            eventSink.o = false;
            if (errorMessage != null) {
                // IllegalStateException, a message mentioning "garbage collected", or a class
                // named ServiceUnavailableException count as retriable, whatever the remaining
                // checks say.
                if (!(error instanceof IllegalStateException)
                        && !errorMessage.contains("garbage collected")
                        && !error.getClass().getSimpleName().equals("ServiceUnavailableException")) {
                    // A SecurityException is dropped unless its message ends with
                    // "READ_DEVICE_CONFIG", which keeps it in the backoff path; all other errors
                    // also keep kind 2.
                    if (error instanceof SecurityException
                            && !errorMessage.endsWith("READ_DEVICE_CONFIG")) {
                        errorKind = 3;
                    }
                } else {
                    // Only in the retriable case can eventSink.o become true; classification
                    // cleared it just before.
                    if (errorMessage.contains("Background")) {
                        eventSink.o = true;
                    }
                    errorKind = 1;
                }
            }
        }

        // Subtracting one maps kinds 1, 2 and 3 onto cases 0, 1 and 2.
        switch (errorKind - 1) {
            case 0:
                MeasurementServices.l(logger);
                logger.j.c(MeasurementLogger.q(services.q().o()), MeasurementLogger.q(error.toString()),
                        "registerTriggerAsync failed with retriable error. Will try later. App ID, throwable");
                eventSink.k = 1;
                // A retriable error puts the task back on the queue without scheduling anything
                // here, and resets the delay to 1 so a later backoff starts small.
                eventSink.G().add(task);
                break;
            // The task is queued again whether or not a delayed retry is scheduled.
            case 1:
                eventSink.G().add(task);
                Integer maxRetries = (Integer) MeasurementFlags.w0.a(null);
                int maxSeconds = maxRetries.intValue();
                int currentDelay = eventSink.k;
                // The flag value w0 caps the delay: with a cap of 16, retries wait 1, 2, 4, 8 and
                // 16 seconds, then k becomes 32, and the next failure only logs and resets k to 1.
                if (currentDelay <= maxSeconds) {
                    MeasurementServices.l(logger);
                    String appId = MeasurementLogger.q(services.q().o());
                    String delaySeconds = MeasurementLogger.q(String.valueOf(eventSink.k));
                    String throwableStr = MeasurementLogger.q(error.toString());
                    logger.j.d("registerTriggerAsync failed. App ID, delay in seconds, throwable",
                            appId, delaySeconds, throwableStr);

                    int delaySecondsValue = eventSink.k;
                    if (eventSink.l == null) {
                        eventSink.l = new DelayedRetry(eventSink, services, 1);
                    }
                    // The delay is in seconds, so it is converted to milliseconds as a long; the
                    // DelayedRetry above is created once and reused for every later retry.
                    eventSink.l.b(delaySecondsValue * 1000L);
                    // Doubling after scheduling means the logged delay is the one actually used
                    // for this retry.
                    eventSink.k = eventSink.k * 2;
                } else {
                    // Past the cap no retry is scheduled here, though the task stays queued from
                    // the add above.
                    eventSink.k = 1;
                    MeasurementServices.l(logger);
                    String appId = MeasurementLogger.q(services.q().o());
                    String throwableStr = MeasurementLogger.q(error.toString());
                    logger.j.c(appId, throwableStr,
                            "registerTriggerAsync failed. May try later. App ID, throwable");
                }
                break;
            case 2:
                MeasurementServices.l(logger);
                String appId = MeasurementLogger.q(services.q().o());
                logger.g.c(appId, error,
                        "registerTriggerAsync failed. Dropping URI. App ID, Throwable");
                // Records the task's source and timestamp before H() runs, so the dropped URI is
                // still persisted.
                saveUriSources();
                eventSink.k = 1;
                eventSink.H();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the stored info for one phase and clears that phase's bit; type 4 reads field b and
     * type 8 reads field c. Missing holders, missing records and unset bits all return null. Any
     * other type returns null when its bits are unset and otherwise throws.
     */
    public RecyclerView.ItemAnimator.ItemHolderInfo consumeCallback(RecyclerView.ViewHolder viewHolder, int type) {
        SimpleArrayMap map = (SimpleArrayMap) state;
        int index = map.indexOfKey(viewHolder);
        if (index < 0) {
            return null;
        }
        InfoRecord holder = (InfoRecord) map.valueAt(index);
        if (holder == null) {
            return null;
        }
        int mask = type;
        int value = holder.a;
        // Example: a record with bits 12 consumed with type 4 keeps bit 8 and stays; consuming
        // type 8 afterwards empties it, so it leaves the map.
        if ((value & mask) == 0) {
            return null;
        }
        int newFlags = value & ~mask;
        holder.a = newFlags;
        RecyclerView.ItemAnimator.ItemHolderInfo resultCallback;
        if (type == 4) {
            resultCallback = holder.b;
        } else if (type == 8) {
            resultCallback = holder.c;
        } else {
            throw new IllegalArgumentException("Must provide flag PRE or POST");
        }
        // 12 is PRE|POST. Once neither bit remains, the entry leaves the map and its cleared
        // record is handed to InfoRecord.d. The caller still gets the callback it asked for.
        if ((newFlags & 12) == 0) {
            // Removal looks only at bits 4 and 8: a record holding 9 consumed with type 8 keeps
            // bit 1 yet is still removed.
            map.removeAt(index);
            holder.a = 0;
            holder.b = null;
            holder.c = null;
            InfoRecord.d.c(holder);
        }
        return resultCallback;
    }

    /**
     * A holder with no record is ignored rather than given a new one.
     */
    public void clearFlag(RecyclerView.ViewHolder viewHolder) {
        SimpleArrayMap map = (SimpleArrayMap) state;
        InfoRecord callback = (InfoRecord) map.get(viewHolder);
        if (callback == null) {
            return;
        }
        // -2 is every bit except bit 1, so flags 13 become 12 and bits 4 and 8 are kept.
        callback.a &= -2;
    }

    /**
     * Mirrors onTextRecognized: the error goes to the same callback type chosen by kind, and the
     * bitmap in data is recycled on failure as well.
     */
    @Override
    public void onError(String errorCode) {
        switch (kind) {
            case 12: {
                OcrCallback callback = ((OcrCallback) state);
                callback.onError(errorCode);
                ((Bitmap) data).recycle();
                break;
            }
            default: {
                TranslateCallback callback = ((TranslateCallback) state);
                callback.onError(errorCode);
                ((Bitmap) data).recycle();
                break;
            }
        }

    }

    /**
     * Only the last occurrence in the list is replaced, by the LongSparseArray.DELETED placeholder, and list.mGarbage is
     * set instead of compacting the array. The map record is then removed and cleared whether or
     * not the list held the holder.
     */
    public void removeEntry(RecyclerView.ViewHolder viewHolder) {
        // Scans from the highest index down, so at most one slot is marked: the one nearest the
        // end.
        LongSparseArray list = (LongSparseArray) data;
        int end = list.size() - 1;

        while (true) {
            if (end < 0) {
                break;
            }
            if (viewHolder == list.valueAt(end)) {
                Object[] elements = list.mValues;
                Object removed = elements[end];
                Object placeholder = LongSparseArray.DELETED;
                // A slot already holding DELETED is left alone and mGarbage is not set again.
                if (removed != placeholder) {
                    elements[end] = placeholder;
                    list.mGarbage = true;
                }
                break;
            }
            end--;
        }

        SimpleArrayMap map = (SimpleArrayMap) state;
        // Record cleanup runs even if the holder was not in the list; a holder with no record
        // leaves the map unchanged.
        InfoRecord holder = (InfoRecord) map.remove(viewHolder);
        if (holder != null) {
            holder.a = 0;
            holder.b = null;
            holder.c = null;
            InfoRecord.d.c(holder);
        }
    }

    /**
     * data is the CardView; the raw values go to cardView.e, then each side is increased by the
     * matching side of cardView.d before CardView.a receives them. Example: 4, 4, 4, 4 with d =
     * (2, 0, 2, 0) passes 6, 4, 6, 4.
     */
    public void updateCardPadding(int left, int top, int right, int bottom) {
        CardView cardView = (CardView) data;
        cardView.e.set(left, top, right, bottom);
        Rect padding = cardView.d;
        int updatedLeft = left + padding.left;
        int updatedTop = top + padding.top;
        int updatedRight = right + padding.right;
        int updatedBottom = bottom + padding.bottom;
        CardView.a(cardView, updatedLeft, updatedTop, updatedRight, updatedBottom);
    }

    /**
     * Adds the task's d and c to the stored SparseArray and writes the whole array back as two
     * parallel arrays in one Bundle.
     */
    public void saveUriSources() {
        TriggerUriEventSink eventSink = (TriggerUriEventSink) data;
        MeasurementServices services = (MeasurementServices) eventSink.b;
        PersistedState sessionManager = services.f_2;
        MeasurementServices.j(sessionManager);
        // Values read from this array are unboxed as Long below, so every stored value must be a
        // Long.
        SparseArray uriSources = sessionManager.o();
        TriggerUriTask task = (TriggerUriTask) state;
        // An existing key is replaced: with {3: 100} stored and a task of d 5 and c 200 the bundle
        // holds keys [3, 5] and timestamps [100, 200], since SparseArray keeps keys in ascending
        // order.
        uriSources.put(task.d, task.c);
        PersistedState sessionManager1 = services.f_2;
        MeasurementServices.j(sessionManager1);
        // Both arrays are sized from the same count and filled by index, so keys[i] pairs with
        // values[i] when read back.
        int[] keys = new int[uriSources.size()];
        long[] values = new long[uriSources.size()];
        for (int i = 0; i < uriSources.size(); ++i) {
            keys[i] = uriSources.keyAt(i);
            values[i] = (Long) uriSources.valueAt(i);
        }
        Bundle bundle = new Bundle();
        bundle.putIntArray("uriSources", keys);
        bundle.putLongArray("uriTimestamps", values);
        // The saved Bundle holds the full map each time, not just the new entry.
        sessionManager1.o.B(bundle);
    }

    /**
     * Each kind expects its own pairing in the slots, so a reply handed to the wrong kind fails at
     * the first cast.
     */
    @Override
    public void result(String response) {
        switch (kind) {
            // data is the VoteClickListener giving the row index and activity, and state the
            // Button to relabel.
            case 2: {
                VoteClickListener listener = ((VoteClickListener) data);
                int position = listener.index;
                LangDownloadActivity activity = listener.activity;
                JSONObject json = JsonUtil.parseJsonObject(response);

                // A missing or unreadable code reads as -1, so only an explicit 0 counts as
                // success.
                if (JsonUtil.getIntOr(json, "code", -1) == 0) {
                    activity.refreshing = true;

                    // s_like must be a decimal integer string, or parseInt throws; the toast
                    // reports the old value, so "1" shows like_removed before the value is
                    // flipped.
                    int sLike = Integer.parseInt((String) ((Map) activity.items.get(position)).get("s_like"));

                    if (sLike == 1) {
                        Toast.makeText(activity,
                                activity.getString(R.string.like_removed), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity,
                                activity.getString(R.string.liked), Toast.LENGTH_SHORT).show();
                    }

                    // Anything but 1 flips to 1, so an unexpected "2" becomes "1".
                    int toggledLike = sLike == 1 ? 0 : 1;
                    ((Map) activity.items.get(position)).put("s_like", String.valueOf(toggledLike));

                    Button button = (Button) state;
                    int finalLike = Integer.parseInt(
                            (String) ((Map) activity.items.get(position)).get("s_like"));

                    button.setText(
                            finalLike == 1 ? activity.getString(R.string.liked)
                                    : activity.getString(R.string.like_button));
                } else {
                    Toast.makeText(activity,
                            R.string.operation_failed,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Ignores this reply and sends a follow-up report for the listener's id, with a
            // CallbackDispatcher of kind 15 that calls back into this object.
            case 3: {
                TranslatedResources.reportLanguageSetting(
                        ((VoteClickListener) data).id,
                        2,
                        new CallbackDispatcher(15, this));
                break;
            }
            // Same toggle as kind 2, but for the sound list: the row map, activity flag and Button
            // come from a SoundActionListener.
            case 4: {
                SoundActionListener svListener = (SoundActionListener) data;
                int index = svListener.index;
                SoundDownloadActivity actx = svListener.activity;

                JSONObject json = JsonUtil.parseJsonObject(response);

                if (JsonUtil.getIntOr(json, "code", -1) == 0) {
                    actx.flag = true;

                    int likeValue = Integer.parseInt(
                            (String) ((Map) actx.items.get(index)).get("s_like")
                    );

                    if (likeValue == 1) {
                        Toast.makeText(actx,
                                actx.getString(R.string.like_removed),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(actx,
                                actx.getString(R.string.liked),
                                Toast.LENGTH_SHORT).show();
                    }

                    int currentLike = Integer.parseInt(
                            (String) ((Map) actx.items.get(index)).get("s_like")
                    );
                    int newLike = (currentLike == 1) ? 0 : 1;
                    ((Map) actx.items.get(index)).put("s_like",
                            String.valueOf(newLike));

                    Button button = (Button) state;
                    int finalLike = Integer.parseInt(
                            (String) ((Map) actx.items.get(index)).get("s_like")
                    );

                    button.setText(
                            finalLike == 1 ? actx.getString(R.string.liked)
                                    : actx.getString(R.string.like_button)
                    );
                } else {
                    Toast.makeText(actx,
                            R.string.operation_failed,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Like kind 3, ignores the reply and issues a follow-up request for the listener's id,
            // with a CallbackHandler wrapping this object.
            case 5: {
                SoundActionListener listener = (SoundActionListener) data;
                CallbackHandler cb = new CallbackHandler(15, this);
                AppHelper.requestAudioAction(listener.id, 2, cb);
                break;
            }
            // On code 0 stores the user name from state in preferences; any other code does
            // nothing and shows no message.
            case 6: {
                JSONObject json = JsonUtil.parseJsonObject(response);
                if (JsonUtil.getIntOr(json, "code", -1) == 0) {
                    UserLoginActivity activity = (UserLoginActivity) data;
                    String userName = (String) state;
                    AppHelper.putStringPref(activity.getActivity(), "KEY_USER_NAME", userName);
                }
                break;
            }
            // state is the new name; codes -12 to -15 each get their own message, and any other
            // non-zero code the generic failure toast.
            case 7: {
                NameEditDialogListener listener = ((NameEditDialogListener) data);
                String newName = (String) state;
                UserMainActivity act = listener.activity;
                JSONObject json = JsonUtil.parseJsonObject(response);
                int code = JsonUtil.getIntOr(json, "code", -1);

                // On success the toast takes its text from the dialog's field, while the stored
                // preference and the view use newName from state.
                switch (code) {
                    case 0: {
                        act.userName = newName;
                        Toast.makeText(
                                act.getActivity(),
                                act.getString(R.string.name_changed_to)
                                        + listener.text.getText(),
                                Toast.LENGTH_SHORT
                        ).show();
                        AppHelper.putStringPref(
                                act.getActivity(),
                                "KEY_USER_NAME",
                                newName
                        );
                        act.setViewText(R.id.edit_name, newName);
                        break;
                    }
                    case -15: {
                        Toast.makeText(
                                act.getActivity(),
                                R.string.rename_error_15,
                                Toast.LENGTH_SHORT
                        ).show();
                        break;
                    }
                    case -14: {
                        Toast.makeText(
                                act.getActivity(),
                                R.string.rename_error_14,
                                Toast.LENGTH_SHORT
                        ).show();
                        break;
                    }
                    case -13: {
                        Toast.makeText(
                                act.getActivity(),
                                R.string.rename_error_13,
                                Toast.LENGTH_SHORT
                        ).show();
                        break;
                    }
                    case -12: {
                        Toast.makeText(
                                act.getActivity(),
                                R.string.rename_error_12,
                                Toast.LENGTH_SHORT
                        ).show();
                        break;
                    }
                    default: {
                        Toast.makeText(
                                act.getActivity(),
                                R.string.operation_failed,
                                Toast.LENGTH_SHORT
                        ).show();
                        break;
                    }
                }
                break;
            }
            // state is the redirect Uri whose "account" query parameter becomes the stored email.
            case 8: {
                LoginWebViewClient listener = ((LoginWebViewClient) data);
                Uri uri = (Uri) state;
                MessengerIpcClient reply = CommonUtils.parseResult(response);

                // Zero is success; the token comes from reply.sessionTag, and the activity
                // finishes with RESULT_CANCELED.
                if (reply.resultCount == 0) {
                    AppHelper.putStringPref(listener.activity, "KEY_USER_EMAIL", uri.getQueryParameter("account"));
                    TokenStore.saveLoginToken(listener.activity, (String) reply.sessionTag);
                    listener.activity.setResult(Activity.RESULT_CANCELED);
                    listener.activity.finish();
                } else {
                    // The failure toast joins a fixed message with the numeric result, so the user
                    // sees the code.
                    Toast.makeText(listener.activity,
                            ("\u767b\u5f55\u5931\u8d25" + reply.resultCount),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // data is a TranslateCallback whose original field holds the recognized text and whose
            // callback is the ApiClient whose state receives the final string; state holds the
            // screenshot result. Each failure step falls back to the original text.
            case 13: {
                TranslateCallback translateCallback = (TranslateCallback) data;
                String recognized = translateCallback.original;
                ApiClient manager = translateCallback.callback;
                ScreenshotHolder mResult = (ScreenshotHolder) state;
                JSONObject json = JsonUtil.extractJsonObject(response);
                // A missing code reads as 0 here, so a reply without a code still goes on to the
                // data lookup.
                if (JsonUtil.getIntOr(json, "code", 0) != 0) {
                    if (mResult.getText() == null || TextUtils.isEmpty(mResult.getText())) {
                        ((ResultCallback) manager.state).result(recognized);
                    } else {
                        ((ResultCallback) manager.state).result(recognized + " 包含文字 " + mResult.getText());
                    }
                    break;
                }

                JSONObject jsonData = JsonUtil.getJsonObject("data", json);
                if (jsonData == null) {
                    if (mResult.getText() == null || TextUtils.isEmpty(mResult.getText())) {
                        ((ResultCallback) manager.state).result(recognized);
                    } else {
                        ((ResultCallback) manager.state).result(recognized + " 包含文字 " + mResult.getText());
                    }
                    break;
                }

                JSONObject transResult = JsonUtil.getJsonObject("trans_result", jsonData);
                if (transResult == null) {
                    if (mResult.getText() == null || TextUtils.isEmpty(mResult.getText())) {
                        ((ResultCallback) manager.state).result(recognized);
                    } else {
                        ((ResultCallback) manager.state).result(recognized + " 包含文字 " + mResult.getText());
                    }
                    break;
                }

                String translated = JsonUtil.getStringOr("dst", transResult);
                if (translated == null) {
                    if (mResult.getText() == null || TextUtils.isEmpty(mResult.getText())) {
                        ((ResultCallback) manager.state).result(recognized);
                    } else {
                        ((ResultCallback) manager.state).result(recognized + " 包含文字 " + mResult.getText());
                    }
                    break;
                }

                // Example: translation "B" and screenshot text "C" deliver "B" plus a fixed
                // separator plus "C"; with null or empty screenshot text only "B" is delivered.
                if (mResult.getText() == null || TextUtils.isEmpty(mResult.getText())) {
                    ((ResultCallback) manager.state).result(translated);
                } else {
                    ((ResultCallback) manager.state).result(translated + " 包含文字 " + mResult.getText());
                }
                break;
            }
            // Handles the recognition server reply; state is the final ResultCallback and data the
            // image bytes.
            case 14: {
                JSONObject result = JsonUtil.extractJsonObject(response);
                // -100 and every non-zero code deliver nothing; a missing code reads as 0 and
                // proceeds.
                if (JsonUtil.getIntOr(result, "code", 0) != -100) {
                    if (JsonUtil.getIntOr(result, "code", 0) == 0) {
                        final String txt = JsonUtil.getStringOr("data", result);
                        // With auto OCR off the text is delivered as is when the default language
                        // is "zh" and is otherwise translated; with it on, the image is decoded
                        // and scanned locally.
                        if (!AppSettings.getAutoOcr()) {
                            String langCode = Locale.getDefault().getLanguage();
                            if (langCode.equals("zh")) {
                                ((ResultCallback) state).result(txt);
                            } else {
                                TranslateCallback callback =
                                        new TranslateCallback(this, txt);
                                TranslationHelper.translateFromChinese(
                                        txt, Locale.getDefault().getLanguage(), callback);
                            }
                        } else {
                            // The kind-15 object built here forwards through the default branch of
                            // onTextRecognized to the TranslateCallback and then recycles this
                            // bitmap.
                            byte[] imageData = (byte[]) data;
                            TranslateCallback callback =
                                    new TranslateCallback(this, txt);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                            OcrHelper.recognizeText(bitmap, new ApiClient(callback, 15, bitmap));
                        }
                    }
                }
                break;
            }
            // Kinds 16 to 18 store the reply under the key in state before forwarding it, so the
            // cache is filled even if the callback throws.
            case 16: {
                TranslationHelper.translationCache.put((String) state, response);
                MultiCallback callback =
                        (MultiCallback) data;
                callback.result(response);
                break;
            }
            case 17: {
                TranslationHelper.translationCache.put((String) state, response);
                ResultCallback callback =
                        (ResultCallback) data;
                callback.result(response);
                break;
            }
            case 18: {
                TranslationHelper.translationCache.put((String) state, response);
                ResultCallback callback =
                        (ResultCallback) data;
                callback.result(response);
                break;
            }
            // data is the DownloadTask and response the path of the downloaded file; state is the
            // ResultInfo applied as the TTS voice only after the unzip returns.
            default: {
                DownloadTask task = ((DownloadTask) data);
                UserMainActivity am = task.activity;
                File vf = task.targetFile;
                // A null response ends the branch silently, without a failure announcement.
                if (response != null) {
                    try {
                        // Any exception while moving, unzipping or applying the voice is caught
                        // and announced as an install failure.
                        new File(response).renameTo(vf);
                        AppHelper.unzipSafely(vf.getAbsolutePath(), task.destinationPath);
                        AppHelper.announceText(am.getString(R.string.engine_installed));
                        AppSettings.setTtsVoice((ResultInfo) state);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppHelper.announceText(am.getString(R.string.engine_install_failed));
                    }
                }
                break;
            }
        }

    }

    /**
     * Continuation step: data is the SettingsController and state the CrashlyticsWorkers whose
     * network executor runs the fetch. The settingsData argument is not read, and the returned
     * task is always already completed with null.
     */
    @Override
    public Task then(Object settingsData) throws InterruptedException, ExecutionException, JSONException {
        SettingsController controller = (SettingsController) data;
        CrashlyticsWorkers executor =
                (CrashlyticsWorkers) state;
        JSONObject settingsJson =
                (JSONObject) executor.network.executor.submit(new SettingsFetchCall(1, this)).get();
        // A null result leaves the cache, preferences and settings untouched.
        if (settingsJson != null) {
            Settings loadedSettings = ((SettingsJsonParser) controller.settingsJsonParser).parseSettingsJson(settingsJson);
            SettingsJsonParser cache = (SettingsJsonParser) controller.cachedSettingsIo;
            long expiryTime = loadedSettings.expiresAtMillis;
            if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                Log.v("FirebaseCrashlytics", "Writing settings to cache file...", null);
            }
            FileWriter writer = null;
            try {
                // The expiry is written into the JSON before it is saved, so the cached file
                // carries its own expiry time.
                settingsJson.put("expires_at", expiryTime);
                writer = new FileWriter((File) cache.c);
                writer.write(settingsJson.toString());
                writer.flush();
            } catch (Exception e) {
                Log.e("FirebaseCrashlytics", "Failed to cache settings", e);
            } finally {
                // Closing runs on every path, and a cache write failure is only logged, so the
                // settings below are still applied.
                com.google.firebase.crashlytics.internal.common.CommonUtils.closeOrLog(writer, "Failed to close settings writer.");
            }
            SettingsController.logSettings("Loaded settings: ", settingsJson);
            String instanceId = ((IdManager) controller.idManager).instanceId;
            SharedPreferences.Editor editor =
                    ((Context) controller.context).getSharedPreferences("com.google.firebase.crashlytics", Context.MODE_PRIVATE).edit();
            editor.putString("existing_instance_identifier", instanceId);
            // Saving the current instance id runs only after a non-null fetch.
            editor.apply();
            ((AtomicReference) controller.settings).set(loadedSettings);
            ((TaskCompletionSource) ((AtomicReference) controller.settingsTask).get()).trySetResult(loadedSettings);
        }
        return Tasks.forResult(null);
    }

    @Override
    public String toString() {
        // Only kind 20 has a custom form; state must then be a SolverVariable or null, and every
        // other kind uses Object.toString.
        switch (kind) {
            case 20: {
                SolverVariable variable = (SolverVariable) state;
                StringBuilder buffer = new StringBuilder("[ ");
                // Prints the first nine entries of variable.strengthVector. A null variable gives "[ ] null".
                if (variable != null) {
                    for (int i = 0; i < 9; i++) {
                        buffer.append(variable.strengthVector[i]).append(" ");
                    }
                }
                buffer.append("] ").append(variable);
                return buffer.toString();
            }
            default:
                return super.toString();
        }
    }
}
