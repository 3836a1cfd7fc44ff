/*
 * Runs one of a few fixed deferred steps picked by kind, reading AppHelper's shared static fields
 * when it runs rather than capturing them when it is created.
 */
package app.util;

import app.dallator.AppHelper;

/**
 * Delayed steps by kind. 3: turn touch exploration back on after a
 * dispatched gesture; 5: retry the screen capture once the capture permission is granted;
 * 2 and 4: nothing (placeholders that keep a Runnable non-null).
 */
public final class DelayedStep implements Runnable {
    public final int kind;

    public DelayedStep(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                // The service may be gone by the time the delay expires, and then the step does
                // nothing.
                if (AppHelper.accessService != null) {
                    AppHelper.accessService.updateTouchModeFlag(true);
                }
                return;
            case 5:
                // Both static fields are read at run time, so whatever they hold when the step
                // fires is what is used.
                AppHelper.takeScreenshot(AppHelper.pendingService, AppHelper.captureCallback);
                return;
            default:
        }
    }
}
