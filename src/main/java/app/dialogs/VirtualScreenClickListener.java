/*
 * Handles the item menus of the virtual screen editor, with mode deciding which menu the index
 * belongs to: mode 0 and the default are edit menus, mode 1 acts on the current selection, and
 * modes 2 and 3 are exit menus. Every branch first records the index in menuIndex, which
 * VirtualScreenDismissListener reads when the dialog closes to run a follow-up step. The actions
 * change the editing flag, the EditText, the text field, the system clipboard and the app's
 * clipboard history, and they announce results through speak.
 */
package app.dialogs;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.mivotro.reader.R;
import com.mivotro.reader.editmode.VirtualScreenActivity;

import java.util.ArrayList;

import app.dallator.AppHelper;

public final class VirtualScreenClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final VirtualScreenActivity activity;

    public VirtualScreenClickListener(VirtualScreenActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int flag = mode;
        VirtualScreenActivity owner = activity;

        switch (flag) {
            case 0: {
                // Example: item 4 does nothing here, but it leaves menuIndex at 4, so the dismiss
                // listener opens the input dialog.
                owner.menuIndex = which;
                if (which == 0)
                    owner.editing = true;
                else if (which == 1) {
                    owner.editing = true;
                    // text is cleared along with the EditText, so later copies and saves see the
                    // empty content.
                    owner.editText.setText("");
                    owner.text = "";
                    owner.speak(owner.getString(R.string.text_cleared));
                } else if (which == 2) {
                    // A selection of 0,0 places the cursor at the start without selecting
                    // anything.
                    owner.editText.setSelection(0, 0);
                } else if (which == 3) {
                    EditText editText = owner.editText;
                    int length = editText.getText().length();
                    // Puts the cursor before the last character, for example at 9 for a
                    // 10-character text, and at 0 for an empty one.
                    editText.setSelection(Math.max(length - 1, 0));
                } else if (which == 5) {
                    // Finishing the edit swaps the original text for the edited one in the
                    // clipboard history. The original is removed only while accessService is set,
                    // but the new entry is always added.
                    owner.editing = false;
                    String text = owner.originalText;
                    if (AppHelper.accessService != null) {
                        ArrayList history = AppHelper.loadClipboardHistory();
                        history.remove(text);
                        AppHelper.saveClipboardHistory(history);
                    }

                    AppHelper.addClipboardEntry(owner.text);
                } else if (which == 6)
                    owner.editing = false;
                break;
            }

            case 1: {
                ClipboardManager clipboard = (ClipboardManager) owner.getSystemService(Context.CLIPBOARD_SERVICE);
                owner.menuIndex = which;
                switch (which) {
                    case 0:
                        // Items using lastStart and lastEnd need 0 <= lastStart <= lastEnd <= text
                        // length, or substring throws. The dismiss listener resets both to -1.
                        clipboard.setText(owner.text.substring(owner.lastStart, owner.lastEnd));
                        AppHelper.addClipboardEntry(owner.text.substring(owner.lastStart, owner.lastEnd));
                        owner.speak(owner.getString(R.string.copied));
                        break;
                    case 1: {
                        // Append the selection to the most recent clipboard entry
                        ArrayList historyList = AppHelper.loadClipboardHistory();
                        // Index 0 is taken as the latest entry. For example, latest abc and
                        // selection de give abc, newline, de in both the history and the
                        // clipboard. With an empty history, the selection is copied as is.
                        CharSequence latestEntry = !historyList.isEmpty() ? (CharSequence) historyList.get(0) : null;
                        if (latestEntry != null) {
                            historyList.remove(latestEntry);
                            historyList.add(latestEntry.toString() + "\n" + owner.text.substring(owner.lastStart, owner.lastEnd));
                            AppHelper.saveClipboardHistory(historyList);
                            clipboard.setText(latestEntry.toString() + "\n" + owner.text.substring(owner.lastStart, owner.lastEnd));
                            owner.speak(owner.getString(R.string.appended));
                        } else {
                            AppHelper.addClipboardEntry(owner.text.substring(owner.lastStart, owner.lastEnd));
                            clipboard.setText(owner.text.substring(owner.lastStart, owner.lastEnd));
                            owner.speak(owner.getString(R.string.copied));
                        }

                        break;
                    }
                    case 2:
                        // Copy all ignores the selection bounds.
                        clipboard.setText(owner.text);
                        AppHelper.addClipboardEntry(owner.text);
                        owner.speak(owner.getString(R.string.all_copied));
                        break;
                    case 3:
                        owner.editing = true;
                        clipboard.setText(owner.text.substring(owner.lastStart, owner.lastEnd));
                        AppHelper.addClipboardEntry(owner.text.substring(owner.lastStart, owner.lastEnd));
                        // Cut copies first, then deletes from the EditText, puts the cursor where
                        // the selection began and resyncs text from the field, so text matches
                        // what is shown.
                        owner.editText.getText().replace(owner.lastStart, owner.lastEnd, "");
                        owner.editText.setSelection(owner.lastStart);
                        owner.text = owner.editText.getText().toString();
                        owner.speak(owner.getString(R.string.cut_done));
                        break;
                    case 4:
                        owner.editing = true;
                        // Same as cut, but the clipboard is left alone.
                        owner.editText.getText().replace(owner.lastStart, owner.lastEnd, "");
                        owner.editText.setSelection(owner.lastStart);
                        owner.text = owner.editText.getText().toString();
                        owner.speak(owner.getString(R.string.text_deleted));
                        break;
                    case 5:
                        owner.editing = true;
                        break;
                    case 6:
                        // Item 6 ends editing; on dismiss, menuIndex 6 then opens document
                        // creation for text.
                        owner.editing = false;
                        break;
                }
                break;
            }

            case 2: {
                owner.menuIndex = which;
                if (which == 0) {
                    // Item 0 saves the edit to the clipboard history the same way as edit item 5,
                    // then closes the screen.
                    String text = owner.originalText;
                    if (AppHelper.accessService != null) {
                        ArrayList history = AppHelper.loadClipboardHistory();
                        history.remove(text);
                        AppHelper.saveClipboardHistory(history);
                    }

                    AppHelper.addClipboardEntry(owner.text);
                    owner.finish();
                } else {
                    // Items 1 to 4 save to a document, copy all text, close only the menu, or
                    // close the screen without the clipboard save.
                    if (which == 1)
                        VirtualScreenActivity.createDocument(owner, owner.text);
                    else if (which == 2) {
                        ClipboardManager clipboard = (ClipboardManager) owner.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(owner.text);
                        AppHelper.addClipboardEntry(owner.text);
                        owner.speak(owner.getString(R.string.copied));
                    } else if (which == 3)
                        dialog.dismiss();
                    else if (which == 4)
                        owner.finish();
                }
                break;
            }

            case 3: {
                owner.menuIndex = which;
                // Same choices as mode 2 without the clipboard-save item, so each index is one
                // lower.
                if (which == 0)
                    VirtualScreenActivity.createDocument(owner, owner.text);
                else if (which == 1) {
                    ClipboardManager clipboard = (ClipboardManager) owner.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(owner.text);
                    AppHelper.addClipboardEntry(owner.text);
                    owner.speak(owner.getString(R.string.copied));
                } else if (which == 2)
                    dialog.dismiss();
                else if (which == 3)
                    owner.finish();
                break;
            }

            default: {
                // Same as mode 0, except that item 5 does nothing.
                owner.menuIndex = which;
                if (which == 0)
                    owner.editing = true;
                else if (which == 1) {
                    owner.editing = true;
                    owner.editText.setText("");
                    owner.text = "";
                    owner.speak(owner.getString(R.string.text_cleared));
                } else if (which == 2) {
                    owner.editText.setSelection(0, 0);
                } else if (which == 3) {
                    EditText editText = owner.editText;
                    int length = editText.getText().length();
                    editText.setSelection(Math.max(length - 1, 0));
                } else if (which == 6)
                    owner.editing = false;
                break;
            }
        }
    }
}
