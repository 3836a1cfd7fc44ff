/*
 * run first refreshes the node. For kind 1 it looks for the previous focusable node; while that
 * node is a scrollable container, it scrolls it backward and reposts itself after 300 ms on the
 * service handler. Kind 1 stops silently once a non-container is found. Every other kind calls
 * moveNextFrom.
 */
package app.dallator;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Continues a focus move 300 ms after a scroll: 0 forward from node, 1 backward from node (scrolling
 * again if the result is still a container), 2 forward into a list that was scrolled back to its
 * start.
 */
public final class NodeActionRunnable implements Runnable {
    public final CursorController helper;
    public final AccessibilityNodeInfo node;
    public final int kind;

    public NodeActionRunnable(CursorController helper, AccessibilityNodeInfo node, int kind) {
        this.helper = helper;
        this.node = node;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (node != null) {
            // Refreshing updates the node's cached data after the scroll, so the search starts
            // from the tree as it is now.
            node.refresh();
        }
        switch (kind) {
            case 1:
                AccessibilityNodeInfo prev = helper.findPrevNode(node, AccessibilityNodeUtils.focusableMatcher);
                if (AccessibilityNodeUtils.isScrollableContainer(prev)) {
                    prev.performAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
                    // The same instance is reposted, so the next pass starts again from the
                    // original node with kind 1.
                    helper.service.handler.postDelayed(this, 300L);
                }
                return;
            default:
                helper.moveNextFrom(node);
        }
    }
}
