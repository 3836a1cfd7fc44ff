/*
 * Stateless static helpers, each doing one builder, map or string step so that call sites stay
 * short.
 */
package app.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Map;

/**
 * Small helpers shared by the dialogs and request builders.
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    /**
     * Adds the negative button, then creates and shows the dialog.
     */
    public static void showWithNegativeButton(AlertDialog.Builder builder, int textId, DialogInterface.OnClickListener listener) {
        // create() comes after setNegativeButton because the built dialog takes only the buttons
        // set before it.
        builder.setNegativeButton(textId, listener).create().show();
    }

    /**
     * Puts two request parameters, value1 under key1 and value2 under key2.
     */
    public static void putPair(Object value1, Map params, String key1, Object value2, String key2) {
        // Each value comes before its key in the arguments, and value2's key comes last; if the
        // two keys are equal, value2 is the one kept.
        params.put(key1, value1);
        params.put(key2, value2);
    }

    /**
     * The preference key of an item: the prefix followed by the number.
     */
    public static String keyOf(int id, String prefix) {
        // Example: keyOf(3, "item_") gives "item_3", with the number after the prefix even though
        // it is the first argument.
        return prefix + id;
    }

    /**
     * Plain concatenation, so a null argument appears as the text null.
     */
    public static String concat(String a, String b) {
        return a + b;
    }
}
