/*
 * Wraps ArrayAdapter so each string in the list is shown in the TextView textViewId of a row built
 * from layout.
 */
package adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The chat's messages, one text row each.
 */
public class MessageAdapter extends ArrayAdapter<String> {
    public MessageAdapter(Context context, int layout, int textViewId, List<String> messages) {
        super(context, layout, textViewId, messages);
    }
}
