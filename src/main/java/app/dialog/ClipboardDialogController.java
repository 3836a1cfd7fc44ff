/*
 * Builds the clipboard history dialog and its per-entry long-press menu from the list stored by
 * AppHelper, and shows both as accessibility overlays from the service. Taps on an entry go to
 * ChoiceClickListener kind 0, the buttons go to ActionDialogListener kinds 0 and 1, and long
 * presses go to onItemLongClick, whose menu is handled by ClipItemClickListener. The dialog field
 * holds the current history dialog, which ClipItemClickListener dismisses and rebuilds through
 * showClipboardDialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackService;
import com.mivotro.reader.editmode.VirtualScreenActivity;

import java.util.ArrayList;

import app.dallator.AppHelper;

/**
 * Clipboard history dialog, wrapping AlertDialog with additional actions
 * (open in virtual screen, share, delete).
 */
public final class ClipboardDialogController implements AdapterView.OnItemLongClickListener {

    public final TalkBackService service;
    /**
     * Replaced on each showClipboardDialog and cleared by onDialogClosed; it is null before the
     * first dialog is built.
     */
    public AlertDialog dialog;

    public ClipboardDialogController(TalkBackService service) {
        this.service = service;
    }

    /**
     * Opens the clipboard item in the virtual screen (full edit mode).
     */
    public static void openInVirtualScreen(ClipboardDialogController controller, int index) {
        // The virtual screen gets a one-element list holding only this entry under "all", while
        // "idx" carries the entry's position in the full history. FLAG_ACTIVITY_NEW_TASK is needed
        // to start an activity from a context that is not an activity.
        ArrayList<String> list = new ArrayList<>();
        list.add((String) AppHelper.loadClipboardHistory().get(index));
        Intent intent = new Intent(controller.service, VirtualScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putStringArrayListExtra("all", list);
        intent.putExtra("idx", index);
        controller.service.startActivity(intent);
    }

    /**
     * Shares text via the system share sheet.
     */
    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The flag goes on the chooser intent, because that is the intent actually started.
        context.startActivity(Intent.createChooser(intent,
                context.getString(R.string.share)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * If the dialog has a window, shows it as an accessibility overlay so
     * it appears over other apps.
     */
    public static void showOverlayDialog(AlertDialog dialog) {
        Window window = dialog.getWindow();
        // A dialog without a window is never shown. The overlay type is set before show so that
        // the window is added with it.
        if (window != null) {
            window.setType(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY);
            dialog.show();
        }
    }

    /**
     * Shows the clipboard history dialog.
     */
    public void showClipboardDialog() {
        ArrayList<String> history = AppHelper.loadClipboardHistory();
        // The array keeps the stored order, so a row position equals the history index for both
        // item taps and long presses, as long as the history does not change in between.
        String[] items = new String[history.size()];
        history.toArray(items);
        dialog = new AlertDialog.Builder(service)
                .setTitle(R.string.clipboard_history)
                .setItems(items, new ChoiceClickListener(this, 0, items))
                .setPositiveButton(R.string.save, new ActionDialogListener(this, 1))
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.delete, new ActionDialogListener(this, 0))
                .create();
        // The list view exists only after create(), so the long-press listener is attached between
        // create and show.
        dialog.getListView().setOnItemLongClickListener(this);
        showOverlayDialog(dialog);
    }

    /**
     * Called after the upload job has closed the dialog.
     */
    public final void onDialogClosed() {
        dialog = null;
    }

    @Override
    public final boolean onItemLongClick(
            AdapterView<?> parent, View view, int position, long id) {
        String text = (String) AppHelper.loadClipboardHistory().get(position);
        TalkBackService service = this.service;
        // Text with a URL found anywhere in it gets a five-row menu with an extra actions row and
        // ClipItemClickListener kind 0. Other text gets four rows and kind 1. A null entry counts
        // as having no URL.
        boolean hasUrl = text != null && service.urlPattern.matcher(text).find();
        AlertDialog menuDialog;
        if (hasUrl) {
            menuDialog = new AlertDialog.Builder(service)
                    .setItems(new String[]{
                            service.getString(R.string.delete),
                            service.getString(R.string.open_url),
                            service.getString(R.string.actions),
                            service.getString(R.string.share),
                            service.getString(R.string.cancel)
                    }, new ClipItemClickListener(this, position, 0))
                    .create();
        } else {
            menuDialog = new AlertDialog.Builder(service)
                    .setItems(new String[]{
                            service.getString(R.string.delete),
                            service.getString(R.string.open_url),
                            service.getString(R.string.share),
                            service.getString(R.string.cancel)
                    }, new ClipItemClickListener(this, position, 1))
                    .create();
        }
        showOverlayDialog(menuDialog);
        // Returning true consumes the long press, so the list does not also report a regular item
        // click.
        return true;
    }
}
