package app.adapter;

import java.io.File;
import java.io.FilenameFilter;

/** Stand-in for the Crashlytics crash-marker file filter (not served): files of one prefix. */
public class CrashFileFilter implements FilenameFilter {
    public final String prefix;

    public CrashFileFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith(prefix);
    }
}
