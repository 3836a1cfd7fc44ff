/*
 * Runnable that VirtualScreenActivity's gesture and menu handlers post with a delay, where mode
 * picks what it does when run. Modes 0 and 1 and every value other than 2 or 3 share one path:
 * when both talkBackService and speechOutput are set, it turns the touch-mode flag on and speaks
 * the menu_opened string. Mode 2 waits for the document to load, and mode 3 queues a fixed phrase
 * on speechOutputAlt.
 */
package app.dialogs;

import com.mivotro.reader.R;
import com.mivotro.reader.editmode.VirtualScreenActivity;

import app.dallator.AppHelper;

public final class DelayedAction implements Runnable {
    public final VirtualScreenActivity activity;
    public final int mode;

    public DelayedAction(VirtualScreenActivity virtualScreenActivity, int mode) {
        this.mode = mode;
        this.activity = virtualScreenActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                VirtualScreenActivity virtualScreenActivity = this.activity;
                // If either one is null the run does nothing, so the touch-mode flag is left as it
                // was.
                if (virtualScreenActivity.talkBackService == null || virtualScreenActivity.speechOutput == null) {
                    return;
                }
                virtualScreenActivity.talkBackService.updateTouchModeFlag(true);
                virtualScreenActivity.speak(virtualScreenActivity.getString(R.string.menu_opened));
                return;
            }
            case 1: {
                VirtualScreenActivity virtualScreenActivity = this.activity;
                if (virtualScreenActivity.talkBackService == null || virtualScreenActivity.speechOutput == null) {
                    return;
                }
                virtualScreenActivity.talkBackService.updateTouchModeFlag(true);
                virtualScreenActivity.speak(virtualScreenActivity.getString(R.string.menu_opened));
                return;
            }
            case 2:
                // Wait until the document has been loaded
                while (!this.activity.loaded && !this.activity.isFinishing()) {
                    AppHelper.speak("doc_wait");
                    try {
                        // Each pass speaks once and then sleeps 3 s, so a load that finishes after
                        // 7 s gives three prompts. The wait also ends once the activity is
                        // finishing.
                        Thread.sleep(3000L);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                return;
            case 3:
                // There is no null check here: the two-finger toggle in TouchGestureListener
                // assigns speechOutputAlt just before it posts this mode.
                this.activity.speechOutputAlt.speakQueued("开始自动朗读");
                return;
            default: {
                VirtualScreenActivity virtualScreenActivity = this.activity;
                if (virtualScreenActivity.talkBackService == null || virtualScreenActivity.speechOutput == null) {
                    return;
                }
                virtualScreenActivity.talkBackService.updateTouchModeFlag(true);
                virtualScreenActivity.speak(virtualScreenActivity.getString(R.string.menu_opened));
                return;
            }
        }
    }
}
