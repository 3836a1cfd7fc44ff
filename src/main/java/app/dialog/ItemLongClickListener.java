/*
 * Long-pressing a row in the link dialog copies the entry at the same index of the owning menu's
 * links list to the clipboard, then speaks a confirmation.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackService;

public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final LinkMenu owner;

    public ItemLongClickListener(LinkMenu owner) {
        this.owner = owner;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        TalkBackService tb = owner.service;
        tb.copyToClipboard((String) owner.links.get(position));
        tb.speak(owner.service.getString(R.string.copied));
        // Returning true marks the long press as handled.
        return true;
    }
}
