/*
 * Runs one service action, chosen by the integer given at construction, against the shared
 * TalkBackService fields. The actions include clicking the System UI node for navigation or PIN
 * keys, moving accessibility focus to keyboard views, and choosing an initial focus when a window
 * appears. Others handle calls, copy node descriptions step by step, restart text-to-speech,
 * restore accessibility volume, start screen recognition, speak the time, or announce the service
 * start. Action 11 reposts itself to repeat, and action 6 may hand off to a delayed
 * NodeActionRunnable.
 */
package app.camera;

import android.media.AudioManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import app.dallator.AccessibilityNodeUtils;
import app.dallator.AppHelper;
import app.dallator.CursorController;
import app.dallator.NodeActionRunnable;
import app.anim.ActionRunnable;
import app.audio.TtsManager;
import app.handler.MessageHandler;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class ServiceActionTask implements Runnable {
    public final TalkBackService service;
    /**
     * Selects the branch in run(). Values 0 to 18 have their own cases, and any other value falls
     * to the default startup announcement.
     */
    public final int actionId;


    public ServiceActionTask(TalkBackService service, int actionId) {
        this.actionId = actionId;
        this.service = service;
    }


    @Override
    public final void run() {
        // Preset to 4 because the expand and recent_apps cases leave it unchanged, and 4 lies
        // inside the click range of the second switch. Every other id in the list overwrites it.
        int i = 4;
        // Preset to 3 because the first list's key 3 case assigns nothing. This start value is
        // what maps that key to 3 and lets it be clicked.
        int keyIndex = 3;
        // Actions 2 and 3 search only windows of this input-method type.
        int imeWindowType = AccessibilityWindowInfo.TYPE_INPUT_METHOD;
        final int action = this.actionId;
        TalkBackService service = this.service;
        switch (action) {
            // Clicks systemUiNode only when its view id is one of the five navigation-bar ids below. A
            // null node, a null id or any other id does nothing.
            case 0:
                AccessibilityNodeInfo buttonNode = service.systemUiNode;
                if (buttonNode == null) {
                    return;
                }
                // The click below reads systemUiNode from the service again rather than using this
                // local.
                String viewIdResourceName = buttonNode.getViewIdResourceName();
                if (viewIdResourceName != null) {
                    // Maps the id to a small code. For example, back gives 2, which falls in the 0
                    // to 4 range and is clicked, while an unlisted id gives -1 and returns.
                    switch (viewIdResourceName) {
                        case "com.android.systemui:id/expand":
                            break;
                        case "com.android.systemui:id/recent_apps":
                            break;
                        case "com.android.systemui:id/home_button":
                            i = 0;
                            break;
                        case "com.android.systemui:id/home":
                            i = 3;
                            break;
                        case "com.android.systemui:id/back":
                            i = 2;
                            break;
                        default:
                            i = -1;
                            break;
                    }
                    switch (i) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            service.systemUiNode.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                            return;
                        default:
                            return;
                    }
                }
                return;
            // Clicks systemUiNode only for the twenty PIN-key ids below, mapped to 0 to 19. Unknown
            // ids become -1 and are ignored.
            case 1:
                AccessibilityNodeInfo keyNode = service.systemUiNode;
                if (keyNode == null) {
                    return;
                }
                String keyViewId = keyNode.getViewIdResourceName();
                if (keyViewId != null) {
                    // The first ten ids map to 0 to 9 and the key0 to key9 ids map to 10 to 19.
                    // For example, key5 becomes 15 and is clicked.
                    switch (keyViewId) {
                        case "com.android.systemui:id/VivoPinkey0":
                            keyIndex = 0;
                            break;
                        case "com.android.systemui:id/VivoPinkey1":
                            keyIndex = 1;
                            break;
                        case "com.android.systemui:id/VivoPinkey2":
                            keyIndex = 2;
                            break;
                        case "com.android.systemui:id/VivoPinkey3":
                            break;
                        case "com.android.systemui:id/VivoPinkey4":
                            keyIndex = 4;
                            break;
                        case "com.android.systemui:id/VivoPinkey5":
                            keyIndex = 5;
                            break;
                        case "com.android.systemui:id/VivoPinkey6":
                            keyIndex = 6;
                            break;
                        case "com.android.systemui:id/VivoPinkey7":
                            keyIndex = 7;
                            break;
                        case "com.android.systemui:id/VivoPinkey8":
                            keyIndex = 8;
                            break;
                        case "com.android.systemui:id/VivoPinkey9":
                            keyIndex = 9;
                            break;
                        case "com.android.systemui:id/key0":
                            keyIndex = 10;
                            break;
                        case "com.android.systemui:id/key1":
                            keyIndex = 11;
                            break;
                        case "com.android.systemui:id/key2":
                            keyIndex = 12;
                            break;
                        case "com.android.systemui:id/key3":
                            keyIndex = 13;
                            break;
                        case "com.android.systemui:id/key4":
                            keyIndex = 14;
                            break;
                        case "com.android.systemui:id/key5":
                            keyIndex = 15;
                            break;
                        case "com.android.systemui:id/key6":
                            keyIndex = 16;
                            break;
                        case "com.android.systemui:id/key7":
                            keyIndex = 17;
                            break;
                        case "com.android.systemui:id/key8":
                            keyIndex = 18;
                            break;
                        case "com.android.systemui:id/key9":
                            keyIndex = 19;
                            break;
                        default:
                            keyIndex = -1;
                            break;
                    }
                    switch (keyIndex) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                            service.systemUiNode.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                            return;
                        default:
                            return;
                    }
                }
                return;
            case 2:
                // Stops at the first input-method window, whatever it contains. A null root or no
                // listening_view match returns without checking later windows.
                for (final AccessibilityWindowInfo windowInfo : service.getWindows()) {
                    if (windowInfo != null && windowInfo.getType() == imeWindowType) {
                        AccessibilityNodeInfo root = windowInfo.getRoot();
                        if (root == null) {
                            return;
                        }
                        // When several nodes match the id, only the first one gets accessibility
                        // focus.
                        List<AccessibilityNodeInfo> nodesByViewIds = AccessibilityNodeUtils.findNodesByViewIds(root, "com.samsung.android.honeyboard:id/listening_view");
                        if (!nodesByViewIds.isEmpty()) {
                            service.focusManager.accessibilityFocus(nodesByViewIds.get(0));
                            return;
                        }
                        return;
                    }
                }
                return;
            case 3:
                // Same search as action 2, but for the static_view id.
                for (final AccessibilityWindowInfo windowInfo : service.getWindows()) {
                    if (windowInfo != null && windowInfo.getType() == imeWindowType) {
                        AccessibilityNodeInfo root = windowInfo.getRoot();
                        if (root == null) {
                            return;
                        }
                        List<AccessibilityNodeInfo> nodesByViewIds = AccessibilityNodeUtils.findNodesByViewIds(root, "com.samsung.android.honeyboard:id/static_view");
                        if (!nodesByViewIds.isEmpty()) {
                            service.focusManager.accessibilityFocus(nodesByViewIds.get(0));
                            return;
                        }
                        return;
                    }
                }
                return;
            case 4:
                // Unlike actions 2 and 3, this loop continues past windows with a null root or no
                // remote_view match. It returns only after focusing a match or running out of
                // windows.
                for (final AccessibilityWindowInfo windowInfo : service.getWindows()) {
                    // Only non-application windows are searched.
                    if (windowInfo != null && windowInfo.getType() != AccessibilityWindowInfo.TYPE_APPLICATION) {
                        AccessibilityNodeInfo root = windowInfo.getRoot();
                        if (root == null) {
                            continue;
                        } else {
                            List<AccessibilityNodeInfo> nodesByViewIds = AccessibilityNodeUtils.findNodesByViewIds(root, "com.samsung.android.honeyboard:id/remote_view");
                            if (!nodesByViewIds.isEmpty()) {
                                service.focusManager.accessibilityFocus(nodesByViewIds.get(0));
                                return;
                            }
                            continue;
                        }
                    }
                }
                return;

            case 5:
                // Replaces the candidate list on each run, so entries from an earlier run are
                // dropped. It looks up the End call and Speaker nodes, and records the active
                // window root as actionNode when the list holds two entries. The two log lines
                // only trace this state.
                service.candidateNodes = new ArrayList();
                service.candidateNodes.add(AccessibilityNodeUtils.findNodeInActiveWindow(-1, "End call"));
                service.candidateNodes.add(AccessibilityNodeUtils.findNodeInActiveWindow(-1, "Speaker"));
                Log.w("TalkBackService", "onWindowStateChanged:mAction0 " + service.candidateNodes);
                Log.w("TalkBackService", "onWindowStateChanged:mAction1 " + service.actionNode);
                if (service.candidateNodes.size() == 2) {
                    service.actionNode = service.getRootInActiveWindow();
                }
                return;


            case 6:
                // Chooses where focus lands by trying sources in a fixed order, stopping at the
                // first hit. The current node is kept if it is visible or still has a window.
                // Otherwise the order is: the node saved for this window, recent event nodes, a
                // focused editable candidate, then the first item of a collection container. After
                // those come the default node, the fallback node, existing accessibility focus,
                // and finally the next node after the root.
                if (AccessibilityNodeUtils.refreshAndCheckVisible(service.focusManager.currentNode)) {
                    Log.w("TalkBackService", "run:autoFocus 1 " + service.focusManager.currentNode);
                    return;
                }
                AccessibilityNodeInfo currentNode = service.focusManager.currentNode;
                // A current node that still reports a window is kept even if the visibility check
                // above failed.
                if (currentNode != null && currentNode.getWindow() != null) {
                    Log.w("TalkBackService", "run:autoFocus 1 " + service.focusManager.currentNode);
                    return;
                }
                AccessibilityNodeInfo rootInActiveWindow = service.getRootInActiveWindow();
                // Without an active window root there is nothing to search, so no focus is set.
                if (rootInActiveWindow == null) {
                    return;
                } else {
                    // While System UI owns the active window, no saved node is looked up for it.
                    if (!TalkBackService.isNodeFromPackage(rootInActiveWindow, "com.android.systemui")) {
                        // nodesByWindowId is keyed by window id, and the stored node is used only
                        // if it refreshes and is still visible.
                        AccessibilityNodeInfo savedNode = (AccessibilityNodeInfo) service.focusManager.nodesByWindowId.get(rootInActiveWindow.getWindowId());
                        Log.w("TalkBackService", "run:autoFocus 2 " + savedNode);
                        if (AccessibilityNodeUtils.refreshAndCheckVisible(savedNode)) {
                            service.onHoverFocus(savedNode, null);
                            return;
                        }
                    }
                    // eventList is scanned in its own order, and the first visible node outside
                    // System UI wins.
                    for (AccessibilityNodeInfo eventNode : service.eventList) {
                        if (AccessibilityNodeUtils.refreshAndCheckVisible(eventNode) && !TalkBackService.isNodeFromPackage(eventNode, "com.android.systemui")) {
                            service.onHoverFocus(eventNode, null);
                            return;
                        }
                    }
                    final HashMap<AccessibilityNodeInfo, Integer> hashMap = new HashMap<AccessibilityNodeInfo, Integer>();
                    final ArrayList<AccessibilityNodeInfo> candidates = new ArrayList<>();
                    final ArrayList<AccessibilityNodeInfo> containers = new ArrayList<>();
                    // collectEditableNodes fills candidates and containers from the root. The
                    // hashMap is passed in but is not read afterwards in this method.
                    AccessibilityNodeUtils.collectEditableNodes(hashMap, rootInActiveWindow, candidates, containers);
                    // A candidate is used only if it already has input focus, so fields that are
                    // merely present do not take focus.
                    for (final AccessibilityNodeInfo candidate : candidates) {
                        if (candidate.isFocused() && !TalkBackService.isNodeFromPackage(candidate, "com.android.systemui")) {
                            service.onHoverFocus(candidate, null);
                            return;
                        }
                    }
                    // Only the first container that has a child and a non-null first child decides
                    // the outcome, because every path after that point returns.
                    for (final AccessibilityNodeInfo container : containers) {
                        if (container.getChildCount() > 0) {
                            final AccessibilityNodeInfo child = container.getChild(0);
                            if (child == null) {
                                continue;
                            }
                            final AccessibilityNodeInfo.CollectionItemInfo collectionItemInfo = child.getCollectionItemInfo();
                            if (collectionItemInfo != null) {
                                // Row plus column is 0 only for the item at row 0, column 0, so
                                // focus moves on from the container. For row 3, column 0 the sum
                                // is 3, and the list is scrolled back first.
                                if (collectionItemInfo.getRowIndex() + collectionItemInfo.getColumnIndex() == 0) {
                                    service.focusManager.moveNextFrom(container);
                                    return;
                                }
                                // The first child is not the first item: scroll back before focusing
                                final CursorController focusManager = service.focusManager;
                                // The scroll target is the container itself, or an ancestor,
                                // matched by focusableMatcher.
                                AccessibilityNodeInfo scrollTarget = AccessibilityNodeUtils.findSelfOrAncestor(container, AccessibilityNodeUtils.focusableMatcher);
                                if (scrollTarget == null) {
                                    scrollTarget = AccessibilityNodeUtils.findAncestor(container, AccessibilityNodeUtils.focusableMatcher);
                                }
                                // If no scrollable target is found, the task returns without
                                // focusing anything, and the later default and fallback steps are
                                // not tried.
                                if (AccessibilityNodeUtils.isScrollableContainer(scrollTarget)) {
                                    // The 300 ms delay gives the
                                    // list time to scroll before the follow-up action on the
                                    // container runs.
                                    scrollTarget.performAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
                                    // The NodeActionRunnable with mode 2 runs on the service
                                    // handler, reached through the focus manager's service.
                                    focusManager.service.handler.postDelayed(new NodeActionRunnable(focusManager, container, 2), 300L);
                                    return;
                                }
                                return;
                            }
                            // A first child without collection info needs no scroll, so focus
                            // moves straight past the container.
                            service.focusManager.moveNextFrom(container);
                            return;
                        }
                    }
                    // Reached only when no container qualified in the loop above.
                    AccessibilityNodeInfo defaultNode = service.findDefaultFocusNode();
                    if (defaultNode != null) {
                        service.onHoverFocus(defaultNode, null);
                        return;
                    }
                    AccessibilityNodeInfo fallbackNode = service.findFallbackFocusNode();
                    if (fallbackNode != null) {
                        service.onHoverFocus(fallbackNode, null);
                        return;
                    }
                    // Accessibility focus held by System UI is not reused.
                    AccessibilityNodeInfo accessibilityFocusNode = service.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY);
                    if (accessibilityFocusNode != null && !TalkBackService.isNodeFromPackage(accessibilityFocusNode, "com.android.systemui")) {
                        service.onHoverFocus(accessibilityFocusNode, null);
                        return;
                    }
                    // As a last resort, re-reads the active window root and moves to the next node
                    // from it.
                    service.focusManager.moveNextFrom(service.getRootInActiveWindow());
                    return;
                }

            case 7:
                // Actions 7 to 9 delegate call handling to the service. Action 9 starts in-call
                // reading only when autoAnswerCalls is set.
                service.handleIncomingCall();
                return;
            case 8:
                service.hangUpCall();
                return;
            case 9:
                if (service.autoAnswerCalls) {
                    TalkBackService.startIncallReading(service);
                    return;
                }
                return;
            case 10:
            case 12:
                // Actions 10 and 12 behave identically: both start the long-text copy.
                TalkBackService.copyLongText(service);
                return;


            case 11:
                // One step of the copy loop, repeated every 300 ms until a stop condition calls
                // setCountingMode(false).
                AccessibilityNodeInfo lastCopiedNode = service.focusManager.currentNode;
                if (lastCopiedNode == null) {
                    service.setCountingMode(false);
                    return;
                }

                // An unchanged focused node means focus did not advance since the last step, so
                // copying ends instead of appending the same text again.
                if (lastCopiedNode.equals(service.lastCopiedNode)) {
                    service.setCountingMode(false);
                    return;
                }

                // Recording the node before focusing it lets the next step detect when focus stays
                // put.
                service.lastCopiedNode = lastCopiedNode;
                // 主动将焦点指定到该节点
                service.focusManager.accessibilityFocus(lastCopiedNode);
                // 获取当前可访问性焦点的描述文本
                service.textBuffer.append(service.getNodeDescription(lastCopiedNode)).append("\n");
                // Incremented once for each entry appended to textBuffer.
                service.copyCount++;

                // 超出长度则中止
                if (service.textBuffer.length() > 1000000) {
                    // Copying stops once the buffer passes 1,000,000 characters, and the text
                    // already appended stays in the buffer.
                    service.setCountingMode(false);
                    return;
                }
                // Schedules the next step 300 ms later through an ActionRunnable built with 23 and
                // this task.
                service.handler.postDelayed(new ActionRunnable(23, this), 300L);
                return;


            case 13:
                // The old engine is shut down first so its resources are released before a new
                // TtsManager takes the speaker field.
                service.speaker.shutdown();
                service.speaker = new TtsManager(TalkBackService.instance);
                return;
            case 14:
                // Flags 0 apply the volume without
                // showing UI or playing a sound. Actions 14 and 15 behave identically.
                service.audioManager.setStreamVolume(AudioManager.STREAM_ACCESSIBILITY, service.accessibilityVolume, 0);
                return;
            case 15:
                service.audioManager.setStreamVolume(AudioManager.STREAM_ACCESSIBILITY, service.accessibilityVolume, 0);
                return;
            case 16:
                // Actions 16 and 17 both start screen recognition over the stored ocrRect.
                service.startScreenRecognition(TalkBackService.instance, service.ocrRect);
                return;
            case 17:
                service.startScreenRecognition(TalkBackService.instance, service.ocrRect);
                return;
            case 18:
                // DateFormat.getTimeFormat follows the device's 12- or 24-hour setting, so 14:05
                // may be spoken as 2:05 PM.
                service.speakOrQueue(6, DateFormat.getTimeFormat(service).format(new Date()));
                return;
            default:
                // Any other action id speaks the label followed directly by the started text, with
                // no separator added between them.
                service.speak(service.getString(R.string.service_label) + service.getString(R.string.service_started));
                if (AppHelper.getBooleanPref(TalkBackService.instance, "dim_screen", false)) {
                    // When the dim_screen preference is true (default false), message 1 goes to
                    // the capture holder's handler, and the cast requires that handler to be a
                    // MessageHandler.
                    MessageHandler messageHandler = (MessageHandler) service.captureHolder.handler;
                    messageHandler.sendEmptyMessage(1);
                }
        }


    }
}
