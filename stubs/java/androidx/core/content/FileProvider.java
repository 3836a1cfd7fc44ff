package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

/**
 * Stand-in for androidx.core.content.FileProvider (not served). It reads the named roots of the
 * provider's android.support.FILE_PROVIDER_PATHS xml (the cache-path and external-cache-path tags
 * the app's paths file uses) and serves content://authority/root-name/relative-path as the file.
 */
public class FileProvider extends ContentProvider {
    private static final HashMap<String, SimplePathStrategy> STRATEGIES = new HashMap<String, SimplePathStrategy>();

    private String authority;

    /** The roots of the provider registered under the authority, read once and then cached. */
    public static SimplePathStrategy getPathStrategy(Context context, String authority) {
        synchronized (STRATEGIES) {
            SimplePathStrategy strategy = STRATEGIES.get(authority);
            if (strategy == null) {
                try {
                    strategy = parseRoots(context, authority);
                } catch (IOException | org.xmlpull.v1.XmlPullParserException e) {
                    throw new IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS meta-data", e);
                }
                STRATEGIES.put(authority, strategy);
            }
            return strategy;
        }
    }

    private static SimplePathStrategy parseRoots(Context context, String authority)
            throws IOException, org.xmlpull.v1.XmlPullParserException {
        SimplePathStrategy strategy = new SimplePathStrategy(authority);
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        XmlResourceParser in = info.loadXmlMetaData(context.getPackageManager(), "android.support.FILE_PROVIDER_PATHS");
        if (in == null) {
            throw new IllegalArgumentException("Missing android.support.FILE_PROVIDER_PATHS meta-data");
        }
        int type;
        while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = in.getName();
            String name = in.getAttributeValue(null, "name");
            String path = in.getAttributeValue(null, "path");
            File base = null;
            // Only these two tags are read; FileProvider also maps root-path, files-path,
            // external-path, external-files-path and external-media-path, which this stub skips
            // silently.
            if ("cache-path".equals(tag)) {
                base = context.getCacheDir();
            } else if ("external-cache-path".equals(tag)) {
                base = context.getExternalCacheDir();
            }
            // A root without a name is skipped silently here; FileProvider rejects an empty name
            // with IllegalArgumentException.
            if (base != null && name != null) {
                File root = path == null ? base : new File(base, path);
                strategy.mRoots.put(name, root.getCanonicalFile());
            }
        }
        in.close();
        return strategy;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // No export or grant checks here; FileProvider's attachInfo throws SecurityException when
        // the provider is exported or does not grant Uri permissions.
        super.attachInfo(context, info);
        authority = info.authority.split(";")[0];
    }

    /** The file a content Uri of this provider names; it must lie inside its root. */
    private File fileFor(Uri uri) {
        String path = uri.getEncodedPath();
        int splitIndex = path.indexOf('/', 1);
        if (splitIndex < 0) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        String tag = Uri.decode(path.substring(1, splitIndex));
        String relative = Uri.decode(path.substring(splitIndex + 1));
        File root = (File) getPathStrategy(getContext(), authority).mRoots.get(tag);
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        File file;
        try {
            file = new File(root, relative).getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + uri);
        }
        if (!belongsToRoot(file.getPath(), root.getPath())) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileFor(uri);
        if (projection == null) {
            projection = new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        }
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        Object[] row = new Object[projection.length];
        // Columns other than the two known ones stay in the cursor with null values; FileProvider
        // drops them and returns only the columns it can fill.
        for (int i = 0; i < projection.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(projection[i])) {
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = fileFor(uri).getName();
        int lastDot = name.lastIndexOf('.');
        if (lastDot >= 0) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(lastDot + 1));
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return fileFor(uri).delete() ? 1 : 0;
    }

    /** Whether path lies at or under root. */
    public static boolean belongsToRoot(String path, String root) {
        String r = root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
        return path.equals(r) || path.startsWith(r + "/");
    }

    /** Stand-in for FileProvider's SimplePathStrategy: the provider's authority and its named roots. */
    public static final class SimplePathStrategy {
        public final String mAuthority;
        public final HashMap mRoots = new HashMap();

        public SimplePathStrategy(String authority) {
            mAuthority = authority;
        }
    }
}
