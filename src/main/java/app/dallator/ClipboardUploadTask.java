/*
 * Snapshots the clipboard history as a JSON array string under the key content and passes it, with
 * the callback, to HttpConnectTask as a save request; kind is stored only after the superclass
 * constructor has run.
 */
package app.dallator;

import org.json.JSONArray;

import java.util.HashMap;

/**
 * Background job of the clipboard dialog. Kind 0 (the only one) shares the clipboard history
 * with the user's account ("xz_clipboard.php save", login required); the reply, or null when the
 * request failed, goes to the callback.
 */
public final class ClipboardUploadTask extends HttpConnectTask {
    public final int kind;

    public ClipboardUploadTask(int kind, ResultCallback callback) {
        super(1, "save", "xz_clipboard.php", historyParams(), callback);
        this.kind = kind;
    }

    /**
     * Static because it is evaluated as a superclass constructor argument, before any instance
     * field exists, so the history is read once, when the task is created.
     */
    private static HashMap historyParams() {
        HashMap params = new HashMap();
        params.put("content", new JSONArray(AppHelper.loadClipboardHistory()).toString());
        return params;
    }
}
