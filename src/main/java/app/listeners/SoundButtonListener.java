/*
 * Handles the five buttons above the sound pack list by kind. Before any load, it writes the
 * activity's index and start so that paging later knows which list and offset to use. Search and
 * page choice are delegated to dialogs. Their listeners, ChoiceClickListener 7 and
 * ActionClickListener 8, perform the load.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.camera.ActionClickListener;
import app.dialog.ChoiceClickListener;

import com.mivotro.reader.R;
import com.mivotro.reader.settings.SoundDownloadActivity;

/**
 * Buttons above the sound pack list. 0, 1 and 2 show the first page of all packs, of this week's
 * and of the user's own; 3 asks for a search word; 4 picks a page. index remembers the list shown
 * so that the page picker reloads the same one.
 */
public final class SoundButtonListener implements View.OnClickListener {
    public final SoundDownloadActivity activity;
    public final int kind;

    public SoundButtonListener(SoundDownloadActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        SoundDownloadActivity act = activity;
        switch (kind) {
            case 0:
            case 1:
            case 2:
                // index here selects a list (0 all, 1 weekly, 2 mine), not a row; start 0 makes
                // the load begin at the first page.
                act.index = kind;
                act.start = 0;
                if (kind == 0) {
                    act.loadList();
                } else if (kind == 1) {
                    SoundDownloadActivity.loadWeekly(act);
                } else {
                    SoundDownloadActivity.loadMine(act);
                }
                break;
            case 3: {
                // The search selector and offset are set before the dialog appears, so a cancelled
                // search still leaves paging aimed at the search list.
                act.index = 3;
                act.start = 0;
                EditText edit = new EditText(act);
                edit.setSingleLine();
                new AlertDialog.Builder(act)
                        .setTitle(((Button) view).getText())
                        .setView(edit)
                        .setPositiveButton(R.string.ok, new ChoiceClickListener(act, 7, edit))
                        .setNegativeButton(R.string.cancel, null)
                        .create().show();
                break;
            }
            default: {
                // Pages hold 20 packs each. For example, total 41 gives 40/20+1 = 3 entries and
                // total 40 gives 2. A total of 0 still gives one page, since -1/20 truncates to 0.
                String[] pages = new String[(act.total - 1) / 20 + 1];
                for (int i = 0; i < pages.length; i++) {
                    // Labels start at 1, while ActionClickListener gets the 0-based index of the
                    // row picked.
                    pages[i] = String.valueOf(i + 1);
                }
                new AlertDialog.Builder(act)
                        .setTitle(((Button) view).getText())
                        .setItems(pages, new ActionClickListener(8, act))
                        .create().show();
                break;
            }
        }
    }
}
