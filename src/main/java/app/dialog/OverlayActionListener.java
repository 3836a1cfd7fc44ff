/*
 * Handles the overlay's top-bar buttons: action 0 closes the overlay and opens the virtual screen
 * with every recognized line, and any other action copies all lines to the clipboard.
 */
package app.dialog;

import android.content.Intent;
import android.view.View;

import com.mivotro.reader.TalkBackService;
import com.mivotro.reader.editmode.VirtualScreenActivity;

import java.util.ArrayList;

import app.dallator.OcrTextBox;

public final class OverlayActionListener implements View.OnClickListener {
    public final int action;
    public final OcrOverlayView overlay;

    public OverlayActionListener(OcrOverlayView overlay, int action) {
        this.action = action;
        this.overlay = overlay;
    }

    @Override
    public void onClick(View view) {
        if (action == 0) {
            // Close the overlay and show the recognized lines in the virtual screen activity
            OcrOverlayView o = overlay;
            // windowManager is set only by the overlay's updateWindowLayout; if that never ran,
            // this throws NullPointerException.
            o.windowManager.removeView(o);
            OcrOverlayView.instance = null;

            TalkBackService tb = overlay.service;
            tb.floatingWindowOwner = null;
            int n = overlay.ocrItems.length;
            ArrayList<String> items = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                items.add(overlay.ocrItems[i].text);
            }
            Intent intent = new Intent(tb, VirtualScreenActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the service
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The lines travel in box order under the extra key "all".
            intent.putStringArrayListExtra("all", items);
            tb.startActivity(intent);
            return;
        }
        // Copying leaves the overlay open; each line ends with a newline, so "ab" and "cd" give
        // "ab\ncd\n".
        StringBuilder sb = new StringBuilder();
        for (OcrTextBox item : overlay.ocrItems) {
            sb.append(item.text);
            sb.append("\n");
        }
        overlay.service.copyToClipboard(sb.toString());
    }
}
