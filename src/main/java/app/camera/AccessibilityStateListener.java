/*
 * Waits for changes in accessibility services and, at the first change after which the service
 * reports no other TalkBack enabled, sets its touch-mode flag to true and asks AccessibilityHelper
 * to drop this listener. Until that happens, every change is ignored.
 */
package app.camera;

import android.view.accessibility.AccessibilityManager;

import com.mivotro.reader.TalkBackService;

import app.compat.AccessibilityHelper;

public final class AccessibilityStateListener implements AccessibilityManager.AccessibilityServicesStateChangeListener {
    public final TalkBackService service;
    public final AccessibilityManager manager;

    public AccessibilityStateListener(TalkBackService service, AccessibilityManager manager) {
        this.service = service;
        this.manager = manager;
    }

    public final void onAccessibilityServicesStateChanged(AccessibilityManager accessibilityManager) {
        TalkBackService talkBackService = service;
        if (!talkBackService.isOtherTalkBackEnabled()) {
            talkBackService.updateTouchModeFlag(true);
            AccessibilityHelper.removeStateListener(manager, this);
        }
    }
}
