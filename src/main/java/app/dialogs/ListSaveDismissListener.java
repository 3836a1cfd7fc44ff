/*
 * Dismiss handler that writes back the result of a dialog; items is an untyped payload whose type
 * depends on mode. Mode 0 takes an EditText and moves the virtual screen's cursor past the typed
 * text. Mode 1 and any other mode take an ArrayList, store it in the notification black or white
 * list map, and then save that map through AppSettings.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import com.mivotro.reader.editmode.VirtualScreenActivity;
import com.mivotro.reader.settings.BaseActivity;
import com.mivotro.reader.settings.NoticeBlackListActivity;
import com.mivotro.reader.settings.NoticeWhiteListActivity;

import app.camera.AppSettings;

import java.util.ArrayList;

public final class ListSaveDismissListener implements DialogInterface.OnDismissListener {
    public final BaseActivity activity;
    public final Object items;
    public final int mode;
    public final int position;

    public ListSaveDismissListener(BaseActivity baseActivity, int position, Object items, int mode) {
        this.mode = mode;
        this.activity = baseActivity;
        this.position = position;
        this.items = items;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        switch (this.mode) {
            case 0:
                VirtualScreenActivity virtualScreenActivity = (VirtualScreenActivity) this.activity;
                virtualScreenActivity.talkBackService.updateTouchModeFlag(false);
                EditText editText = virtualScreenActivity.editText;
                EditText input = (EditText) this.items;
                int length = input.getText().length();
                int offset = this.position;
                // Start and end are equal, so this gives a plain cursor just after the input:
                // position 10 with "abc" typed puts it at 13.
                editText.setSelection(length + offset, input.getText().length() + offset);
                return;
            case 1:
                NoticeBlackListActivity noticeBlackListActivity = (NoticeBlackListActivity) this.activity;
                // The key is the list entry at position, and put replaces any earlier list stored
                // for that key. The list is copied, so later changes to the dialog's list do not
                // reach the map.
                noticeBlackListActivity.entries.put(noticeBlackListActivity.items.get(this.position), new ArrayList<>((ArrayList) this.items));
                AppSettings.setNotificationBlackList(noticeBlackListActivity.entries);
                return;
            default:
                NoticeWhiteListActivity noticeWhiteListActivity = (NoticeWhiteListActivity) this.activity;
                noticeWhiteListActivity.entries.put(noticeWhiteListActivity.items.get(this.position), new ArrayList<>((ArrayList) this.items));
                // Same steps as mode 1, but against the white list and its saver.
                AppSettings.setNotificationWhiteList(noticeWhiteListActivity.entries);
                return;
        }
    }
}
