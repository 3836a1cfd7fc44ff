/*
 * Static helpers that walk accessibility node trees to find nodes by text pattern or view id,
 * gather texts, editable fields and scrollable containers, and decide whether a node should get
 * accessibility focus. The search methods recurse depth-first through getChildSafe and share, per
 * search, a map from node hash to visit count that limits repeat visits. The focus rules are
 * isFocusableNode, isActionable and hasFocusableDescendant. They call one another and pass along a
 * HashSet of child nodes, which the caller must release with recycleAll. findAncestor and
 * findSelfOrAncestor return obtained copies that the caller then owns and must recycle.
 */
package app.dallator;

import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;
import android.view.accessibility.AccessibilityWindowInfo;

import app.camera.PresetNodeFilter;

import com.mivotro.reader.TalkBackApplication;
import com.mivotro.reader.TalkBackService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public abstract class AccessibilityNodeUtils {

    /**
     * Holds the adapter view class loaded by name in the static block, or null when the class is
     * absent on the device. isActionable compares a parent's class name against it.
     */
    public static final Class touchWizAdapterViewClass;

    public static final PresetNodeFilter containerMatcher;
    public static final PresetNodeFilter focusableMatcher;
    /**
     * Applied to a node's parent in isActionable to decide whether the node counts as an item of a
     * scrolling container.
     */
    public static final PresetNodeFilter scrollParentMatcher;
    /**
     * isFocusableNode uses it to find the node itself or the nearest ancestor that serves as the
     * web element whose visibility decides focus.
     */
    public static final PresetNodeFilter htmlElementMatcher;

    static {
        // The check runs on a constant literal, so the lookup below is always attempted. A
        // ClassNotFoundException leaves the field null.
        boolean empty = TextUtils.isEmpty("com.sec.android.touchwiz.widget.TwAdapterView");
        Class adapterViewClass = null;
        if (!empty) {
            try {
                adapterViewClass = Class.forName("com.sec.android.touchwiz.widget.TwAdapterView");
            } catch (ClassNotFoundException ignored) {
            }
        }
        touchWizAdapterViewClass = adapterViewClass;
        containerMatcher = new PresetNodeFilter(1);
        focusableMatcher = new PresetNodeFilter(2);
        scrollParentMatcher = new PresetNodeFilter(4);
        htmlElementMatcher = new PresetNodeFilter(5);
    }

    /**
     * Splits viewIdResName on '|' and runs a separate suffix search for each non-empty part, each
     * with a fresh visit map. For example, "title|icon" collects nodes whose ids end in "title"
     * and then nodes whose ids end in "icon". A null node gives an empty list.
     */
    public static ArrayList findNodesByViewIds(AccessibilityNodeInfo node, String viewIdResName) {
        final ArrayList matched = new ArrayList();
        if (node != null) {
            final String[] idPartArr = viewIdResName.split("\\|");
            for (String viewIdPart : idPartArr) {
                if (TextUtils.isEmpty(viewIdPart)) {
                    continue;
                }
                collectViewIdMatches(new HashMap<Integer, Integer>(), matched, node, viewIdPart);
            }
            if (matched.isEmpty()) {
                node.findAccessibilityNodeInfosByViewId(viewIdResName);
            }
        }
        return matched;
    }
    
    /**
     * text is a pattern for findNodesByText. A null root gives an empty match list and so a null
     * result.
     */
    public static AccessibilityNodeInfo findNodeInActiveWindow(int index, String text) {
        AccessibilityNodeInfo root = TalkBackService.instance.getRootInActiveWindow();
        return getNodeAt(text, root, index);
    }
    
    /**
     * Returns the text match at the given index; a negative index counts from the end.
     */
    public static AccessibilityNodeInfo getNodeAt(String text, AccessibilityNodeInfo parent, int index) {
        ArrayList<AccessibilityNodeInfo> children = findNodesByText(parent, text);
        if (!children.isEmpty()) {
            int count = children.size();
            if (index + 1 <= count && 0 - index <= count) {
                AccessibilityNodeInfo target = null;
                if (index < 0) {
                    target = children.get(children.size() + index);
                } else {
                    target = children.get(index);
                }
                return target;
            }
        }
        return null;
    }

    /**
     * Each '|'-separated part is lowercased here, once, before the tree walk, so
     * collectTextMatches compares it against lowercased node text. An empty text or a null parent
     * gives an empty list.
     */
    public static ArrayList findNodesByText(AccessibilityNodeInfo parent, String text) {
        ArrayList matched = new ArrayList();
        if (parent != null && !text.isEmpty()) {
            String[] arrText = text.split("\\|");
            for (String subText : arrText) {
                // A leading or trailing '*' lifts the anchor on that side of the match.
                boolean anchoredStart;
                boolean anchoredEnd;
                // Stars are stripped only from parts longer than one character, so a lone "*" must
                // match exactly. Example: "*ok" matches text ending in "ok", "ok*" matches text
                // starting with it, and "*ok*" matches any text that contains it. "**" shrinks to
                // an empty pattern, which collectTextMatches ignores.
                if (subText.length() > 1) {
                    boolean prefixStar = subText.startsWith("*");
                    anchoredStart = !prefixStar;
                    if (prefixStar) {
                        subText = subText.substring(1);
                    }
                    boolean suffixStar = subText.endsWith("*");
                    anchoredEnd = !suffixStar;
                    if (suffixStar) {
                        subText = subText.substring(0, subText.length() - 1);
                    }
                } else {
                    anchoredStart = true;
                    anchoredEnd = true;
                }
                String lowercasePattern = subText.toLowerCase();
                collectTextMatches(new HashMap<Integer, Integer>(), matched, parent, lowercasePattern, anchoredStart, anchoredEnd);
            }
        }
        return matched;
    }

    /**
     * Adds node and its descendants whose trimmed, lowercased content description or text matches
     * pattern under the anchoring flags. Each node is added at most once, because of the contains
     * check.
     */
    public static void collectTextMatches(HashMap traversedHashes, ArrayList matched, AccessibilityNodeInfo node, String pattern, boolean anchoredStart, boolean anchoredEnd) {
        if (node == null || pattern == null || pattern.isEmpty()) {
            return;
        }
        // A node that is not visible is still searched unless its bounds lie wholly above the
        // screen (bottom below 0). This keeps off-screen content below the viewport searchable.
        if (!node.isVisibleToUser()) {
            Rect bounds = new Rect();
            node.getBoundsInScreen(bounds);
            if (bounds.bottom < 0) {
                return;
            }
        }

        // Visit counting: the first visit stores 1 and each later visit adds one until the count
        // exceeds 4. The same hash is therefore processed at most five times, which stops endless
        // loops when a tree reports cycles.
        int hash = node.hashCode();
        if (traversedHashes.containsKey(Integer.valueOf(hash))) {
            int visitCount = ((Integer) traversedHashes.get(Integer.valueOf(hash))).intValue();
            if (visitCount > 4) {
                return;
            }
            traversedHashes.put(Integer.valueOf(hash), Integer.valueOf(visitCount + 1));
        } else {
            traversedHashes.put(Integer.valueOf(hash), Integer.valueOf(1));
        }

        CharSequence contentDesc = node.getContentDescription();
        CharSequence text = node.getText();
        // The content description is tested before the text. The break after the first match skips
        // the second property.
        CharSequence[] properties = {contentDesc, text};
        int length = properties.length;
        for (int i = 0; i < length; i++) {
            final CharSequence property = properties[i];
            if (property != null) {
                String pp = property.toString().toLowerCase();
                if (pp != null) {
                    pp = pp.trim();
                    if (anchoredStart && anchoredEnd) {
                        if (pattern.equals(pp)) {
                            if (!matched.contains(node)) {
                                matched.add(node);
                            }
                            break;
                        }
                    } else if (anchoredStart) {
                        if (pp.startsWith(pattern)) {
                            if (!matched.contains(node)) {
                                matched.add(node);
                            }
                            break;
                        }
                    } else if (anchoredEnd) {
                        if (pp.endsWith(pattern)) {
                            if (!matched.contains(node)) {
                                matched.add(node);
                            }
                            break;
                        }
                    } else {
                        if (pp.toLowerCase().contains(pattern.toLowerCase())) {
                            if (!matched.contains(node)) {
                                matched.add(node);
                            }
                            break;
                        }
                    }
                }
            }
        }

        // getChildSafe turns a failed child lookup into null, and the null is skipped, so one bad
        // child does not end the walk over its siblings.
        int childCount = node.getChildCount();
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            AccessibilityNodeInfo child = getChildSafe(node, childIndex);
            if (child != null) {
                collectTextMatches(traversedHashes, matched, child, pattern, anchoredStart, anchoredEnd);
            }
        }
    }

    /**
     * Matches by suffix of the full resource name, so a short id such as "title" also matches
     * "pkg:id/title". Unlike collectTextMatches, there is no visibility filter and no duplicate
     * check before adding.
     */
    public static void collectViewIdMatches(HashMap traversedHashes, ArrayList matched, AccessibilityNodeInfo node, String viewIdResName) {
        if (node == null) {
            return;
        }
        
        int hash = node.hashCode();
        if (traversedHashes.containsKey(Integer.valueOf(hash))) {
            int visitCount = ((Integer) traversedHashes.get(Integer.valueOf(hash))).intValue();
            if (visitCount > 4) {
                return;
            }
            traversedHashes.put(Integer.valueOf(hash), Integer.valueOf(visitCount + 1));
        } else {
            traversedHashes.put(Integer.valueOf(hash), Integer.valueOf(1));
        }

        String nodeViewId = node.getViewIdResourceName();
        if (nodeViewId != null && nodeViewId.endsWith(viewIdResName)) {
            matched.add(node);
        }
        int childCount = node.getChildCount();
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            AccessibilityNodeInfo child = getChildSafe(node, childIndex);
            if (child != null) {
                collectViewIdMatches(traversedHashes, matched, child, viewIdResName);
            }
        }
    }
    
    /**
     * Appends each node's text and content description in depth-first order, adding only one copy
     * when the two are equal as strings. It skips the two listed view ids along with their whole
     * subtrees.
     */
    public static void collectNodeTexts(AccessibilityNodeInfo node, ArrayList names) {
        if (node != null) {
            String viewIdRes = node.getViewIdResourceName();
            if (viewIdRes != null && (viewIdRes.equals("com.miui.home:id/icon_title") || viewIdRes.equals("com.miui.home:id/icon_icon"))) {
                return;
            }
            CharSequence text = node.getText();
            CharSequence contentDescription = node.getContentDescription();
            if (text == null || contentDescription == null) {
                if (text != null) {
                    names.add(text.toString());
                }
                if (contentDescription != null) {
                    names.add(contentDescription.toString());
                }
            } else if (text.toString().equals(contentDescription.toString())) {
                names.add(text.toString());
            } else {
                names.add(text.toString());
                names.add(contentDescription.toString());
            }
            int count = node.getChildCount();
            if (count != 0) {
                for (int index = 0; index < count; index++) {
                    collectNodeTexts(node.getChild(index), names);
                }
            }
        }
    }

    /**
     * Returns null for a null parent, an index outside 0 to childCount - 1, or any exception
     * thrown by getChild. The tree walkers above can therefore treat every failure as a missing
     * child.
     */
    public static AccessibilityNodeInfo getChildSafe(AccessibilityNodeInfo parent, int index) {
        AccessibilityNodeInfo child = null;
        if (parent == null || index < 0 || index >= parent.getChildCount()) {
            return null;
        }
        try {
            child = parent.getChild(index);
        } catch (Exception ex) {
            child = null;
        }
        return child;
    }
    
    /**
     * node must be non-null, because its hashCode is read at once. Editable nodes, and nodes whose
     * class name ends in "EditText", go into editableNodes. Other nodes that pass
     * isScrollableContainer go into scrollableContainers. A node lands in at most one list, and
     * the walk goes on into the children of both kinds.
     */
    public static void collectEditableNodes(HashMap traversedHashes, AccessibilityNodeInfo node, ArrayList editableNodes, ArrayList scrollableContainers) {
        int hash = node.hashCode();
        if (traversedHashes.containsKey(Integer.valueOf(hash))) {
            int visitCount = ((Integer) traversedHashes.get(Integer.valueOf(hash))).intValue();
            if (visitCount > 4) {
                return;
            }
            traversedHashes.put(Integer.valueOf(hash), Integer.valueOf(visitCount + 1));
        } else {
            traversedHashes.put(Integer.valueOf(hash), Integer.valueOf(1));
        }
        
        if (node.isEditable()) {
            editableNodes.add(node);
        } else {
            CharSequence className = node.getClassName();
            if (className != null && className.toString().endsWith("EditText")) {
                editableNodes.add(node);
            } else if (isScrollableContainer(node)) {
                scrollableContainers.add(node);
            }
        }
        
        int childCount = node.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                AccessibilityNodeInfo child = getChildSafe(node, i);
                if (child != null) {
                    collectEditableNodes(traversedHashes, child, editableNodes, scrollableContainers);
                }
            }
        }
    }

    /**
     * Walks up the parent chain, excluding the start node, and returns an obtained copy of the
     * first ancestor matcher accepts, or null. Every parent seen, plus a copy of the start node,
     * goes into nodes and is recycled in the finally block. The returned copy is the caller's to
     * recycle.
     */
    public static AccessibilityNodeInfo findAncestor(AccessibilityNodeInfo node, AppHelper matcher) {
        if (node == null) {
            return null;
        }
        HashSet<AccessibilityNodeInfo> nodes = new HashSet<>();
        try {
            nodes.add(AccessibilityNodeInfo.obtain(node));
            AccessibilityNodeInfo traverse = node.getParent();
            while (traverse != null) {
                // The set rejects a node equal to one already seen, which means the parent chain
                // loops back. The duplicate is not in the set, so it is recycled here before the
                // search ends with null.
                if (nodes.add(traverse)) {
                    if (matcher.accept(traverse)) {
                        return AccessibilityNodeInfo.obtain(traverse);
                    }
                    traverse = traverse.getParent();
                } else {
                    // Cycle in the parent chain.
                    traverse.recycle();
                    return null;
                }
            }
            return null;
        } finally {
            recycleAll(nodes);
        }
    }

    /**
     * Like findAncestor but tests node first. Either way, a non-null result is a fresh obtained
     * copy.
     */
    public static AccessibilityNodeInfo findSelfOrAncestor(AccessibilityNodeInfo node, AppHelper matcher) {
        if (node == null) {
            return null;
        }
        if (matcher.accept(node)) {
            return AccessibilityNodeInfo.obtain(node);
        }
        return findAncestor(node, matcher);
    }

    /**
     * A node counts as labeled when it has text or a content description, or, on Android R and
     * later, a state description. A null node, or one carrying collection info, is never labeled,
     * even if it has text.
     */
    public static boolean isLabeled(AccessibilityNodeInfo node) {
        boolean labeled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (node == null || node.getCollectionInfo() != null || (TextUtils.isEmpty(node.getText()) && TextUtils.isEmpty(node.getContentDescription()) && TextUtils.isEmpty(node.getStateDescription()))) {
                labeled = false;
            }
            return labeled;
        }
        if (node == null || node.getCollectionInfo() != null || (TextUtils.isEmpty(node.getText()) && TextUtils.isEmpty(node.getContentDescription()))) {
            labeled = false;
        }
        return labeled;
    }

    /**
     * set collects children visited by hasFocusableDescendant, and the caller must release them.
     */
    public static boolean isActionable(AccessibilityNodeInfo node, HashSet set) {
        if (node == null || !isNodeShown(node)) {
            return false;
        }
        if (node.isClickable() || hasAnyActionFlag(node, AccessibilityNodeInfo.ACTION_CLICK) || node.isLongClickable() || hasAnyActionFlag(node, AccessibilityNodeInfo.ACTION_LONG_CLICK) || node.isFocusable()) {
            return true;
        }
        // Outside web content, the next and previous HTML element flags also qualify.
        if (isHtmlElement(node) ? hasAnyActionFlag(node, AccessibilityNodeInfo.ACTION_FOCUS) : hasAnyActionFlag(node, AccessibilityNodeInfo.ACTION_FOCUS, AccessibilityNodeInfo.ACTION_NEXT_HTML_ELEMENT, AccessibilityNodeInfo.ACTION_PREVIOUS_HTML_ELEMENT)) {
            return true;
        }
        // Items directly inside a scrolling container count when they have something to speak.
        boolean scrollItem = false;
        AccessibilityNodeInfo parent = null;
        AccessibilityNodeInfo grandParent = null;
        try {
            parent = node.getParent();
            // A node qualifies as a scroll item in four ways: it scrolls itself; or its
            // grandparent has role 16; or its parent has role 8, 5, 29 or 30; or the parent's
            // class name matches the adapter view class.
            if (parent != null && scrollParentMatcher.accept(parent)) {
                if (node.isScrollable() || hasAnyActionFlag(node, AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD)) {
                    scrollItem = true;
                } else {
                    grandParent = parent.getParent();
                    if (AppHelper.getNodeRole(grandParent) == 16) {
                        scrollItem = true;
                    } else {
                        int parentType = AppHelper.getNodeRole(parent);
                        if (parentType == 8 || parentType == 5 || parentType == 29 || parentType == 30) {
                            scrollItem = true;
                        } else {
                            scrollItem = ClassNameUtils.matches(parent.getClassName(), touchWizAdapterViewClass);
                        }
                    }
                }
            }
        } finally {
            // The parent and grandparent are lookups owned by this method, so they are recycled
            // even when a role lookup throws.
            recycleNodes(parent, grandParent);
        }
        return scrollItem && hasFocusableDescendant(node, set);
    }

    public static boolean isEditable(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo != null && accessibilityNodeInfo.isEditable();
    }

    /**
     * Progress controls and nodes without a class name are never containers. Roles 5, 8, 15, 29
     * and 30 always count. Role 16 counts only when the "auto_scroll_pager" preference is on, and
     * it defaults to off.
     */
    public static boolean isScrollableContainer(AccessibilityNodeInfo node) {
        if (node == null || isProgressControl(node) || node.getClassName() == null) {
            return false;
        }
        int type = AppHelper.getNodeRole(node);
        if (type == 5 || type == 8 || type == 15) {
            return true;
        }
        if (type == 16) {
            return AppHelper.getBooleanPref(TalkBackApplication.instance, "auto_scroll_pager", false);
        }
        if (type == 29 || type == 30) {
            return true;
        }
        // Beyond the roles, a plain FrameLayout is rejected. Any other class needs at least one
        // child and a scroll forward or backward action in its action list.
        String name = node.getClassName().toString();
        if (name.equals("android.widget.FrameLayout")) {
            return false;
        }
        List<AccessibilityAction> actions = node.getActionList();
        return node.getChildCount() > 0 && (actions.contains(AccessibilityAction.ACTION_SCROLL_FORWARD) || actions.contains(AccessibilityAction.ACTION_SCROLL_BACKWARD));
    }

    /**
     * Detected either by one of three widget class names or by an ACTION_SET_PROGRESS action, so
     * custom sliders that offer that action also count.
     */
    public static boolean isProgressControl(AccessibilityNodeInfo node) {
        if (node == null) {
            return false;
        }
        CharSequence name = node.getClassName();
        if (name != null) {
            switch (name.toString()) {
                case "android.widget.SeekBar":
                case "android.widget.ProgressBar":
                case "android.widget.RatingBar":
                    return true;
                default:
                    break;
            }
        }
        return node.getActionList().contains(AccessibilityAction.ACTION_SET_PROGRESS);
    }

    /**
     * Searches for speakable content under node: a label, a checkable state, or a shown,
     * non-actionable child that itself has such content. Actionable children are skipped because
     * they get focus on their own. node must be non-null.
     */
    public static boolean hasFocusableDescendant(AccessibilityNodeInfo node, HashSet set) {
        if (isLabeled(node)) {
            return true;
        }
        if (node.isCheckable()) {
            return true;
        }
        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child != null) {
                // Each child is kept in set so the caller can recycle it later. A child already in
                // set means a repeat visit; the duplicate is recycled and the whole search returns
                // false.
                if (!set.add(child)) {
                    child.recycle();
                    return false;
                } else if (isNodeShown(child) && !isActionable(child, set) && hasFocusableDescendant(child, set)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Web elements count as shown even when they report themselves as not visible, unless their
     * role is 15.
     */
    public static boolean isNodeShown(AccessibilityNodeInfo node) {
        return node != null && (node.isVisibleToUser() || isHtmlElement(node) && AppHelper.getNodeRole(node) != 15);
    }

    /**
     * refresh reloads the node's state from the system first. A failed refresh or any exception
     * returns false, so a stale or removed node reads as not visible.
     */
    public static boolean refreshAndCheckVisible(AccessibilityNodeInfo node) {
        boolean isVisible = false;
        try {
            if (node == null || !node.refresh()) {
                return false;
            }
            if (node.isVisibleToUser() || isHtmlElement(node)) {
                isVisible = true;
            } else {
                isVisible = false;
            }
            return isVisible;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Recycles every node in set and empties it, so the same set can be passed again without
     * recycling anything twice.
     */
    public static void recycleAll(HashSet set) {
        for (AccessibilityNodeInfo node : (HashSet<AccessibilityNodeInfo>) set) {
            if (node != null) {
                node.recycle();
            }
        }
        set.clear();
    }

    /**
     * Null entries are skipped. An exception from recycle, such as the IllegalStateException
     * thrown for a node already recycled, is printed and does not stop the rest.
     */
    public static void recycleNodes(AccessibilityNodeInfo... nodes) {
        for (AccessibilityNodeInfo accessibilityNodeInfo : nodes) {
            if (accessibilityNodeInfo != null) {
                try {
                    accessibilityNodeInfo.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adjusts isFocusableNode so that focus goes to either a single-child parent or its child, not
     * both. node must be non-null.
     */
    public static boolean shouldFocusNode(AccessibilityNodeInfo node) {
        boolean focusable = isFocusableNode(node, true);
        if (node.getChildCount() == 1) {
            // A focusable but unlabeled parent yields to its only child when that child is a
            // labeled, focusable leaf.
            if (focusable && !isLabeled(node)) {
                AccessibilityNodeInfo childNode = node.getChild(0);
                if (isLabeled(childNode) && childNode.getChildCount() == 0 && isFocusableNode(childNode, true)) {
                    return false;
                }
            }
            // A clickable parent that is not focusable on its own takes focus when its only child
            // is missing, or is a leaf that is neither clickable nor checkable.
            if (!focusable && node.isClickable()) {
                AccessibilityNodeInfo childNode = node.getChild(0);
                if (childNode == null) {
                    return true;
                }
                if (childNode.getChildCount() == 0 && !childNode.isClickable() && !childNode.isCheckable()) {
                    return true;
                }
            }
        }
        // A plain focusable leaf keeps focus unless its parent is clickable and has exactly one
        // child. Keyboard windows are the exception to that rule.
        if (focusable && node.getChildCount() == 0 && !node.isCheckable() && !node.isClickable()) {
            AccessibilityNodeInfo parent = node.getParent();
            if (parent == null || parent.getChildCount() != 1 || !parent.isClickable()) {
                return true;
            }
            AccessibilityWindowInfo window = node.getWindow();
            // Keyboard leaves stay focusable individually.
            if (window != null && window.getType() == AccessibilityWindowInfo.TYPE_INPUT_METHOD) {
                return true;
            }
            return false;
        }
        return focusable;
    }

    /**
     * Decides whether node should get accessibility focus. Web elements, role 1 and other nodes
     * follow separate rules. filterActionable false skips the extra checks on actionable nodes and
     * returns the raw isActionable result.
     */
    public static boolean isFocusableNode(AccessibilityNodeInfo node, boolean filterActionable) {
        if (node == null) {
            return false;
        }
        if (isHtmlElement(node)) {
            // The copy is recycled in the finally block below, or before an early return.
            AccessibilityNodeInfo htmlNode = isHtmlElement(node) ? findSelfOrAncestor(node, htmlElementMatcher) : null;
            // Role 15 web nodes are never focusable. htmlNode is recycled before each early
            // return, because the finally block further down is not reached from here.
            if (AppHelper.getNodeRole(node) == 15) {
                recycleNodes(htmlNode);
                return false;
            }
            // A web leaf whose text, or content description when text is null, equals its parent's
            // is not focusable. For example, a leaf "Buy" under a parent that also reads "Buy"
            // yields false.
            if (node.getChildCount() == 0) {
                CharSequence text = node.getText();
                if (text == null) {
                    text = node.getContentDescription();
                }
                Log.i("AccessibilityNodeInfoUtils", "shouldFocusNode:3 " + text);
                if (text != null) {
                    AccessibilityNodeInfo parent = node.getParent();
                    Log.i("AccessibilityNodeInfoUtils", "shouldFocusNode:4 " + parent);
                    if (parent != null) {
                        CharSequence parentText = parent.getText();
                        if (parentText == null) {
                            parentText = parent.getContentDescription();
                        }
                        Log.i("AccessibilityNodeInfoUtils", "shouldFocusNode:5 " + parentText);
                        if (parentText != null) {
                            Log.i("AccessibilityNodeInfoUtils",
                                    "shouldFocusNode:6 " + text.toString().equals(parentText.toString()));
                            if (text.toString().equals(parentText.toString())) {
                                recycleNodes(htmlNode);
                                return false;
                            }
                        }
                    }
                }
            }
            // Otherwise the answer depends only on whether the matched element, the node itself or
            // an ancestor, is visible. No match gives false.
            boolean isVisibleElement = false;
            try {
                if (htmlNode != null && htmlNode.isVisibleToUser()) {
                    isVisibleElement = true;
                }
            } finally {
                recycleNodes(htmlNode);
            }
            return isVisibleElement;
        } else if (AppHelper.getNodeRole(node) == 1 && isLabeled(node)) {
        	return true;
        } else {
            if (!isNodeShown(node)) {
                return false;
            }
            // A checkable node with children and role 11 is focused as a whole.
            if (node.isCheckable() && node.getChildCount() > 0 && AppHelper.getNodeRole(node) == 11) {
                return true;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AccessibilityWindowInfo window = node.getWindow();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && window != null && window.isInPictureInPictureMode()) {
                    return true;
                }
            }
            
            // A node whose bounds equal its window's bounds and that has children is treated as a
            // screen-filling layout. It is skipped unless it is focusable and has a content
            // description.
            boolean nodeIsFullScreen;
            AccessibilityWindowInfo window = node.getWindow();
            if (window == null) {
                nodeIsFullScreen = false;
            } else {
                Rect windowBounds = new Rect();
                window.getBoundsInScreen(windowBounds);
                Rect nodeBounds = new Rect();
                node.getBoundsInScreen(nodeBounds);
                nodeIsFullScreen = windowBounds.equals(nodeBounds);
            }
            
            if (nodeIsFullScreen && node.getChildCount() > 0) {
                if (TextUtils.isEmpty(node.getContentDescription()) || !node.isFocusable()) {
                    return false;
                }
            }
            
            if (isProgressControl(node)) {
                return true;
            }
            
            // Inside a scrollable container, a labeled item, or one with a non-clickable labeled
            // child, is focusable unless its only child has exactly the same bounds. In that case
            // the decision falls through to the actionable checks below.
            if (isScrollableContainer(node.getParent())) {
                boolean labeled = isLabeled(node);
                boolean hasLabeledChild = false;
                if (!labeled) {
                    int childCount = node.getChildCount();
                    int index = 0;
                    while (index < childCount) {
                        AccessibilityNodeInfo childNode = node.getChild(index);
                        if (childNode != null && !childNode.isClickable() && isLabeled(childNode)) {
                            hasLabeledChild = true;
                            break;
                        }
                        index++;
                    }
                }
                if (labeled || hasLabeledChild) {
                    boolean differsFromChild;
                    if (node.getChildCount() != 1) {
                        differsFromChild = true;
                    } else {
                        AccessibilityNodeInfo childNode = node.getChild(0);
                        if (childNode == null) {
                            differsFromChild = false;
                        } else {
                            Rect nodeBounds = new Rect();
                            Rect childBounds = new Rect();
                            node.getBoundsInScreen(nodeBounds);
                            childNode.getBoundsInScreen(childBounds);
                            differsFromChild = !nodeBounds.equals(childBounds);
                        }
                    }
                    if (differsFromChild) {
                        return true;
                    }
                }
            }
            
            HashSet visitedNodes = new HashSet();
            try {
                // visitedNodes collects the children obtained by isActionable and
                // hasFocusableDescendant. The finally block recycles whatever is left on every
                // return path.
                boolean actionable = isActionable(node, visitedNodes);
                // With filtering off, the raw actionable test is the answer.
                if (!filterActionable) {
                    return actionable;
                }
                if (actionable) {
                    recycleAll(visitedNodes);
                    visitedNodes.clear();
                    // An actionable node with no visible child is focused directly. Otherwise it
                    // needs speakable content under it, so empty containers do not take focus.
                    boolean hasVisibleChild = false;
                    int childCount = node.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        AccessibilityNodeInfo child = node.getChild(i);
                        if (child != null) {
                            boolean visible;
                            try {
                                visible = child.isVisibleToUser();
                            } finally {
                                child.recycle();
                            }
                            if (visible) {
                                hasVisibleChild = true;
                                break;
                            }
                        }
                    }
                    if (!hasVisibleChild) {
                        return true;
                    }
                    return hasFocusableDescendant(node, visitedNodes);
                }
                recycleAll(visitedNodes);
                // A non-actionable node is focusable only if it is labeled and no ancestor passes
                // this filter. The obtained ancestor is recycled right away, since only its
                // existence matters.
                AccessibilityNodeInfo ancestor = findAncestor(node, new PresetNodeFilter(6));
                boolean hasAncestor;
                if (ancestor == null) {
                    hasAncestor = false;
                } else {
                    ancestor.recycle();
                    hasAncestor = true;
                }
                return !hasAncestor && isLabeled(node);
            } finally {
                recycleAll(visitedNodes);
            }
        }
    }

    /**
     * Compares the id of each AccessibilityAction in the list. This also finds custom actions that
     * have no bit in getActions. A null node gives false.
     */
    public static boolean hasAction(AccessibilityNodeInfo accessibilityNodeInfo, int actionId) {
        if (accessibilityNodeInfo == null) {
            return false;
        }
        List actionList = accessibilityNodeInfo.getActionList();
        int size = actionList.size();
        for (int index = 0; index < size; index++) {
            if (((AccessibilityAction) actionList.get(index)).getId() == actionId) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every bit of at least one flag is set in the node's action bitmask. For example,
     * actions 0x11 matches ACTION_CLICK (0x10). A null node or no flags gives false.
     */
    public static boolean hasAnyActionFlag(AccessibilityNodeInfo accessibilityNodeInfo, int... actionFlags) {
        if (accessibilityNodeInfo != null) {
            int actions = accessibilityNodeInfo.getActions();
            for (int flag : actionFlags) {
                if ((actions & flag) == flag) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A node counts as a web element when its action list offers next or previous HTML element
     * navigation.
     */
    public static boolean isHtmlElement(AccessibilityNodeInfo node) {
        if (node == null) {
            return false;
        }
        List actionList = node.getActionList();
        return actionList.contains(AccessibilityAction.ACTION_NEXT_HTML_ELEMENT) || actionList.contains(AccessibilityAction.ACTION_PREVIOUS_HTML_ELEMENT);
    }
}
