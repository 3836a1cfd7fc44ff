/*
 * Gets a File for a content uri from its display name, querying only the DISPLAY_NAME column. The
 * File only carries the name; nothing here creates or opens it.
 */
package app.document;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;

/**
 * Names a picked document: a File whose name is the document's display name.
 */
public final class DocumentUtil {
    private DocumentUtil() {
    }

    /**
     * The display name comes from the content resolver; when it has none, the uri's path is used.
     */
    public static File fromUri(Context context, Uri uri) {
        String name = null;
        // try-with-resources closes the cursor even when reading fails; a null cursor is allowed
        // both here and by the check below.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // A provider that cannot be queried leaves the name to the uri's path.
        }
        if (name == null) {
            // For a path such as /docs/12 the File is named by that whole path, so getName() gives
            // "12".
            name = uri.getPath();
        }
        // A uri without a path still yields a File with an empty name, so callers never get null.
        return new File(name == null ? "" : name);
    }
}
