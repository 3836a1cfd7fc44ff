/*
 * Click handler that puts a shown word into the search box and runs the search again.
 */
package app.listeners;

import android.view.View;

import com.mivotro.reader.settings.DictActivity;

/**
 * Looks up a word shown in a result: a translation (kind 1) or a suggestion (kind 0).
 */
public final class DictWordClickListener implements View.OnClickListener {
    public final DictActivity activity;
    public final String word;
    public final int kind;

    public DictWordClickListener(DictActivity activity, String word, int kind) {
        this.activity = activity;
        this.word = word;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        activity.input.setText(word);
        // Calls the same handler as the search button, so the lookup follows the typed-search
        // path; kind does not change this.
        activity.onClick(activity.searchButton);
    }
}
