/*
 * A subclass of AppHelper whose accept serves as a predicate over accessibility nodes. type picks
 * the test, and most tests are delegated to AccessibilityNodeUtils.
 */
package app.camera;

import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import app.dallator.AccessibilityNodeUtils;
import app.dallator.AppHelper;

/**
 * Node matchers by type: 1 scrollable container, 2 focus candidate, 3 focusable including groups,
 * 4 scrollable parent, 5 the web view holding HTML content, 6 a node focusable on its own,
 * 7 and 8 a focus candidate that has text (granularity moves past the end of a node).
 */
public class NodeFilter extends AppHelper {
    public final int type;

    public NodeFilter(int type) {
        this.type = type;
    }

    @Override
    public boolean accept(Object value) {
        // value must be an AccessibilityNodeInfo or null; any other type throws
        // ClassCastException.
        AccessibilityNodeInfo node = (AccessibilityNodeInfo) value;
        if (node == null) {
            return false;
        }
        switch (type) {
            case 1:
                return AccessibilityNodeUtils.isScrollableContainer(node);
            case 2:
                return AccessibilityNodeUtils.shouldFocusNode(node);
            case 3:
                // Types 3 and 6 run the same check.
                return AccessibilityNodeUtils.isFocusableNode(node, false);
            case 4:
                // A node counts as scrollable by its flag or by offering a forward or backward
                // scroll action, so views that do not report isScrollable still match.
                return node.isScrollable() || AccessibilityNodeUtils.hasAnyActionFlag(node, AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
            case 5:
                return AppHelper.getNodeRole(node) == 15;
            case 6:
                return AccessibilityNodeUtils.isFocusableNode(node, false);
            // Types 7 and 8, and any unknown type, must pass shouldFocusNode and also have text or
            // a content description.
            default:
                return AccessibilityNodeUtils.shouldFocusNode(node)
                        && (!TextUtils.isEmpty(node.getText()) || !TextUtils.isEmpty(node.getContentDescription()));
        }
    }
}
