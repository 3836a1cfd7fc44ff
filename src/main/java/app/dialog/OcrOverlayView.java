/*
 * Draws recognized text boxes over the whole screen as a tinted accessibility overlay, with a top
 * bar of close, open-in-virtual-screen and copy-all buttons. setOcrItems turns each box into a row
 * at its coordinates holding one cell per character, and fills focusViews, which navigate walks to
 * move accessibility focus. Any tap reaching onClick removes the overlay and clears the service's
 * reference to it; a tap on a row or cell also posts a delayed task carrying its box.
 * updateWindowLayout must run before any tap, being the only place windowManager is set.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackService;

import app.camera.FocusNavigable;

import app.tasks.TaskRunnable;

import java.util.ArrayList;

import app.dallator.OcrTextBox;
import app.dallator.Translator;
import app.text.TextJoiner;

public final class OcrOverlayView extends FrameLayout implements View.OnClickListener, FocusNavigable {
    /**
     * Static handle to the open overlay, cleared whenever a tap closes it.
     */
    public static OcrOverlayView instance;
    /**
     * The three top-bar buttons; setOcrItems puts them at the head of focusViews, and navigate
     * treats them as actionable.
     */
    public final ArrayList<View> buttons;
    /**
     * Status bar height, used as the close button's size and the top bar's height.
     */
    public final int cellSize;
    /**
     * Focus order: the buttons, then for each shown row the row followed by its cells left to
     * right.
     */
    public final ArrayList<View> focusViews;
    public WindowManager.LayoutParams layoutParams;
    /**
     * Top window height; rows whose bottom edge lies above it are left out.
     */
    public final int minVisible;
    public OcrTextBox[] ocrItems;
    public final TalkBackService service;
    public WindowManager windowManager;

    public OcrOverlayView(TalkBackService service) {
        super(service);
        this.focusViews = new ArrayList<>();
        this.buttons = new ArrayList<>();
        // The service field comes from the static instance, while the parameter only serves as the
        // context for the overlay and its buttons.
        this.service = TalkBackService.instance;
        createAccessibilityNodeInfo();
        this.minVisible = this.service.getTopWindowHeight();
        this.cellSize = this.service.getStatusBarHeight();

        setFocusableInTouchMode(true);
        // Tapping the backdrop reaches onClick with no tag, so it only closes the overlay.
        setOnClickListener(this);
        // ARGB 0x88000000, black at about half opacity.
        setBackgroundColor(-2013265920);

        TextView closeBtn = new TextView(service);
        closeBtn.setText(" X ");
        closeBtn.setTextSize(18.0f);
        closeBtn.setGravity(android.view.Gravity.CENTER);
        closeBtn.setContentDescription(service.getString(R.string.close_window));
        closeBtn.setOnClickListener(this);
        buttons.add(closeBtn);

        int sz = cellSize;
        // Square close button of cellSize pixels in the top-left corner.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(sz, sz, android.view.Gravity.TOP | android.view.Gravity.LEFT);
        addView(closeBtn, lp);

        TextView openBtn = new TextView(service);
        openBtn.setText(R.string.open_in_virtual_screen);
        openBtn.setTextSize(18.0f);
        openBtn.setGravity(android.view.Gravity.CENTER);
        openBtn.setContentDescription(service.getString(R.string.open_in_virtual_screen));
        // Action 0 of OverlayActionListener closes the overlay and opens the virtual screen.
        openBtn.setOnClickListener(new OverlayActionListener(this, 0));
        buttons.add(openBtn);
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, this.cellSize, android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL);
        addView(openBtn, lp);

        TextView copyBtn = new TextView(service);
        copyBtn.setText(R.string.copy_all);
        copyBtn.setTextSize(18.0f);
        copyBtn.setGravity(android.view.Gravity.CENTER);
        copyBtn.setContentDescription(service.getString(R.string.copy_all));
        // Action 1 copies every recognized line.
        copyBtn.setOnClickListener(new OverlayActionListener(this, 1));
        buttons.add(copyBtn);
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, this.cellSize, android.view.Gravity.TOP | android.view.Gravity.RIGHT);
        addView(copyBtn, lp);
    }

    public static OcrOverlayView getInstance() {
        return instance;
    }

    /**
     * Moves accessibility focus: 1 previous text, 2 next text,
     * 3 previous actionable item, 4 next actionable item.
     */
    @Override
    public final boolean navigate(int action) {
        ArrayList<View> views = focusViews;
        TalkBackService service = this.service;
        int i;
        View v;
        boolean sawFocused;

        switch (action) {
            case 1:
                // Walks back to the focused view and focuses the one before it, wrapping from the
                // first to the last; with close, open, copy, a row and its two cells, previous
                // from close lands on the second cell. With nothing focused the method returns
                // false.
                for (i = views.size() - 1; i >= 0; i--) {
                    v = views.get(i);
                    if (v.isAccessibilityFocused()) {
                        if (i == 0) {
                            v = views.get(views.size() - 1);
                        } else {
                            v = views.get(i - 1);
                        }
                        // Accessibility focus moves to the new view, whose text is then spoken,
                        // followed by its translation.
                        v.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                        // Only TextViews are spoken here, so buttons and cells are read aloud but
                        // a row receives focus silently.
                        if (v instanceof TextView) {
                            CharSequence t = ((TextView) v).getText();
                            service.speak(TextJoiner.join(t.toString(), " ").append(java.util.Objects.toString(Translator.translate(t.toString()), "")).toString());
                        }
                        service.scheduleVibration();
                        service.playCue("previous_text");
                        return true;
                    }
                }
                break;

            case 2:
                int size = views.size();
                // Mirror of case 1: the next view, wrapping from the last back to the first.
                for (i = 0; i < size; i++) {
                    if (views.get(i).isAccessibilityFocused()) {
                        if (i == size - 1) {
                            v = views.get(0);
                        } else {
                            v = views.get(i + 1);
                        }
                        v.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                        if (v instanceof TextView) {
                            CharSequence t = ((TextView) v).getText();
                            service.speak(TextJoiner.join(t.toString(), " ").append(java.util.Objects.toString(Translator.translate(t.toString()), "")).toString());
                        }
                        service.scheduleVibration();
                        service.playCue("next_text");
                        return true;
                    }
                }
                break;

            // Actionable views are rows and buttons. Walking backwards, the actionable test comes
            // before the focus test, so the first actionable view met after the focused one is
            // chosen, never the focused view itself; with focus on a row's first cell, that row is
            // chosen.
            case 3:
                sawFocused = false;
                for (i = views.size() - 1; i >= 0; i--) {
                    v = views.get(i);
                    if (sawFocused && (v instanceof LinearLayout || buttons.contains(v))) {
                        v.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                        // Rows carry their text and buttons a set label as content description,
                        // and that is what is spoken.
                        service.speak(v.getContentDescription().toString());
                        service.scheduleVibration();
                        service.playCue("focus_actionable");
                        return true;
                    }
                    if (v.isAccessibilityFocused()) {
                        sawFocused = true;
                    }
                }
                // No actionable view precedes the focus, so this wraps to the last actionable
                // view; focusViews always starts with the buttons, so one is found.
                if (sawFocused) {
                    for (i = views.size() - 1; i >= 0; i--) {
                        v = views.get(i);
                        if (v instanceof LinearLayout || buttons.contains(v)) {
                            v.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                            service.speak(v.getContentDescription().toString());
                            service.scheduleVibration();
                            service.playCue("focus_actionable");
                            return true;
                        }
                    }
                }
                break;

            case 4:
                // Forward version of case 3; its wrap lands on the first actionable view, the
                // close button.
                sawFocused = false;
                for (i = 0; i < views.size(); i++) {
                    v = views.get(i);
                    if (sawFocused && (v instanceof LinearLayout || buttons.contains(v))) {
                        v.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                        service.speak(v.getContentDescription().toString());
                        service.scheduleVibration();
                        service.playCue("focus_actionable");
                        return true;
                    }
                    if (v.isAccessibilityFocused()) {
                        sawFocused = true;
                    }
                }
                if (sawFocused) {
                    for (i = 0; i < views.size(); i++) {
                        v = views.get(i);
                        if (v instanceof LinearLayout || buttons.contains(v)) {
                            v.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                            service.speak(v.getContentDescription().toString());
                            service.scheduleVibration();
                            service.playCue("focus_actionable");
                            return true;
                        }
                    }
                }
                break;
        }
        return false;
    }

    public final void updateWindowLayout() {
        // The window parameters are built once, on the first call; later calls only resize.
        if (layoutParams == null) {
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            this.layoutParams = lp;
            lp.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
            // Clearing FLAG_NOT_FOCUSABLE lets the overlay window take input focus; the layout
            // flags let it extend over the system bars.
            lp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            lp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            lp.format = android.graphics.PixelFormat.RGBA_8888;
            lp.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
            lp.setTitle("\u5c4f\u5e55\u8bc6\u522b");
        }

        // Cover the whole physical display
        Point point = new Point();
        // Sizes are set on layoutParams and as the view's minimums only; the window is neither
        // added nor updated here.
        windowManager.getDefaultDisplay().getRealSize(point);
        WindowManager.LayoutParams lp = layoutParams;
        int w = point.x;
        lp.width = w;
        lp.height = point.y;
        setMinimumWidth(w);
        setMinimumHeight(point.y);
    }

    @Override
    public void onClick(View view) {
        WindowManager wm = windowManager;
        // Every tap closes the overlay first, whichever view was tapped; windowManager must
        // already have been set by updateWindowLayout.
        wm.removeView(this);
        instance = null;

        TalkBackService tb = service;
        tb.floatingWindowOwner = null;
        // Only rows and cells carry a OcrTextBox tag. The backdrop and the close button have
        // none, so tapping them only closes the overlay.
        OcrTextBox tag = (OcrTextBox) view.getTag();
        if (tag == null) {
            return;
        }

        // A row's tag is the whole line's box and a cell's tag the box of its one character; the
        // task runs as task 4, 1000 ms later.
        tb.updateTouchModeFlag(false);
        tb.handler.postDelayed(new TaskRunnable(4, tag), 1000L);
    }

    public void setOcrItems(OcrTextBox[] items) {
        ArrayList<View> views = focusViews;
        // Resets the focus order to just the buttons before rows are added.
        views.clear();
        views.addAll(buttons);
        ocrItems = items;

        // Cell ids count up from 0x7f000000 across all rows, one per cell.
        int id = 0x7f000000;
        int index = 0;
        while (index < items.length) {
            OcrTextBox item = items[index];
            int yTop = item.top;
            View rowView = null;
            // With minVisible 80, a box at top 20 with height 50 ends at 70 and is skipped.
            if (yTop + item.height >= minVisible) {
                LinearLayout row = new LinearLayout(getContext());

                String text = item.text;
                int len = text.length();
                // Empty text adds no cells and puts no row into the layout or the focus order.
                if (len != 0) {
                    // The row is listed before its cells, so navigation reaches the row first.
                    views.add(row);
                    // One cell per character, each taking an equal share of the line width
                    int charWidth = item.width / len;

                    for (int ci = 0; ci < text.length(); ci++) {
                        TextView cell = new TextView(getContext());
                        views.add(cell);
                        cell.setText(text.substring(ci, ci + 1));
                        // Each cell's box keeps the line's top, height and extra value but its own
                        // left edge, width and character.
                        OcrTextBox cellBounds = new OcrTextBox(
                                item.left + ci * charWidth,
                                cell.getText().toString(),
                                item.top,
                                charWidth,
                                item.height,
                                item.extra);
                        cell.setTag(cellBounds);
                        cell.setId(id);
                        cell.setWidth(charWidth);
                        cell.setHeight(item.height);
                        // Unit 0 is pixels, so the text is half the box height.
                        cell.setTextSize(0, (float) item.height / 2.0f);
                        cell.setOnClickListener(this);
                        row.addView(cell);
                        id++;
                    }

                    row.setX((float) item.left);
                    row.setY((float) item.top);
                    row.setOnClickListener(this);
                    row.setContentDescription(text);
                    row.setTag(item);
                    rowView = row;
                    // addViewInLayout adds the row without requesting a new layout pass.
                    addViewInLayout(rowView, -1, new FrameLayout.LayoutParams(item.width, item.height));
                }
            }
            index++;
        }
    }
}
