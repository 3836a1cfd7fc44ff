/*
 * Turns TalkBackService gestures into focus and caret movement: the mode that nextMode or
 * previousMode picks selects what activateMode and activateModeReverse do, and most modes end in a
 * tree search or an action on currentNode. findNextNode and findPrevNode walk up from currentNode
 * and scan siblings, returning only nodes that pass isFocusCandidate and that onHoverFocus
 * accepts, with a flat node list as the last fallback. A scrollable container is returned
 * unaccepted, so callers scroll it and hand the old node to NodeActionRunnable after a delay.
 * Non-editable text is stepped on a private EditText copy of the node description. The per-node
 * state behind text stepping and action cycling is reset only in setCurrentNode, so both restart
 * only when it sees a different node.
 */
package app.dallator;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.EditText;

import app.util.DelayedStep;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackApplication;
import com.mivotro.reader.TalkBackService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import app.camera.AppSettings;
import app.camera.NodeFilter;

/**
 * Moves accessibility focus and the text caret for TalkBackService: node-order navigation within
 * and across windows, and the forward and reverse actions of each navigation mode.
 */
public final class CursorController {
    /**
     * Shared by all instances. While it is true, only direct children of scrollable containers are
     * focus candidates.
     */
    public static boolean listItemMode;
    /**
     * Supplies acceptance of found nodes through onHoverFocus, speech, hints, window roots and the
     * handler that runs the delayed steps.
     */
    public final TalkBackService service;
    /**
     * Holds a copy of the focused node's description; its selection start is the reading position
     * for non-editable text between calls.
     */
    public final EditText editText;
    /**
     * Holds the last node passed to setCurrentNode for each window id, keyed by Integer.
     */
    public final HashMap nodesByWindowId = new HashMap<>();
    /**
     * Null until the first mode method runs; each of nextMode, previousMode, activateMode and
     * activateModeReverse loads it on demand.
     */
    public String[] modes;
    public String[] modeLabels;
    /**
     * Position in modes; starts at 0.
     */
    public int index;
    /**
     * Normally set through setCurrentNode; the window modes may assign the active window root here
     * directly, which leaves nodeChanged and nodesByWindowId untouched.
     */
    public AccessibilityNodeInfo currentNode;
    /**
     * Set by setCurrentNode when a different node arrives and consumed by the granularity moves,
     * which reset their reading position and then clear it.
     */
    public boolean nodeChanged;
    /**
     * Sent as the extend argument of caret moves in editable nodes and of setSelectionRange;
     * cleared whenever a granularity move sees a new node.
     */
    public boolean extendSelection;
    /**
     * Labeled actions of currentNode, read lazily by the default mode; setCurrentNode nulls it so
     * the next node reads its own list.
     */
    public ArrayList accessibilityActions;
    /**
     * -1 means no labeled action is chosen.
     */
    public int actionIndex;
    /**
     * Mirrors the service info flag as last written, so setHandlesDoubleTap can skip writes that
     * would change nothing.
     */
    public boolean handlesDoubleTap;
    /**
     * Never null, so removeCallbacks always gets a target; it is replaced on each delayed
     * description.
     */
    public Runnable pendingRunnable = new DelayedStep(4);

    public CursorController(TalkBackService service) {
        super();
        this.service = service;
        // Used only as a text buffer for stepping through non-editable text by granularity.
        this.editText = new EditText(service);
        this.editText.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Null never qualifies. In list item mode only direct children of a scrollable container
     * qualify, and nothing else is checked. For HTML nodes, a clickable leaf qualifies, one with
     * blank text and a blank description is rejected outright, and an important one qualifies; any
     * other HTML node goes on to the general rules. Scrollable containers themselves never
     * qualify.
     */
    public static boolean isFocusCandidate(AccessibilityNodeInfo node, AppHelper classFilter) {
        if(node != null) {
            if(listItemMode) {
                // In this mode the node's own text, clickability and classFilter are ignored; only
                // the kind of parent matters.
                return AccessibilityNodeUtils.isScrollableContainer(node.getParent());
            }

            if(AccessibilityNodeUtils.isHtmlElement(node)) {
                if(node.getChildCount() == 0 && node.isClickable()) {
                    return true;
                }

                CharSequence text = node.getText();
                // Text that is only whitespace counts as blank after the trim, so the description
                // is checked next; one non-blank value of the two is enough to continue.
                if(text == null || TextUtils.isEmpty(text.toString().trim())) {
                    CharSequence contentDescription = node.getContentDescription();
                    if(contentDescription == null || TextUtils.isEmpty(contentDescription.toString().trim())) {
                        return false;
                    }
                }

                // An HTML node that is neither a clickable leaf nor important is not decided here;
                // it falls through to the scrollable-container and classFilter rules below.
                if(node.isImportantForAccessibility()) {
                    return true;
                }
            }

            if(AccessibilityNodeUtils.isScrollableContainer(node)) {
                return false;
            }

            AccessibilityNodeInfo nodeContainer = node.getParent();
            // A child of a scrollable container qualifies directly when it is labeled itself or
            // when that container holds a labeled non-clickable descendant. Every other node is
            // left to classFilter. The describable-child test runs on the parent, so a labeled
            // sibling is enough.
            if(!AccessibilityNodeUtils.isScrollableContainer(nodeContainer) || !AccessibilityNodeUtils.isLabeled(node) && !CursorController.hasDescribableChild(nodeContainer)) {
                return classFilter.accept(node);
            }

            return true;
        }

        return false;
    }

    /**
     * Climbs from nodeCurrent to its first scrollable ancestor and compares the height of the node
     * just below that ancestor with nodeContainer's height. It returns true when nodeContainer is
     * more than four times taller. Example: a 1000 px container with a 200 px item gives true
     * (1000 > 800), and a 250 px item gives false (1000 is not > 1000).
     */
    public static boolean checkBounds(CursorController nodeHelper, AccessibilityNodeInfo nodeCurrent, AccessibilityNodeInfo nodeContainer) {
        if(nodeCurrent != null) {
            AccessibilityNodeInfo currentParent = nodeCurrent.getParent();
            // Each pass keeps the previous node in tempCurrent, so when a scrollable ancestor is
            // found, tempCurrent is its direct child on the path from the start node.
            while(currentParent != null) {
                AccessibilityNodeInfo tempCurrent = nodeCurrent;
                nodeCurrent = currentParent;
                if(AccessibilityNodeUtils.isScrollableContainer(nodeCurrent)) {
                    Rect nodeRect = new Rect();
                    Rect rectContainer = new Rect();
                    tempCurrent.getBoundsInParent(nodeRect);
                    nodeContainer.getBoundsInParent(rectContainer);
                    // Parent-relative bounds with a height of 0 or 1 give no useful ratio, so both
                    // rects are re-read in screen coordinates.
                    if(nodeRect.height() <= 1) {
                        tempCurrent.getBoundsInScreen(nodeRect);
                        nodeContainer.getBoundsInScreen(rectContainer);
                    }

                    // All three lines log at warning level on every call that finds a scrollable
                    // ancestor.
                    Log.w("CursorController", "checkBound:c " + tempCurrent);
                    Log.w("CursorController", "checkBound:n " + nodeContainer);
                    Log.w("CursorController", "checkBound:r " + rectContainer + nodeRect);
                    return rectContainer.height() > nodeRect.height() * 4;
                }

                currentParent = nodeCurrent.getParent();
            }
        }

        // Reached when nodeCurrent is null or no ancestor is a scrollable container.
        return false;
    }

    /**
     * This is a depth-first test for a labeled node below node. Clickable children are skipped
     * together with their whole subtrees, so a label inside a nested button does not count. Null
     * children are skipped.
     */
    public static boolean hasDescribableChild(AccessibilityNodeInfo node) {
        int childCount = node.getChildCount();
        for(int i = 0; i < childCount; ++i) {
            AccessibilityNodeInfo child = node.getChild(i);
            if(child != null && !child.isClickable()) {
                if(AccessibilityNodeUtils.isLabeled(child)) {
                    return true;
                }

                // Unlike the focus searches, this recursion keeps no visited set; its depth equals
                // the depth of the tree below node.
                if(CursorController.hasDescribableChild(child)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The search itself moves focus, so this method only handles the two other outcomes. A
     * scrollable container means the next item is off screen: it is scrolled with
     * ACTION_SCROLL_FORWARD, and the old node goes to NodeActionRunnable after 300 ms. Null means the
     * end was reached: the hint plays and, with looping on, the search restarts at the first
     * candidate of the active window.
     */
    public final void moveNext() {
        // The starting node is kept in a local so the delayed runnable gets the node the search
        // began from, even if currentNode changes in between.
        AccessibilityNodeInfo nodeCurrent = this.currentNode;
        NodeFilter focusFilter = AccessibilityNodeUtils.focusableMatcher;
        AccessibilityNodeInfo nodeNext = this.findNextNode(nodeCurrent, focusFilter);
        if(AccessibilityNodeUtils.isScrollableContainer(nodeNext)) {
            nodeNext.performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
            this.service.handler.postDelayed(new NodeActionRunnable(this, nodeCurrent, 0), 300L);
        }
        else if(nodeNext == null) {
            this.service.playHint("complete");
            if(AppSettings.getLoopMove()) {
                // The wrap searches only below the active window root, and its result is not
                // checked, so a window with no candidate leaves focus where it was. With looping
                // off, only the hint plays.
                this.findMatchInSubtree(this.service.getRootInActiveWindow(), focusFilter);
            }
        }
    }

    /**
     * Runs the same search from an arbitrary start. It returns true when a node was focused or a
     * scroll was started, and false when nothing follows.
     */
    public final boolean moveNextFrom(AccessibilityNodeInfo nodeStart) {
        AccessibilityNodeInfo nodeCurrent = this.findNextNode(nodeStart, AccessibilityNodeUtils.focusableMatcher);
        if(AccessibilityNodeUtils.isScrollableContainer(nodeCurrent)) {
            nodeCurrent.performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
            // Unlike moveNext, the runnable receives nodeStart rather than currentNode; in window
            // mode that is a window root.
            this.service.handler.postDelayed(new NodeActionRunnable(this, nodeStart, 0), 300L);
            return true;
        }

        return nodeCurrent != null;
    }

    /**
     * Mirror of moveNext. It uses ACTION_SCROLL_BACKWARD, direction 1 for NodeActionRunnable, and
     * wraps to the last candidate.
     */
    public final void movePrevious() {
        AccessibilityNodeInfo nodeCurrent = this.currentNode;
        NodeFilter focusFilter = AccessibilityNodeUtils.focusableMatcher;
        AccessibilityNodeInfo nodePrevious = this.findPrevNode(nodeCurrent, focusFilter);
        if(AccessibilityNodeUtils.isScrollableContainer(nodePrevious)) {
            nodePrevious.performAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
            this.service.handler.postDelayed(new NodeActionRunnable(this, nodeCurrent, 1), 300L);
        }
        else if(nodePrevious == null) {
            this.service.playHint("complete");
            if(AppSettings.getLoopMove()) {
                // The reverse wrap takes the last candidate below the active window root; as in
                // moveNext, an empty result is ignored.
                this.findLastMatchInSubtree(this.service.getRootInActiveWindow(), focusFilter);
            }
        }
    }


    /**
     * Returns the first node after nodeCurrent in document order that passes isFocusCandidate and
     * that onHoverFocus accepts, so a non-null result has already been focused. The one exception
     * is a scrollable container that can scroll forward, which is returned unfocused so the caller
     * can scroll it and search again. The search covers nodeCurrent's own subtree first, then each
     * later sibling with its subtree, climbing one ancestor per pass.
     */
    public final AccessibilityNodeInfo findNextNode(AccessibilityNodeInfo nodeCurrent, AppHelper classFilter) {
        if(nodeCurrent == null) {
            return null;
        }

        // Descendants come right after their parent in forward order, so the current node's
        // subtree is searched before any sibling.
        AccessibilityNodeInfo match = this.findMatchInSubtree(nodeCurrent, classFilter);
        if(match != null) {
            return match;
        }

        // pathChild is always the child of scanParent on the way up from nodeCurrent, which tells
        // each pass where to resume among the siblings.
        AccessibilityNodeInfo scanParent = nodeCurrent.getParent();
        AccessibilityNodeInfo pathChild = nodeCurrent;

        HashMap visitedSet = new HashMap<>();
        // True once pathChild, or nodeCurrent in the flat fallback, has been passed; only nodes
        // after that point are offered.
        boolean matchingActive;

        while(true) {
            // The top was reached without a match. The fallback is a flat list of the active
            // window's nodes, taking the first candidate after nodeCurrent; if nodeCurrent is not
            // in that list, null is returned.
            if(scanParent == null) {
                matchingActive = false;
                for(Object item : TalkBackService.collectNodes(this.service.getRootInActiveWindow())) {
                    AccessibilityNodeInfo candidate = (AccessibilityNodeInfo)item;
                    if(candidate == null) {
                        continue;
                    }

                    if(matchingActive) {
                        if(CursorController.isFocusCandidate(candidate, classFilter) && this.service.onHoverFocus(candidate, null)) {
                            return candidate;
                        }

                        continue;
                    }

                    // The start is located with equals, so a different info object for the same
                    // view still marks the position.
                    if(nodeCurrent.equals(candidate)) {
                        matchingActive = true;
                    }
                }

                return null;
            }

            int parentHash = scanParent.hashCode();
            // Parents are tracked by hash code, and meeting one again ends the search with null
            // instead of looping. Two parents with equal hash codes count as the same one.
            if(visitedSet.containsKey(parentHash)) {
                return null;
            }

            visitedSet.put(parentHash, Boolean.TRUE);
            int childCount = scanParent.getChildCount();
            // Reset for every parent: each level starts not yet having seen pathChild, unless the
            // binary search below finds it.
            matchingActive = false;
            int startIndex = 0;
            // Large child lists: locate the current node by binary search over hash codes
            if(childCount > 16) {
                int currentHash = pathChild.hashCode();
                int startIdx = 0;
                // endIdx is exclusive. Example with 40 children: if pathChild's hash is below the
                // hash at 20, the range becomes 0 to 20 and the next probe is 10; if above, it
                // becomes 20 to 40 and the next probe is 30.
                int endIdx = childCount;
                // mid starts at 0, and with more than 16 children the first midpoint is at least
                // 8, so the repeat check cannot stop the loop before the first probe.
                int mid = 0;
                while(startIdx != endIdx) {
                    int midIdx = (startIdx + endIdx) / 2;
                    // The midpoint repeats when the range stops shrinking, for example when a null
                    // child at midIdx leaves both bounds unchanged. This break ends the search in
                    // that case.
                    if(mid == midIdx) {
                        break;
                    }

                    AccessibilityNodeInfo child = scanParent.getChild(midIdx);
                    if(child != null) {
                        int childHash = child.hashCode();
                        if(currentHash < childHash) {
                            endIdx = midIdx;
                        }
                        else {
                            // A hash match counts as finding the current node, so the scan below
                            // starts at the next index with matching already on. Example: with 40
                            // children the first probe is index 20, and a match there starts the
                            // scan at 21. With no match, matchingActive stays false and the linear
                            // scan finds the current node by equals from index 0.
                            if(currentHash <= childHash) {
                                matchingActive = true;
                                startIndex = midIdx + 1;
                                break;
                            }

                            // startIdx takes midIdx, not midIdx + 1, so with startIdx 20 and
                            // endIdx 21 the midpoint stays 20 and the repeat check ends the loop.
                            startIdx = midIdx;
                        }
                    }

                    mid = midIdx;
                }
            }

            // Starts just after pathChild when the binary search hit, otherwise at 0, where the
            // equals test below finds pathChild.
            for(int i = startIndex; i < childCount; ++i) {
                AccessibilityNodeInfo child = scanParent.getChild(i);
                if(child == null) {
                    continue;
                }

                if(matchingActive) {
                    // Each later sibling is offered before its own subtree, the same pre-order
                    // that searchDescendants uses.
                    if(CursorController.isFocusCandidate(child, classFilter) && this.service.onHoverFocus(child, null)) {
                        return child;
                    }

                    AccessibilityNodeInfo match2 = this.findMatchInSubtree(child, classFilter);
                    if(match2 != null) {
                        return match2;
                    }
                }
                else if(child.equals(pathChild)) {
                    matchingActive = true;
                }
            }

            // A scrollable container whose children did not include the current node is searched
            // as a whole, from its first child.
            if(AccessibilityNodeUtils.isScrollableContainer(scanParent)) {
                if(!matchingActive) {
                    AccessibilityNodeInfo match3 = this.findMatchInSubtree(scanParent, classFilter);
                    if(match3 != null) {
                        return match3;
                    }
                }

                // A container that can still scroll forward is returned itself. Callers detect
                // this with isScrollableContainer, scroll it and continue after a delay.
                if(AccessibilityNodeUtils.hasAction(scanParent, AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) && AccessibilityNodeUtils.isScrollableContainer(scanParent)) {
                    return scanParent;
                }
            }

            // Climbing one level: the parent just scanned becomes pathChild, so the next pass
            // resumes after it among its own siblings.
            AccessibilityNodeInfo nextParent = scanParent.getParent();
            pathChild = scanParent;
            scanParent = nextParent;
        }
    }

    /**
     * A fresh visited map per call keeps hash codes from earlier searches from blocking this one.
     * nodeCurrent itself is never tested, only its descendants.
     */
    public final AccessibilityNodeInfo findMatchInSubtree(AccessibilityNodeInfo nodeCurrent, AppHelper classFilter) {
        return this.searchDescendants(new HashMap<>(), nodeCurrent, classFilter);
    }

    /**
     * This is a depth-first, pre-order walk: each child is tried before its own descendants, so
     * the first accepted node is the earliest one in forward order. visitedMap is shared through
     * the recursion and keyed by hash code, so a node met twice is not searched again. Null
     * children pass through harmlessly: isFocusCandidate rejects null and this method returns null
     * for it.
     */
    public final AccessibilityNodeInfo searchDescendants(HashMap visitedMap, AccessibilityNodeInfo currentNode, AppHelper classFilter) {
        if(currentNode != null) {
            int hash = currentNode.hashCode();
            if(!visitedMap.containsKey(hash)) {
                // Marked before the children are visited, so reaching the same node again through
                // its own subtree ends that branch at once.
                visitedMap.put(hash, Boolean.TRUE);
                int childCount = currentNode.getChildCount();
                for(int i = 0; i < childCount; ++i) {
                    AccessibilityNodeInfo child = currentNode.getChild(i);
                    // onHoverFocus is asked only after isFocusCandidate accepts; a child rejected
                    // by either is still searched below.
                    if(CursorController.isFocusCandidate(child, classFilter) && this.service.onHoverFocus(child, null)) {
                        return child;
                    }

                    AccessibilityNodeInfo descendant = this.searchDescendants(visitedMap, child, classFilter);
                    if(descendant != null) {
                        return descendant;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the nearest earlier candidate, already focused through onHoverFocus, or a scrollable
     * container that can scroll backward. Unlike findNextNode it does not look into nodeCurrent's
     * subtree, because descendants come after their parent.
     */
    public final AccessibilityNodeInfo findPrevNode(AccessibilityNodeInfo nodeCurrent, AppHelper classFilter) {
        if(nodeCurrent == null) {
            return null;
        }

        AccessibilityNodeInfo scanParent = nodeCurrent.getParent();
        AccessibilityNodeInfo pathChild = nodeCurrent;

        HashMap visitedSet = new HashMap<>();
        boolean reachedCurrent;
        while(true) {
            // This is reset on every pass, so the flat fallback after the loop also starts with
            // reachedCurrent false.
            reachedCurrent = false;
            if(scanParent == null) {
                // The only exit that is not a return, so the flat fallback runs only after the
                // climb passes the top of the tree.
                break;
            }

            int parentHash = scanParent.hashCode();
            if(visitedSet.containsKey(parentHash)) {
                return null;
            }

            visitedSet.put(parentHash, Boolean.TRUE);
            // childCount may be lowered by the binary search below, which limits the reverse scan
            // to children before pathChild.
            int childCount = scanParent.getChildCount();
            // Large child lists: locate the current node by binary search over hash codes
            if(childCount > 16) {
                int currentHash = pathChild.hashCode();
                int startIdx = 0;
                int endIdx = childCount;
                int mid = 0;
                while(startIdx != endIdx) {
                    int midIdx = (startIdx + endIdx) / 2;
                    if(mid == midIdx) {
                        break;
                    }

                    AccessibilityNodeInfo child = scanParent.getChild(midIdx);
                    if(child != null) {
                        int childHash = child.hashCode();
                        if(currentHash < childHash) {
                            endIdx = midIdx;
                        }
                        else {
                            if(currentHash <= childHash) {
                                reachedCurrent = true;
                                // On a hash hit, the scan below is limited to indices before
                                // midIdx and starts already matching. Example: a hit at 12 scans
                                // children 11 down to 0.
                                childCount = midIdx;
                                break;
                            }

                            startIdx = midIdx;
                        }
                    }

                    mid = midIdx;
                }
            }

            // Runs from the last child down, so the first candidate met after passing pathChild is
            // the nearest earlier one.
            for(int i = childCount - 1; i >= 0; --i) {
                AccessibilityNodeInfo child = scanParent.getChild(i);
                if(child == null) {
                    continue;
                }

                if(reachedCurrent) {
                    // An earlier sibling's last descendants come before the sibling itself in
                    // reverse order, so its subtree is tried first.
                    AccessibilityNodeInfo descendant = this.findLastMatchInSubtree(child, classFilter);
                    if(descendant != null) {
                        return descendant;
                    }

                    if(CursorController.isFocusCandidate(child, classFilter) && this.service.onHoverFocus(child, null)) {
                        return child;
                    }
                }
                else if(child.equals(pathChild)) {
                    reachedCurrent = true;
                }
            }

            // Same container handling as in findNextNode, in reverse: search the whole container
            // when pathChild was not among its children, then return it if it can scroll backward.
            if(AccessibilityNodeUtils.isScrollableContainer(scanParent)) {
                if(!reachedCurrent) {
                    AccessibilityNodeInfo lastMatch = this.findLastMatchInSubtree(scanParent, classFilter);
                    if(lastMatch != null) {
                        return lastMatch;
                    }
                }

                if(AccessibilityNodeUtils.hasAction(scanParent, AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) && AccessibilityNodeUtils.isScrollableContainer(scanParent)) {
                    return scanParent;
                }
            }

            AccessibilityNodeInfo nextParent = scanParent.getParent();
            // Once the earlier siblings are used up, the parent itself is the previous node in
            // document order. Parents are not offered in list item mode.
            if(!CursorController.listItemMode && CursorController.isFocusCandidate(scanParent, classFilter) && this.service.onHoverFocus(scanParent, null)) {
                return scanParent;
            }

            // The parent just rejected becomes pathChild, so the next level resumes before it
            // among its siblings.
            pathChild = scanParent;
            scanParent = nextParent;
        }

        // The flat fallback is scanned from the end, so the first candidate after passing
        // nodeCurrent is the nearest one before it.
        ArrayList nodes = TalkBackService.collectNodes(this.service.getRootInActiveWindow());
        for(int i = nodes.size() - 1; i >= 0; --i) {
            AccessibilityNodeInfo candidate = (AccessibilityNodeInfo)nodes.get(i);
            if(candidate == null) {
                continue;
            }

            if(reachedCurrent) {
                if(CursorController.isFocusCandidate(candidate, classFilter) && this.service.onHoverFocus(candidate, null)) {
                    return candidate;
                }
            }
            else if(nodeCurrent.equals(candidate)) {
                reachedCurrent = true;
            }
        }

        return null;
    }

    /**
     * Creates a new visited map for each call; as with findMatchInSubtree, nodeCurrent itself is
     * never returned, only its descendants.
     */
    public final AccessibilityNodeInfo findLastMatchInSubtree(AccessibilityNodeInfo nodeCurrent, AppHelper classFilter) {
        return this.searchDescendantsReverse(new HashMap<>(), nodeCurrent, classFilter);
    }

    /**
     * This mirrors searchDescendants. Children run from last to first, and a child's descendants
     * are tried before the child, giving exact reverse document order. Example: for children A
     * (holding A1) and B, the forward order is A, A1, B, and this visits B, A1, A.
     */
    public final AccessibilityNodeInfo searchDescendantsReverse(HashMap visitedMap, AccessibilityNodeInfo currentNode, AppHelper classFilter) {
        if(currentNode != null) {
            int hash = currentNode.hashCode();
            if(!visitedMap.containsKey(hash)) {
                visitedMap.put(hash, Boolean.TRUE);
                for(int i = currentNode.getChildCount()-1; i >=0; --i) {
                    AccessibilityNodeInfo child = currentNode.getChild(i);
                    // A null child makes the recursive call return null at once, and
                    // isFocusCandidate then rejects it.
                    AccessibilityNodeInfo descendant = this.searchDescendantsReverse(visitedMap, child, classFilter);
                    if(descendant != null) {
                        return descendant;
                    }

                    if(CursorController.isFocusCandidate(child, classFilter) && this.service.onHoverFocus(child, null)) {
                        return child;
                    }
                }
            }
        }

        return null;
    }

    /**
     * modes and modeLabels are parallel resource arrays loaded on first use; modeLabels[i] is
     * spoken for modes[i]. This picks the next enabled mode after index and wraps to the start.
     * Web modes count only while the current node is an HTML element. The wrap pass includes index
     * itself, so a single enabled mode is announced again. With no mode enabled, index and speech
     * stay unchanged.
     */
    public final void nextMode() {
        if(this.modes == null) {
            // Both arrays are loaded together, so a non-null modes means modeLabels is loaded too;
            // they must have equal length, because one index is used in both.
            this.modes = this.service.getResources().getStringArray(R.array.granularity_values);
            this.modeLabels = this.service.getResources().getStringArray(R.array.granularity_entries);
        }

        // Read on every call, so a settings change applies at the next step without reloading the
        // arrays.
        Set modes = AppSettings.getEnabledModes();
        // Example: with five modes, index 3 and only modes 1 and 4 enabled, this loop picks 4;
        // from index 4 it finds nothing and the wrap loop picks 1.
        for(int i = this.index+1; i < this.modes.length; ++i) {
            if(modes.contains(this.modes[i]) && (!this.modes[i].startsWith("web") || AccessibilityNodeUtils.isHtmlElement(this.currentNode))) {
                this.index = i;
                this.service.speak(this.modeLabels[i]);
                return;
            }
        }

        for(int i = 0; i < this.modes.length; ++i) {
            if(modes.contains(this.modes[i]) && (!this.modes[i].startsWith("web") || AccessibilityNodeUtils.isHtmlElement(this.currentNode))) {
                this.index = i;
                this.service.speak(this.modeLabels[i]);
                return;
            }
        }
    }

    /**
     * Performs the forward action of the selected mode.
     */
    public final void activateMode() {
        if(this.modes == null) {
            this.modes = this.service.getResources().getStringArray(R.array.granularity_values);
            this.modeLabels = this.service.getResources().getStringArray(R.array.granularity_entries);
        }
        // index is used without a bounds check, so it must be a valid position in modes; nextMode
        // and previousMode only store such positions.
        String mode = this.modes[this.index];
        // A mode value not listed here reaches default and does nothing.
        switch(mode) {
            case "line": {
                this.moveNextByGranularity(AccessibilityNodeInfo.MOVEMENT_GRANULARITY_LINE);
                return;
            }
            case "char": {
                this.moveNextByGranularity(AccessibilityNodeInfo.MOVEMENT_GRANULARITY_CHARACTER);
                return;
            }
            case "word": {
                this.moveNextByGranularity(AccessibilityNodeInfo.MOVEMENT_GRANULARITY_WORD);
                return;
            }
            case "paragraph": {
                this.moveNextByGranularity(AccessibilityNodeInfo.MOVEMENT_GRANULARITY_PARAGRAPH);
                return;
            }
            // The default mode tries these in order: step a progress control, move the caret in an
            // editable node, handle the call, click a permission allow button, cycle labeled
            // actions, and only then move to the next node. The first step that applies ends the
            // gesture.
            case "default": {
                if(AccessibilityNodeUtils.isProgressControl(this.currentNode)) {
                    AccessibilityNodeInfo current = this.currentNode;
                    if(current != null) {
                        // The forward gesture sends ACTION_SCROLL_BACKWARD to a progress control;
                        // the reverse gesture sends ACTION_SCROLL_FORWARD.
                        current.performAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
                    }
                    return;
                }
                if(AccessibilityNodeUtils.isEditable(this.currentNode)) {
                    Bundle textArgs = new Bundle();
                    textArgs.putInt("ACTION_ARGUMENT_MOVEMENT_GRANULARITY_INT", AccessibilityNodeInfo.MOVEMENT_GRANULARITY_CHARACTER);
                    textArgs.putBoolean("ACTION_ARGUMENT_EXTEND_SELECTION_BOOLEAN", this.extendSelection);
                    // Moves one character with ACTION_NEXT_AT_MOVEMENT_GRANULARITY, extending the
                    // selection if that is on. On failure the text length is spoken through a
                    // formatted string and the end hint plays.
                    if(!this.currentNode.performAction(AccessibilityNodeInfo.ACTION_NEXT_AT_MOVEMENT_GRANULARITY, textArgs)) {
                        TalkBackService svc = this.service;
                        Object[] formatArgs = new Object[1];
                        formatArgs[0] = TalkBackService.nodeText(this.currentNode).length();
                        svc.speak(svc.getString(R.string.cursor_cannot_move, formatArgs));
                        svc.playHint("complete");
                        return;
                    }
                    // On success the break leaves the switch, so the gesture does not go on to any
                    // other step or node.
                    break;
                }
                // With answering enabled and autoAnswerCalls set, the gesture answers the call and
                // stops here.
                if(AppSettings.getActionAnswer() && this.service.autoAnswerCalls) {
                    this.service.answerCall();
                    return;
                }
                // During a call, an audio button is looked up by several view ids and then by two
                // text labels, and the first one found is clicked. If none is found, the break
                // leaves the switch and nothing else happens.
                if(AppSettings.getActionAnswer() && this.service.inCall) {
                    AccessibilityNodeInfo root = this.service.getRootInActiveWindow();
                    if(root == null) {
                        break;
                    }
                    // Each lookup is tried only while the previous one found nothing, so the
                    // earlier view ids take precedence over the text labels.
                    List<AccessibilityNodeInfo> buttons = root.findAccessibilityNodeInfosByViewId("com.android.incallui:id/audio_button");
                    if(buttons.isEmpty()) {
                        buttons = root.findAccessibilityNodeInfosByViewId("com.android.incallui:id/showAudioButton");
                    }
                    if(buttons.isEmpty()) {
                        buttons = root.findAccessibilityNodeInfosByViewId("com.android.incallui:id/audioButton");
                    }
                    if(buttons.isEmpty()) {
                        buttons = root.findAccessibilityNodeInfosByText("\u514d\u63d0");
                    }
                    if(buttons.isEmpty()) {
                        buttons = root.findAccessibilityNodeInfosByText("\u626c\u58f0\u5668");
                    }
                    if(!buttons.isEmpty()) {
                        buttons.get(0).performAction(AccessibilityNodeInfo.ACTION_CLICK);
                        return;
                    }
                    break;
                }
                // getCachedNode must be non-null before handleIncomingCall is asked; a true result
                // ends the gesture, a false one lets the chain continue to the permission button.
                if(AppSettings.getActionAnswer() && this.service.getCachedNode() != null && this.service.handleIncomingCall()) {
                    break;
                }

                AccessibilityNodeInfo allowButton = this.service.findPermissionAllowButton();
                if(allowButton != null) {
                    allowButton.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                    return;
                }
                // actionIndex -1 means no action is chosen. Forward steps go -1, 0, 1, and so on;
                // past the last one the index returns to -1, a fixed string is spoken and the flag
                // is cleared. Example with 3 actions: -1 to 0 to 1 to 2 to -1. The list is read
                // once per node, because setCurrentNode clears it.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if(this.accessibilityActions == null) {
                        this.accessibilityActions = this.service.getLabeledActions(this.currentNode);
                        this.actionIndex = -1;
                    }
                    if(!this.accessibilityActions.isEmpty()) {
                        // The index is advanced before the bounds check, so from -1 the first
                        // forward step lands on 0.
                        if(++this.actionIndex >= this.accessibilityActions.size()) {
                            this.actionIndex = -1;
                            this.service.speak(this.service.getString(R.string.no_more_actions));
                            // Stepping past the last action also gives double-tap handling back.
                            this.setHandlesDoubleTap(false);
                            return;
                        }
                        this.service.speak(((AccessibilityNodeInfo.AccessibilityAction)this.accessibilityActions.get(this.actionIndex)).getLabel().toString());
                        this.setHandlesDoubleTap(true);
                        return;
                    }
                }
                // Reached when no earlier step applied, which includes API levels below 30 and
                // nodes without labeled actions.
                this.moveNext();
                return;
            }
            case "speed": {
                // Forward lowers the speech rate by 5, not below 0; the reverse gesture raises it
                // by 5, up to 100. Example: 3 becomes 0 and 98 becomes 100. The cache slot and the
                // preference are both written, and the value spoken is read back through
                // getDefaultTtsSpeed.
                int speed = Math.max(0, AppSettings.getDefaultTtsSpeed() - 5);
                AppSettings.speedCache[0] = speed;
                AppHelper.putIntPref(TalkBackApplication.instance, speed, "tts_speed");
                this.service.speak("" + AppSettings.getDefaultTtsSpeed());
                return;
            }
            case "volume": {
                this.service.onVolumeNext();
                return;
            }
            case "music_volume": {
                this.service.onMusicVolumeNext();
                return;
            }
            case "list_item": {
                // listItemMode is static, so it changes isFocusCandidate for every later search,
                // not only this one. This class only ever sets it to true.
                CursorController.listItemMode = true;
                // Both list item cases set this service flag along with the static mode before
                // moving.
                this.service.shouldSpeakForegroundNotification = true;
                this.moveNext();
                return;
            }
            case "scroll": {
                // The nearest container, the current node itself or an ancestor, is scrolled
                // forward; if there is none, nothing happens.
                AccessibilityNodeInfo container = AccessibilityNodeUtils.findSelfOrAncestor(this.currentNode, AccessibilityNodeUtils.containerMatcher);
                // The break ends the gesture silently; no hint plays when there is nothing to
                // scroll.
                if(container == null) {
                    break;
                }
                container.performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
                return;
            }
            case "web_landmark": {
                this.navigateHtmlElement("LANDMARK");
                return;
            }
            case "web_link": {
                this.navigateHtmlElement("LINK");
                return;
            }
            case "web_heading": {
                this.navigateHtmlElement("HEADING");
                return;
            }
            case "web_control": {
                this.navigateHtmlElement("CONTROL");
                return;
            }
            // Windows are taken in getWindows order. moveNextFrom is tried on the root of each
            // window after the one holding the current node, until one yields focus or a scroll. A
            // null current node is first replaced by the active window root.
            case "window": {
                List<AccessibilityWindowInfo> windows = this.service.getWindows();
                if(this.currentNode == null) {
                    // This assignment bypasses setCurrentNode, so nodeChanged and nodesByWindowId
                    // are not updated for the root.
                    this.currentNode = this.service.getRootInActiveWindow();
                }
                AccessibilityNodeInfo current = this.currentNode;
                if(current == null) {
                    break;
                }
                AccessibilityWindowInfo currentWindow = current.getWindow();

                boolean passedCurrent = false;
                // Example: with windows A, B and C and the current node in A, B's root is tried
                // and then C's; windows before the current one are never tried, so this mode does
                // not wrap.
                for(AccessibilityWindowInfo info : windows) {
                    // passedCurrent is tested before the equality check, so the current node's own
                    // window is skipped.
                    if(passedCurrent && this.moveNextFrom(info.getRoot())) {
                        return;
                    }
                    if(info.equals(currentWindow)) {
                        passedCurrent = true;
                    }
                }
                // Reached when no later window yields a node, including when the current window is
                // last or not in the list.
                this.service.playHint("complete");
                return;
            }
            default:
                break;
        }
    }

    /**
     * Sends ACTION_NEXT_HTML_ELEMENT with the element type; if the node refuses it, the end hint
     * plays.
     */
    public final void navigateHtmlElement(String elementType) {
        if(this.currentNode != null) {
            Bundle args = new Bundle();
            args.putString("ACTION_ARGUMENT_HTML_ELEMENT_STRING", elementType);
            if(!this.currentNode.performAction(AccessibilityNodeInfo.ACTION_NEXT_HTML_ELEMENT, args)) {
                this.service.playHint("complete");
            }
        }
    }

    /**
     * For a non-editable node, its description is copied into editText, the movement runs on that
     * copy, and the text between the old and new caret is spoken. Example: with "hello world" and
     * the caret at 0, a word step moves it to 5 and speaks "hello". Editable nodes are moved
     * directly, using their own selection.
     */
    public final void moveNextByGranularity(int granularity) {
        if(this.currentNode == null) return;
        // A new node restarts reading at position 0, in both the node and the copy, and drops
        // selection extension. setSelectionCursor reads currentNode, which the check above
        // guarantees is non-null.
        if(this.nodeChanged) {
            this.extendSelection = false;
            this.setSelectionCursor(0);
            this.nodeChanged = false;
            // The copy replaces any earlier node's text, so the reading position belongs to the
            // new node only.
            this.editText.setText(this.service.getNodeDescription(this.currentNode));
            // Measured before the caret is placed, so a line step sees lines wrapped at screen
            // width.
            this.measureCopy();
            this.editText.setSelection(0);
        }

        // The branch follows the node, not the copy: editable nodes receive the real action and
        // keep their own caret.
        if(!AccessibilityNodeUtils.isEditable(this.currentNode)) {
            Bundle bundle = new Bundle();
            bundle.putInt("ACTION_ARGUMENT_MOVEMENT_GRANULARITY_INT", granularity);
            bundle.putBoolean("ACTION_ARGUMENT_EXTEND_SELECTION_BOOLEAN", false);
            // Read before the action; afterwards getSelectionStart is the new caret, so start to
            // end is exactly the text passed over.
            int start = this.editText.getSelectionStart();
            if(this.editText.performAccessibilityAction(AccessibilityNodeInfo.ACTION_NEXT_AT_MOVEMENT_GRANULARITY, bundle)) {
                int end = this.editText.getSelectionStart();
                String speechContent = this.editText.getText().subSequence(start, end).toString();
                // A lone space is announced with a string resource instead of being spoken raw.
                if(speechContent.equals(" ")) {
                    this.service.speak(this.service.getString(R.string.sym_space));
                    return;
                }
                // The previous step's delayed follow-up is cancelled, so a fast series of moves
                // only describes the latest text.
                this.service.handler.removeCallbacks(this.pendingRunnable);
                this.service.speak(speechContent);
                // Falls back to the symbol description when there is no translation; the test
                // below compares the result with describeSymbol for the same text.
                String content = Translator.translate(speechContent);
                if(content == null) {
                    content = SymbolDescriber.describeSymbol(this.service, speechContent);
                }
                // speak() already names a lone symbol, so only a translation adds anything.
                if(content != null && !content.equals(SymbolDescriber.describeSymbol(this.service, speechContent))) {
                    // The translation is spoken 500 ms later. The runnable is kept in
                    // pendingRunnable so the next move can cancel it.
                    this.service.handler.postDelayed(this.pendingRunnable = new SpeakRunnable(content, 1), 500L);
                }
            }
            else {
                // When the copy refuses the step, only the end hint plays; unlike the editable
                // branch, this one never moves to another node.
                this.service.playHint("complete");
            }
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putInt("ACTION_ARGUMENT_MOVEMENT_GRANULARITY_INT", granularity);
            bundle.putBoolean("ACTION_ARGUMENT_EXTEND_SELECTION_BOOLEAN", this.extendSelection);
            // The action goes to the node itself, so its own selection is the position and this
            // branch speaks nothing.
            if(!this.currentNode.performAction(AccessibilityNodeInfo.ACTION_NEXT_AT_MOVEMENT_GRANULARITY, bundle)) {
                if(!this.extendSelection && !AccessibilityNodeUtils.isEditable(this.currentNode)) {
                    AccessibilityNodeInfo nextNode = this.findNextNode(this.currentNode, new NodeFilter(7));
                    if(nextNode != null) {
                        this.accessibilityFocus(nextNode);
                        return;
                    }
                }
                this.service.playHint("complete");
            }
        }
    }

    /** The copy is never shown: measuring it at the screen width gives it the lines a line step needs. */
    private void measureCopy() {
        // A height spec of 0 is UNSPECIFIED with size 0, so the copy takes whatever height its
        // wrapped text needs.
        this.editText.measure(android.view.View.MeasureSpec.makeMeasureSpec(this.service.getScreenWidth(), android.view.View.MeasureSpec.EXACTLY), 0);
    }

    /**
     * Mirror of nextMode: searches down from index - 1, then wraps from the last mode, again
     * including index itself. Example: with index 0 and only modes 2 and 5 enabled, the first loop
     * is empty and the wrap picks 5.
     */
    public final void previousMode() {
        if(this.modes == null) {
            this.modes = this.service.getResources().getStringArray(R.array.granularity_values);
            this.modeLabels = this.service.getResources().getStringArray(R.array.granularity_entries);
        }
        Set enabledModes = AppSettings.getEnabledModes();
        for(int i = this.index - 1; i >= 0; --i) {
            if(enabledModes.contains(this.modes[i]) && (!this.modes[i].startsWith("web") || AccessibilityNodeUtils.isHtmlElement(this.currentNode))) {
                this.index = i;
                this.service.speak(this.modeLabels[i]);
                return;
            }
        }

        for(int i = this.modes.length-1; i >= 0; --i) {
            if(enabledModes.contains(this.modes[i]) && (!this.modes[i].startsWith("web") || AccessibilityNodeUtils.isHtmlElement(this.currentNode))) {
                this.index = i;
                this.service.speak(this.modeLabels[i]);
                return;
            }
        }
    }

    /**
     * Performs the reverse action of the selected mode, mirroring activateMode.
     */
    public final void activateModeReverse() {
        if(this.modes == null) {
            this.modes = this.service.getResources().getStringArray(R.array.granularity_values);
            this.modeLabels = this.service.getResources().getStringArray(R.array.granularity_entries);
        }
        switch(this.modes[this.index]) {
            case "line": {
                this.movePrevByGranularity(AccessibilityNodeInfo.MOVEMENT_GRANULARITY_LINE);
                return;
            }
            case "char": {
                this.movePrevByGranularity(AccessibilityNodeInfo.MOVEMENT_GRANULARITY_CHARACTER);
                return;
            }
            case "word": {
                this.movePrevByGranularity(AccessibilityNodeInfo.MOVEMENT_GRANULARITY_WORD);
                return;
            }
            case "paragraph": {
                this.movePrevByGranularity(AccessibilityNodeInfo.MOVEMENT_GRANULARITY_PARAGRAPH);
                return;
            }
            case "default": {
                if(AccessibilityNodeUtils.isProgressControl(this.currentNode)) {
                    AccessibilityNodeInfo mNode = this.currentNode;
                    if(mNode != null) {
                        mNode.performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
                    }
                    return;
                }
                // Editable nodes go through movePrevByGranularity by character, unlike the forward
                // path, which sends its own action; on a new node this also puts the caret near
                // the end of the text.
                if(AccessibilityNodeUtils.isEditable(this.currentNode)) {
                    this.movePrevByGranularity(AccessibilityNodeInfo.MOVEMENT_GRANULARITY_CHARACTER);
                    return;
                }
                // Either call flag hands the gesture to handleCallActionReverse, while the forward
                // path treats answering and the audio button separately.
                if(AppSettings.getActionAnswer() && (this.service.autoAnswerCalls || this.service.inCall)) {
                    this.service.handleCallActionReverse();
                    return;
                }
                // Mirror of the forward allow button: a deny button, if one is found, is clicked
                // and ends the gesture.
                AccessibilityNodeInfo mNode = this.service.findPermissionDenyButton();
                if(mNode != null) {
                    mNode.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                    return;
                }
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if(this.accessibilityActions == null) {
                        this.accessibilityActions = this.service.getLabeledActions(this.currentNode);
                        this.actionIndex = -1;
                    }
                    // Backward steps: -1 drops to -2, which wraps to the last action, and 0 drops
                    // to -1, which is announced as no action. Example with 3 actions: -1 to 2 to 1
                    // to 0 to -1.
                    if(!this.accessibilityActions.isEmpty()) {
                        --this.actionIndex;
                        if(this.actionIndex == -1) {
                            this.actionIndex = -1;
                            this.service.speak(this.service.getString(R.string.no_more_actions));
                            this.setHandlesDoubleTap(false);
                            return;
                        }
                        if(this.actionIndex < -1) {
                            this.actionIndex = this.accessibilityActions.size()-1;
                        }
                        this.setHandlesDoubleTap(true);
                        this.service.speak(((AccessibilityNodeInfo.AccessibilityAction)this.accessibilityActions.get(this.actionIndex)).getLabel().toString());
                        return;
                    }
                }
                // Reached when nothing above applied, including API levels below 30 and nodes
                // without labeled actions.
                this.movePrevious();
                return;
            }
            case "speed": {
                int speed = Math.min(100, AppSettings.getDefaultTtsSpeed() + 5);
                AppSettings.speedCache[0] = speed;
                AppHelper.putIntPref(TalkBackApplication.instance, speed, "tts_speed");
                this.service.speak("" + AppSettings.getDefaultTtsSpeed());
                return;
            }
            case "volume": {
                this.service.onVolumePrevious();
                return;
            }
            case "music_volume": {
                this.service.onMusicVolumePrevious();
                return;
            }
            case "list_item": {
                CursorController.listItemMode = true;
                this.service.shouldSpeakForegroundNotification = true;
                this.movePrevious();
                return;
            }
            case "scroll": {
                AccessibilityNodeInfo prevScrollContainer = AccessibilityNodeUtils.findSelfOrAncestor(this.currentNode, AccessibilityNodeUtils.containerMatcher);
                if(prevScrollContainer == null) {
                    break;
                }
                prevScrollContainer.performAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
                return;
            }
            case "web_landmark": {
                this.navigatePreviousHtmlElement("LANDMARK");
                return;
            }
            case "web_link": {
                this.navigatePreviousHtmlElement("LINK");
                return;
            }
            case "web_heading": {
                this.navigatePreviousHtmlElement("HEADING");
                return;
            }
            case "web_control": {
                this.navigatePreviousHtmlElement("CONTROL");
                return;
            }
            case "window": {
                List<AccessibilityWindowInfo> windows = this.service.getWindows();
                if(this.currentNode == null) {
                    this.currentNode = this.service.getRootInActiveWindow();
                }
                AccessibilityNodeInfo current = this.currentNode;
                if(current == null) {
                    break;
                }
                AccessibilityWindowInfo currentWindow = current.getWindow();
                boolean passedCurrent = false;
                // Windows are walked from the end of the list, trying findLastMatchInSubtree on the root of
                // each window before the current one. A scrollable result is scrolled back, and
                // NodeActionRunnable gets the root after 300 ms.
                for(int i = windows.size()-1; i >= 0; --i) {
                    AccessibilityWindowInfo info = windows.get(i);
                    if(passedCurrent) {
                        AccessibilityNodeInfo root = info.getRoot();
                        // Only nodes inside each root are tried; the root itself is never a
                        // candidate.
                        AccessibilityNodeInfo prevNode = this.findLastMatchInSubtree(root, AccessibilityNodeUtils.focusableMatcher);
                        if(AccessibilityNodeUtils.isScrollableContainer(prevNode)) {
                            prevNode.performAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
                            this.service.handler.postDelayed(new NodeActionRunnable(this, root, 1), 300L);
                            return;
                        }
                        if(prevNode != null) {
                            // A non-null result that is not a container has already been accepted
                            // by onHoverFocus, so nothing more is needed.
                            return;
                        }
                    }
                    if(info.equals(currentWindow)) {
                        passedCurrent = true;
                    }
                }
                this.service.playHint("complete");
                return;
            }
            default:
                break;
        }
    }

    /**
     * Mirror of navigateHtmlElement using ACTION_PREVIOUS_HTML_ELEMENT; the end hint plays if the
     * node refuses it.
     */
    public final void navigatePreviousHtmlElement(String elementType) {
        if(this.currentNode != null) {
            Bundle args = new Bundle();
            args.putString("ACTION_ARGUMENT_HTML_ELEMENT_STRING", elementType);
            if(!this.currentNode.performAction(AccessibilityNodeInfo.ACTION_PREVIOUS_HTML_ELEMENT, args)) {
                this.service.playHint("complete");
            }
        }
    }

    /**
     * Mirror of moveNextByGranularity using ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY. On a new
     * node, reading starts at index length - 1 in an edit field and at the end of the copy. The caret moves
     * backward, so the spoken text runs from the new position to the old one.
     */
    public final void movePrevByGranularity(int granularity) {
        AccessibilityNodeInfo current = this.currentNode;
        if(current != null) {
            if(this.nodeChanged) {
                this.extendSelection = false;
                String description = this.service.getNodeDescription(current);
                // Example: for "abc" the node's caret goes to 2 while the copy's goes to 3, after
                // the last character; an empty description gives -1 and 0.
                this.setSelectionCursor(description.length()-1);
                this.nodeChanged = false;
                this.editText.setText(description);
                this.measureCopy();
                this.editText.setSelection(description.length());
            }

            if(!AccessibilityNodeUtils.isEditable(this.currentNode)) {
                Bundle bundle = new Bundle();
                bundle.putInt("ACTION_ARGUMENT_MOVEMENT_GRANULARITY_INT", granularity);
                bundle.putBoolean("ACTION_ARGUMENT_EXTEND_SELECTION_BOOLEAN", false);
                int start = this.editText.getSelectionStart();
                if(this.editText.performAccessibilityAction(AccessibilityNodeInfo.ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY, bundle)) {
                    int end = this.editText.getSelectionStart();
                    // The new caret is before the old one, hence end before start. Example: with
                    // "hello world" and the copy's caret at 11, a word step back to 6 speaks
                    // "world".
                    String speechContent = this.editText.getText().subSequence(end, start).toString();
                    if(speechContent.equals(" ")) {
                        this.service.speak(this.service.getString(R.string.sym_space));
                        return;
                    }
                    // As in the forward move, the previous step's delayed translation is cancelled
                    // before the new text is spoken.
                    this.service.handler.removeCallbacks(this.pendingRunnable);
                    this.service.speak(speechContent);
                    String content = Translator.translate(speechContent);
                    if(content == null) {
                        content = SymbolDescriber.describeSymbol(this.service, speechContent);
                    }
                    if(content != null && !content.equals(SymbolDescriber.describeSymbol(this.service, speechContent))) {
                        this.service.handler.postDelayed(this.pendingRunnable = new SpeakRunnable(content, 0), 500L);
                    }
                }
                else {
                    this.service.playHint("complete");
                }
            }
            else {
                Bundle bundle = new Bundle();
                bundle.putInt("ACTION_ARGUMENT_MOVEMENT_GRANULARITY_INT", granularity);
                bundle.putBoolean("ACTION_ARGUMENT_EXTEND_SELECTION_BOOLEAN", this.extendSelection);
                if(!this.currentNode.performAction(AccessibilityNodeInfo.ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY, bundle)) {
                    if(!this.extendSelection && !AccessibilityNodeUtils.isEditable(this.currentNode)) {
                        AccessibilityNodeInfo prevNode = this.findPrevNode(this.currentNode, new NodeFilter(8));
                        if(prevNode != null) {
                            this.accessibilityFocus(prevNode);
                            return;
                        }
                    }
                    this.service.playHint("complete");
                }
            }
        }
    }

    /**
     * nodeChanged is set only for a different node or for null, so focusing the same node again
     * keeps the reading position. The labeled action list and the service flag are reset on every
     * call. The latest node for each window id is kept in nodesByWindowId.
     */
    public final void setCurrentNode(AccessibilityNodeInfo info) {
        // AccessibilityNodeInfo.equals compares the source view and window, so a new info object
        // for the same view leaves nodeChanged unchanged.
        if(info == null || (!info.equals(this.currentNode))) {
            this.nodeChanged = true;
            this.currentNode = info;
        }
        this.accessibilityActions = null;
        this.setHandlesDoubleTap(false);
        if(info != null) {
            // Boxed to match the map's key type; a later node in the same window replaces the
            // earlier entry.
            Integer windowId = info.getWindowId();
            this.nodesByWindowId.put(windowId, info);
        }
    }

    /**
     * The node is recorded before ACTION_ACCESSIBILITY_FOCUS is sent, and HTML nodes are also
     * asked to show themselves on screen. The result is true for any non-null node, whatever the
     * actions return.
     */
    public final boolean accessibilityFocus(AccessibilityNodeInfo info) {
        if(info == null) {
            return false;
        }
        else {
            this.setCurrentNode(info);
            info.performAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
            if(AccessibilityNodeUtils.isHtmlElement(info)) {
                info.performAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN.getId());
            }
            return true;
        }
    }

    /**
     * Toggles FLAG_SERVICE_HANDLES_DOUBLE_TAP, which exists from API 30.
     * Service info is written only when the state changes, and handlesDoubleTap mirrors what
     * was last written. If getServiceInfo returns null, the field is left as it is, so the next
     * call tries again.
     */
    public final void setHandlesDoubleTap(boolean enabled) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            AccessibilityService accessibilityService = this.service;
            if(enabled) {
                if(!this.handlesDoubleTap) {
                    AccessibilityServiceInfo serviceInfo = accessibilityService.getServiceInfo();
                    if(serviceInfo != null) {
                        // The OR keeps the service's other flags; the changed info only takes
                        // effect once written back through setServiceInfo.
                        serviceInfo.flags |= AccessibilityServiceInfo.FLAG_SERVICE_HANDLES_DOUBLE_TAP;
                        accessibilityService.setServiceInfo(serviceInfo);
                        this.handlesDoubleTap = true;
                    }
                }
            }
            else if(this.handlesDoubleTap) {
                AccessibilityServiceInfo serviceInfo = accessibilityService.getServiceInfo();
                if(serviceInfo != null) {
                    serviceInfo.flags &= ~AccessibilityServiceInfo.FLAG_SERVICE_HANDLES_DOUBLE_TAP;
                    accessibilityService.setServiceInfo(serviceInfo);
                    this.handlesDoubleTap = false;
                }
            }
        }
    }

    /**
     * Equal start and end collapse the selection to a caret at position through
     * ACTION_SET_SELECTION. currentNode must be non-null.
     */
    public final void setSelectionCursor(int position) {
        Bundle args = new Bundle();
        args.putInt("ACTION_ARGUMENT_SELECTION_START_INT", position);
        args.putInt("ACTION_ARGUMENT_SELECTION_END_INT", position);
        // Unlike setSelectionRange, no extend argument is sent, so this always places a plain
        // caret.
        this.currentNode.performAction(AccessibilityNodeInfo.ACTION_SET_SELECTION, args);
    }

    /**
     * Selects start to end on the current node, passing the current extend flag.
     */
    public final void setSelectionRange(int start, int end) {
        Bundle args = new Bundle();
        args.putInt("ACTION_ARGUMENT_SELECTION_START_INT", start);
        args.putInt("ACTION_ARGUMENT_SELECTION_END_INT", end);
        args.putBoolean("ACTION_ARGUMENT_EXTEND_SELECTION_BOOLEAN", this.extendSelection);
        this.currentNode.performAction(AccessibilityNodeInfo.ACTION_SET_SELECTION, args);
    }

}
