package androidx.appcompat.widget;

import android.content.Context;
import android.widget.AutoCompleteTextView;

/** Stand-in for androidx.appcompat.widget.SearchView (not served): the platform SearchView. */
public class SearchView extends android.widget.SearchView {
    public SearchView(Context context) {
        super(context);
    }

    /** The query field. */
    public static class SearchAutoComplete extends AutoCompleteTextView {
        /** Whether the soft keyboard is still to be shown for the field. */
        public boolean g;

        /**
         * Appcompat's SearchAutoComplete extends AppCompatAutoCompleteTextView; this stub extends
         * the plain platform AutoCompleteTextView.
         */
        public SearchAutoComplete(Context context) {
            super(context);
        }
    }
}
