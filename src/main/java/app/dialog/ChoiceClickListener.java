/*
 * Routes taps from many unrelated dialogs through one OnClickListener. kind chooses the branch,
 * and target and payload are cast to whatever that branch expects, so a listener built with the
 * wrong objects for its kind throws ClassCastException on the first tap. For list dialogs, which
 * is the tapped row and indexes into payload; branches 1, 3 and 5 onward ignore it. The branches
 * cover copying from clipboard history, saving a view label into AppHelper.labelConfig, opening a
 * reader file, find-next, countdown entry actions, language and audio searches, resetting custom
 * translations and the log-off request.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackService;
import com.mivotro.reader.editmode.ReaderActivity;
import com.mivotro.reader.editmode.VirtualScreenActivity;
import com.mivotro.reader.settings.CountDownActivity;
import com.mivotro.reader.settings.LangDownloadActivity;
import com.mivotro.reader.settings.LangEdit;
import com.mivotro.reader.settings.SoundDownloadActivity;
import com.mivotro.reader.settings.UserMainActivity;

import app.dallator.AppHelper;
import app.dallator.CountDownEntry;
import app.dallator.JsonUtil;
import app.dallator.StatLogger;
import app.dallator.TranslatedResources;
import app.camera.ActionClickListener;
import app.camera.AppSettings;
import app.camera.UserResultHandler;
import app.listeners.DialogButtonClickListener;
import app.screenshot.ScreenshotHolder;
import app.tasks.TaskRunnable;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog click callback shared by several dialogs; kind selects the behaviour.
 */
public final class ChoiceClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;
    public final Object payload;

    public ChoiceClickListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {

            case 0: {
                // Clipboard history item selected - copy to clipboard.
                TalkBackService service = ((ClipboardDialogController) target).service;
                String[] items = (String[]) payload;
                // payload is the same array the dialog shows as its items, so which picks exactly
                // the tapped text. TaskRunnable(2) runs on the service handler half a second
                // later.
                service.copyToClipboard(items[which]);
                service.handler.postDelayed(new TaskRunnable(2, this), 500);
                break;
            }

            case 1: {
                // View label dialog - save label text for the focused view.
                ScreenshotHolder holder = (ScreenshotHolder) target;
                TalkBackService service = (TalkBackService) holder.service;
                AccessibilityNodeInfo node = (AccessibilityNodeInfo) holder.node;
                EditText editText = (EditText) payload;
                String text = editText.getText().toString();
                // Loads the label store if it is not loaded yet, because the lookup below reads
                // AppHelper.labelConfig directly.
                if (AppHelper.labelConfig == null) {
                    AppHelper.loadLabels(service);
                }
                // A label needs a node, its package name and its view resource id; if any of them
                // is missing, the branch ends without saving.
                if (node == null) {
                    break;
                }
                CharSequence packageName = node.getPackageName();
                if (packageName == null) {
                    break;
                }
                String pkg = packageName.toString();
                String id = node.getViewIdResourceName();
                if (id == null) {
                    break;
                }
                // Labels are stored as labelConfig[package][viewId] = text, and a package seen for
                // the first time gets a fresh object. Example: labelling view
                // "com.example:id/send" in package "com.example" with "Send" yields
                // {"com.example": {"com.example:id/send": "Send"}}. If registering the new package
                // object fails, nothing is saved.
                JSONObject pkgLabels = JsonUtil.getJsonObject(pkg, AppHelper.labelConfig);
                if (pkgLabels == null) {
                    pkgLabels = new JSONObject();
                    try {
                        AppHelper.labelConfig.put(pkg, pkgLabels);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                try {
                    // An empty field stores an empty string. A failed put is only logged, and
                    // saveLabels still runs.
                    pkgLabels.put(id, text);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppHelper.saveLabels(service);
                break;
            }

            case 2: {
                // payload holds the file paths in the same order as the list rows, so which
                // selects the path to open.
                ReaderActivity.openFile((ReaderActivity) target,
                        (String) ((ArrayList<?>) payload).get(which));
                break;
            }

            case 3: {
                // Find-next dialog - search forward for the entered text.
                VirtualScreenActivity activity = (VirtualScreenActivity) target;
                String content = activity.editText.getText().toString();
                EditText editText = (EditText) payload;
                // The search starts at the end of the current selection, so repeated use steps to
                // the next match, and it wraps to the start when nothing follows. Example: with
                // text "abcabc" and query "bc", selection end 3 finds 4 and selects 4..6. With
                // selection end 5 the forward search fails and the wrapped search finds 1.
                int index = content.indexOf(
                        editText.getText().toString(),
                        activity.editText.getSelectionEnd());
                if (index < 0) {
                    index = activity.editText.getText().toString()
                            .indexOf(editText.getText().toString());
                }
                if (index >= 0) {
                    // The selection spans the query's length, so an empty query matches at the
                    // search start and selects zero characters.
                    activity.editText.setSelection(index,
                            index + editText.getText().length());
                } else {
                    activity.speak(activity.getString(R.string.not_found));
                }
                break;
            }

            case 4: {
                // Countdown entry menu - edit the entry or confirm an action on it.
                CountDownEntry entry = (CountDownEntry) payload;
                CountDownActivity activity = (CountDownActivity) target;
                // Row 0 opens the edit dialog prefilled from the entry, and row 1 asks for
                // confirmation; other rows do nothing.
                if (which == 0) {
                    StatLogger.logEvent(2, 0, 13, -1, -1, null, null, null);
                    AlertDialog editDialog = new AlertDialog.Builder(activity.getActivity())
                            .setTitle(R.string.count_down_add)
                            .setView(R.layout.dialog_count_down)
                            .setPositiveButton(R.string.set_alarm, null)
                            .setNegativeButton(R.string.cancel, null)
                            .create();
                    // show() must come before findViewById and getButton, because AlertDialog
                    // creates its content and buttons only when first shown; before that, these
                    // lookups return null.
                    editDialog.show();
                    ((EditText) editDialog.findViewById(R.id.editName)).setText(entry.name);
                    ((EditText) editDialog.findViewById(R.id.txtMinute)).setText(String.valueOf(entry.durationMinutes));
                    int interval = entry.alertInterval;
                    // Alert intervals 5, 10, 15 and 30 map to radio positions 0 to 3; any other
                    // value leaves the group unchanged.
                    if (interval == 5) {
                        CountDownActivity.setCheckedRadio(editDialog, R.id.rgAlert, 0);
                    } else if (interval == 10) {
                        CountDownActivity.setCheckedRadio(editDialog, R.id.rgAlert, 1);
                    } else if (interval == 15) {
                        CountDownActivity.setCheckedRadio(editDialog, R.id.rgAlert, 2);
                    } else if (interval == 30) {
                        CountDownActivity.setCheckedRadio(editDialog, R.id.rgAlert, 3);
                    }
                    CountDownActivity.setCheckedRadio(editDialog, R.id.rgMode, entry.mode);
                    ((CheckBox) editDialog.findViewById(R.id.cbVibration)).setChecked(entry.vibration);
                    ((CheckBox) editDialog.findViewById(R.id.cbSound)).setChecked(entry.sound);
                    ((CheckBox) editDialog.findViewById(R.id.cbVoice)).setChecked(entry.voice);
                    // mode and type are used directly as radio positions. cost and get are kept in
                    // hundredths and shown as decimals: 250 becomes "2.5".
                    CountDownActivity.setCheckedRadio(editDialog, R.id.rgVoiceType, entry.type);
                    ((EditText) editDialog.findViewById(R.id.txtCost))
                            .setText(String.valueOf(entry.cost * 1.0F / 100.0F));
                    ((EditText) editDialog.findViewById(R.id.txtGet))
                            .setText(String.valueOf(entry.get * 1.0F / 100.0F));
                    // Setting the positive button's own listener after show replaces the dialog's
                    // built-in handling, so a tap no longer closes the dialog by itself. Closing
                    // is then up to DialogButtonClickListener, which receives the activity, the
                    // entry and the dialog.
                    editDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                            new DialogButtonClickListener(activity, entry, editDialog));
                } else if (which == 1) {
                    // The entry's id is recorded before the confirmation dialog appears.
                    activity.selectedPosition = entry.countDownId;
                    // ActionClickListener(3, this) is handed this listener, so it can reach the
                    // same activity and entry.
                    new AlertDialog.Builder(activity.getActivity())
                            .setTitle(activity.getString(R.string.list) + " " + entry.name)
                            .setPositiveButton(R.string.set_alarm,
                                    new ActionClickListener(3, this))
                            .setNegativeButton(R.string.cancel, null)
                            .create().show();
                }
                break;
            }

            case 5: {
                // Language download - search using the entered keyword.
                LangDownloadActivity activity = (LangDownloadActivity) target;
                EditText editText = (EditText) payload;
                // An empty keyword leaves the previous key untouched and starts no search.
                if (!TextUtils.isEmpty(editText.getText())) {
                    activity.key = editText.getText().toString();
                    LangDownloadActivity.searchKeyword(activity);
                }
                break;
            }

            case 6: {
                // Custom language: reset the stored translations and reload.
                LangEdit activity = (LangEdit) target;
                EditText editText = (EditText) payload;
                // A new custom language replaces the translations with an empty object and writes
                // it to the cache file before reload, so the reload starts from an empty cache.
                // Device-protected storage is used when a context for it can be created, and the
                // activity context otherwise; recreate then rebuilds the screen.
                if (!TextUtils.isEmpty(editText.getText())) {
                    AppSettings.setCustomLang(editText.getText().toString());
                    Context context = activity.getActivity();
                    TranslatedResources.translations = new JSONObject();
                    Context protectedContext = context.createDeviceProtectedStorageContext();
                    JsonUtil.writeJsonFile(TranslatedResources.getCacheFilePath(
                                    protectedContext != null ? protectedContext : context),
                            TranslatedResources.translations);
                    TranslatedResources.reload(activity);
                    activity.recreate();
                }
                break;
            }

            case 7: {
                // Audio download search.
                SoundDownloadActivity activity = (SoundDownloadActivity) target;
                EditText editText = (EditText) payload;
                // Same rule as the language search: an empty keyword starts nothing.
                if (!TextUtils.isEmpty(editText.getText())) {
                    activity.keyword = editText.getText().toString();
                    SoundDownloadActivity.searchAudio(activity);
                }
                break;
            }

            default: {
                // Logoff confirmation.
                UserMainActivity activity = (UserMainActivity) target;
                String reason = (String) payload;
                AppHelper.getStringPref(activity.getActivity(),
                        "KEY_USER_EMAIL", "");
                // The request always sends payload as "code". "rids" and "reason" are added only
                // when pendingEmail and pendingName are non-empty, so the server gets one, two or
                // three fields. The reply goes to UserResultHandler(activity, 1).
                HashMap<String, Object> params = new HashMap<>();
                params.put("code", reason);
                if (!TextUtils.isEmpty(activity.pendingEmail)) {
                    params.put("rids", activity.pendingEmail);
                }
                if (!TextUtils.isEmpty(activity.pendingName)) {
                    params.put("reason", activity.pendingName);
                }
                AppHelper.postAuthorized("xz_logoff.php",
                        "off", params, new UserResultHandler(activity, 1));
                break;
            }
        }
    }
}
