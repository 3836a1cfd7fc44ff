/*
 * Handles a dialog button or item click for several screens, choosing the work by mode and casting
 * data to the screen object that mode expects. Mode 0 deletes a file from the reading history and
 * mode 1 runs the chat message menu. Mode 2 deletes a record by position, while mode 3 and the
 * default ask the server to delete a language or audio item. Modes 4 and 5 remove an entry from
 * the notification black list or white list. In every mode, the position stored at construction
 * picks the item.
 */
package app.dialogs;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.mivotro.reader.R;
import com.mivotro.reader.settings.ChatActivity;
import com.mivotro.reader.settings.LangDownloadActivity;
import com.mivotro.reader.settings.NoticeBlackListActivity;
import com.mivotro.reader.settings.NoticeWhiteListActivity;
import com.mivotro.reader.settings.SoundDownloadActivity;

import app.camera.AppSettings;
import app.camera.CallbackDispatcher;
import app.camera.CallbackHandler;

import app.dallator.AppHelper;
import app.dallator.RecordApi;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick. Any value other than 0 to 5 takes the default branch, which
     * expects a SoundDownloadActivity.
     */
    public final int mode;
    /**
     * Its type must match the mode: a FileItemLongClickListener for 0, a ChatActivity for 1, and
     * so on for every mode except 2. Otherwise the cast in onClick throws ClassCastException.
     */
    public final Object data;
    // Position of the item the dialog was opened for
    public final int position;

    public ActionClickListener(int position, int mode, Object data) {
        this.mode = mode;
        this.data = data;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int flag = mode;
        Object target = data;
        int position = this.position;

        switch (flag) {
            case 0: {
                FileItemLongClickListener clickListener = (FileItemLongClickListener) target;
                // The history entry is removed only when File.delete returns true. On failure
                // nothing changes and a toast reports it.
                if (new File((String) clickListener.paths.get(position)).delete()) {
                    clickListener.activity.history.remove((String) clickListener.keys.get(position));
                    // Saved now: onDestroy saves only when a document is open (progress set).
                    AppHelper.putStringPref(clickListener.activity, "read_history", clickListener.activity.history.toString());
                    Toast.makeText(clickListener.activity, R.string.deleted,
                            Toast.LENGTH_SHORT).show();
                    // Dismisses the list that still shows the deleted entry before
                    // showHistoryDialog is called.
                    clickListener.dialog.dismiss();
                    clickListener.activity.showHistoryDialog();
                } else {
                    Toast.makeText(clickListener.activity, R.string.delete_failed,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case 1: {
                ChatActivity chat = (ChatActivity) target;
                switch (which) {
                    case 0: {
                        // The text is kept on the activity because startActivityForResult returns
                        // at once; the chosen document comes back later under request code 3333.
                        chat.exportText = (String) chat.adapter.getItem(position);
                        Intent createIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        createIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        createIntent.setType("text/plain");
                        createIntent.putExtra(Intent.EXTRA_TITLE, "新建文本文件.txt");
                        chat.startActivityForResult(createIntent, 3333);
                        break;
                    }
                    case 1: {
                        // Copies the message to the system clipboard and also adds it to the app's
                        // own clipboard list.
                        ClipboardManager clipboard = (ClipboardManager)
                                chat.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText((CharSequence) chat.adapter.getItem(position));
                        AppHelper.addClipboardEntry((String) chat.adapter.getItem(position));
                        AppHelper.announceText("复制成功。");
                        break;
                    }
                    case 2: {
                        dialog.dismiss();
                        AppHelper.shareText(chat, (String) chat.adapter.getItem(position));
                        break;
                    }
                    // Item 4 only closes the menu; item 3 and any other index do nothing here.
                    case 4:
                        dialog.dismiss();
                        break;
                }
                break;
            }

            case 2: {
                // The single position is wrapped in an array for the delete call, and the result
                // goes to a CallbackDispatcher holding this listener.
                RecordApi.deleteRecords(new int[]{position},
                        new CallbackDispatcher(14, this));
                break;
            }

            case 3: {
                LangDownloadActivity langActivity = (LangDownloadActivity) target;
                long aid;
                try {
                    // A missing, non-string or non-numeric aid throws and is caught here: a toast
                    // is shown and no request is sent.
                    aid = Long.parseLong(
                            (String) ((Map) langActivity.items.get(position)).get("aid"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(langActivity, R.string.operation_failed,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                CallbackDispatcher callback = new CallbackDispatcher(16, this);
                HashMap params = new HashMap<>();
                params.put("aid", aid);
                AppHelper.postAuthorized("xz_lan_set.php", "del", params, callback);
                break;
            }

            case 4: {
                NoticeBlackListActivity blackList = (NoticeBlackListActivity) target;
                // items.remove(position) returns the removed string, which is then removed from
                // entries. The adapter is told after the list changes, and the updated entries are
                // saved.
                blackList.entries.remove(blackList.items.remove(position));
                blackList.adapter.notifyDataSetChanged();
                AppSettings.setNotificationBlackList(blackList.entries);
                break;
            }

            case 5: {
                NoticeWhiteListActivity whiteList = (NoticeWhiteListActivity) target;
                whiteList.entries.remove(whiteList.items.remove(position));
                whiteList.adapter.notifyDataSetChanged();
                AppSettings.setNotificationWhiteList(whiteList.entries);
                break;
            }

            default: {
                SoundDownloadActivity soundActivity = (SoundDownloadActivity) target;
                long aid;
                try {
                    // Same as mode 3, but against the audio endpoint and with a CallbackHandler.
                    aid = Long.parseLong(
                            (String) ((Map) soundActivity.items.get(position)).get("aid"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(soundActivity, R.string.operation_failed,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                CallbackHandler callback = new CallbackHandler(16, this);
                HashMap params = new HashMap<>();
                params.put("aid", aid);
                AppHelper.postAuthorized("xz_audio.php", "del", params, callback);
                break;
            }
        }
    }
}
