/*
 * Builds a searchable list of on-screen nodes that pass focusableMatcher and have a description,
 * keeping labels and nodes as parallel lists. A TextChangeListener of kind 0 filters that list.
 * Item clicks read filteredNodes by position, close the dialog and, after a delay, hand the chosen
 * node to the service's hover-focus handler.
 */
package app.wrappers;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mivotro.reader.TalkBackService;

import java.util.ArrayList;

import app.camera.AppSettings;
import app.dallator.AccessibilityNodeUtils;
import app.dialog.ClipboardDialogController;
import app.dialog.TextChangeListener;

/**
 * The search_node dialog: the labels of the focusable nodes on screen, filtered by the typed text
 * (TextChangeListener 0); tapping one moves focus to its node.
 */
public final class NodeSearchDialog implements AdapterView.OnItemClickListener {
    public final TalkBackService service;
    public final ArrayList<String> labels = new ArrayList<>();
    public final ArrayList<AccessibilityNodeInfo> nodes = new ArrayList<>();
    /**
     * onItemClick reads this by row position, so it must stay in step with the rows that listView
     * shows.
     */
    public ArrayList filteredNodes = new ArrayList();
    public ListView listView;
    public AlertDialog dialog;

    public NodeSearchDialog(TalkBackService service) {
        this.service = service;
    }

    public final void show() {
        for (Object o : TalkBackService.collectNodes(service.getRootInActiveWindow())) {
            AccessibilityNodeInfo node = (AccessibilityNodeInfo) o;
            // Nodes that fail the matcher get an empty label and are dropped below, the same as
            // focusable nodes with no description.
            String label = AccessibilityNodeUtils.focusableMatcher.accept(node) ? service.getNodeDescription(node) : "";
            if (!TextUtils.isEmpty(label)) {
                // Adding to both lists together keeps labels entry i naming nodes entry i.
                labels.add(label);
                nodes.add(node);
            }
        }
        LinearLayout layout = new LinearLayout(service);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText editText = new EditText(service);
        listView = new ListView(service);
        listView.setOnItemClickListener(this);
        layout.addView(editText);
        layout.addView(listView);
        TextChangeListener filter = new TextChangeListener(0, this);
        // Running the filter once with empty text before attaching it fills the list before
        // anything is typed.
        filter.onTextChanged("", 0, 0, 0);
        editText.addTextChangedListener(filter);
        dialog = new AlertDialog.Builder(service).setTitle(AppSettings.lookupLabel("search_node")).setView(layout).create();
        // The context is the service, not an activity, so the dialog is shown through
        // showOverlayDialog rather than a plain show.
        ClipboardDialogController.showOverlayDialog(dialog);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts rows of the filtered list, so it indexes filteredNodes, not nodes.
        AccessibilityNodeInfo node = (AccessibilityNodeInfo) filteredNodes.get(position);
        dialog.dismiss();
        // The 500 ms wait lets the dialog close before focus is moved to the node.
        service.handler.postDelayed(() -> service.onHoverFocus(node, null), 500L);
    }
}
