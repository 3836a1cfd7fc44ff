/*
 * Finds an input-method window whose root node belongs to the package appName. On a match it
 * writes that window's screen bounds into the shared tmpBounds and returns true, so callers read
 * tmpBounds only after a true result.
 */
package app.dallator;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.mivotro.reader.TalkBackService;

import java.util.List;

public abstract class WindowBoundsFinder {
    /**
     * One shared Rect is overwritten on each successful call, so readers see only the latest
     * match.
     */
    public static final Rect tmpBounds = new Rect();

    public static boolean findWindowBounds(TalkBackService service, String appName) {
        List<AccessibilityWindowInfo> windowList = service.getWindows();
        if (windowList != null && windowList.size() > 0) {
            for (AccessibilityWindowInfo window : windowList) {
                if (window != null && window.getType() == AccessibilityWindowInfo.TYPE_INPUT_METHOD) {
                    AccessibilityNodeInfo nodeInfo = window.getRoot();
                    if (nodeInfo != null && nodeInfo.getPackageName() != null && nodeInfo.getPackageName().toString().equals(appName)) {
                        // The first matching window wins, and the rest of the list is not
                        // examined.
                        window.getBoundsInScreen(tmpBounds);
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
