/*
 * Its mode selects one of three jobs. Mode 0 clicks a node when the active window belongs to the
 * launcher package checked below. Mode 1 takes a screenshot handled by a CallbackDispatcher. Any
 * other mode takes a screenshot handled by a TypedDelegate. The single-argument constructor fixes
 * mode 0 and takes the service's tap node.
 */
package app.camera;

import android.graphics.Rect;
import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

import app.dallator.AppHelper;
import app.service.TypedDelegate;

import com.mivotro.reader.TalkBackService;

public final class NodeBoundsTask implements Runnable {
    public final int mode;
    public final TalkBackService service;
    public final AccessibilityNodeInfo node;



    /**
     * The action argument becomes the mode that run() switches on.
     */
    public NodeBoundsTask(TalkBackService service, final AccessibilityNodeInfo node, final int action) {
        this.mode = action;
        this.service = service;
        this.node = node;
    }

    /**
     * Captures tapNode at construction time, not when run() executes.
     */
    public NodeBoundsTask(TalkBackService service) {
        this.mode = 0;
        this.service = service;
        this.node  = service.tapNode;
    }

    @Override
    public final void run() {
        TalkBackService service = this.service;
        switch (this.mode) {
            case 0:

                // On API 30 and above the node must refresh and must be at least as tall as it is
                // wide. For bounds 0,0,200,100 the height 100 is below the width 200, so no click
                // happens. Older versions skip both checks.
                if (Build.VERSION.SDK_INT >= 30) {
                    if (!node.refresh()) {
                        return;
                    }
                    final Rect rect = new Rect();
                    node.getBoundsInScreen(rect);
                    if (rect.bottom - rect.top <rect.right- rect.left) {
                        return;
                    }
                }
                final AccessibilityNodeInfo rootInActiveWindow = service.getRootInActiveWindow();

                if (TalkBackService.isNodeFromPackage(rootInActiveWindow, "com.bbk.launcher2")) {
                    AppHelper.clickNode(node);
                }
                return;
            case 1:
                AppHelper.takeScreenshot(TalkBackService.instance, new CallbackDispatcher(2, this));
                return;
            default:
                AppHelper.takeScreenshot(TalkBackService.instance, new TypedDelegate(29, this));
                return;

        }
    }
}
