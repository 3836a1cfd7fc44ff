/*
 * Handler tied to a CaptureHolder; it reacts to one message code by showing the holder again.
 */
package app.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.capture.CaptureHolder;

/**
 * Main-thread handler of the dim-screen overlay. Message 1 shows the overlay again after a
 * screenshot hid it.
 */
public final class MessageHandler extends Handler {
    public final CaptureHolder holder;

    public MessageHandler(CaptureHolder holder) {
        // Bound to the main looper, so holder.show runs on the UI thread whichever thread sends
        // the message.
        super(Looper.getMainLooper());
        this.holder = holder;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Any other message code is ignored.
        if (msg.what == 1) {
            holder.show();
        }
    }
}
