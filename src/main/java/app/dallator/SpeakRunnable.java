/*
 * Announces a text through AppHelper when run. CountDownTask posts it for spoken countdown alerts.
 */
package app.dallator;

public final class SpeakRunnable implements Runnable {
    public final int mode;
    public final String text;

    public SpeakRunnable(String text, int mode) {
        this.mode = mode;
        this.text = text;
    }

    @Override
    public final void run() {
        // Both modes announce the text the same way. CountDownTask passes 0 for interval alerts
        // and 1 at the end.
        switch (mode) {
            case 0:
                AppHelper.announceMessage(text);
                return;
            default:
                AppHelper.announceMessage(text);
                return;
        }
    }
}
