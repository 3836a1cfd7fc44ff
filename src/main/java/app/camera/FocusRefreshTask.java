/*
 * Re-announces a focused node after refreshing it. The task reposts itself on the service handler
 * every 20 ms until the service sets forceSpeak or focus moves to another node. Spoken text is
 * built with isNodeAnnounced temporarily set to the interrupt flag.
 */
package app.camera;

import android.view.accessibility.AccessibilityNodeInfo;

import com.mivotro.reader.TalkBackService;

public final class FocusRefreshTask implements Runnable {

    //当前正在闭包传递的节点
    public final AccessibilityNodeInfo node;

    public final boolean interrupt;
    public final TalkBackService service;


    public FocusRefreshTask(final TalkBackService talkBackService, final AccessibilityNodeInfo node, final boolean interrupt) {
        service = talkBackService;
        this.interrupt = interrupt;
        this.node = node;
    }


    @Override
    public final void run() {
        TalkBackService service = this.service;

        AccessibilityNodeInfo currentNode = service.focusManager.currentNode;
        final AccessibilityNodeInfo node = this.node;
        // If focus has moved to another node, the task returns without reposting, which ends the
        // loop.
        if (!node.equals(currentNode)) {
            return;
        } else {
            node.refresh();
            service.isNodeAnnounced = this.interrupt;
            final String spokenText = service.getSpokenText(node, null);
            service.isNodeAnnounced = false;
            if (service.forceSpeak) {
                service.speak(spokenText);
            } else {
                // While forceSpeak stays false, the text is rebuilt and discarded on each round.
                service.handler.postDelayed(this, 20L);
            }
        }


    }
}
