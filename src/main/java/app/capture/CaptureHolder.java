/*
 * Owns one black View and adds it to or removes it from the WindowManager. showing tracks whether
 * the view is attached, so a repeated show or hide does nothing. handler is a MessageHandler bound
 * to this holder.
 */
package app.capture;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

import app.handler.MessageHandler;

/**
 * The dim-screen overlay: a black, untouchable accessibility overlay over the whole screen.
 * Screenshots hide it and send message 1 to handler to show it again.
 */
public final class CaptureHolder {
    public final Context context;
    public final WindowManager windowManager;
    public final View view;
    public final MessageHandler handler = new MessageHandler(this);
    public boolean showing;

    public CaptureHolder(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.view = new View(context);
        this.view.setBackgroundColor(Color.BLACK);
    }

    public final void show() {
        // getSystemService can return null; in that case the overlay is never shown.
        if (showing || windowManager == null) {
            return;
        }
        // A full-screen accessibility overlay that takes no focus and no touches, so input still
        // reaches the apps below. FLAG_LAYOUT_NO_LIMITS lets it extend past the normal screen
        // bounds.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.OPAQUE);
        try {
            windowManager.addView(view, lp);
            // showing is set only after addView succeeds, so a failed add can be tried again.
            showing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void hide() {
        if (!showing) {
            return;
        }
        // showing is cleared before removeView, so the next show adds the view again even if
        // removal threw.
        showing = false;
        try {
            windowManager.removeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
