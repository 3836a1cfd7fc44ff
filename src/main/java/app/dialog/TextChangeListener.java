/*
 * Watches an EditText. Kind 0 filters a NodeSearchDialog's node list as the text changes; any
 * other kind enables the target Button only while the text is non-empty. Only onTextChanged and
 * afterTextChanged do any work.
 */
package app.dialog;

import app.wrappers.NodeSearchDialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.mivotro.reader.R;

import java.util.ArrayList;

public final class TextChangeListener implements TextWatcher {

    public final int kind;
    public final Object target;

    public TextChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (kind) {
            case 0:
                break;
            default:
                Button button = (Button) target;
                // An empty field disables the button, and any character enables it.
                button.setEnabled(!TextUtils.isEmpty(editable));
                break;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        switch (kind) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        switch (kind) {
            case 0: {
                // Filter the labels by the typed text and keep the matching nodes.
                NodeSearchDialog wrapper = (NodeSearchDialog) target;
                ArrayList<String> filtered = new ArrayList<>();
                // filteredNodes is rebuilt on every change in step with filtered, so adapter row i
                // corresponds to filteredNodes.get(i). labels and nodes are read in parallel by
                // index.
                wrapper.filteredNodes = new ArrayList<>();
                String lower = text.toString().toLowerCase();
                for (int i = 0; i < wrapper.labels.size(); i++) {
                    String label = wrapper.labels.get(i);
                    // The match is a case-insensitive substring test, and empty text matches every
                    // label. Example: with labels Send, Settings and Back, typing "SE" leaves Send
                    // and Settings.
                    if (label.toLowerCase().contains(lower)) {
                        filtered.add(label);
                        ((ArrayList<AccessibilityNodeInfo>) wrapper.filteredNodes)
                                .add(wrapper.nodes.get(i));
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(
                        wrapper.service, R.layout.item, filtered);
                wrapper.listView.setAdapter(adapter);
                break;
            }
            default:
                break;
        }
    }
}
