// Stand-in for the Crashlytics report persistence (not served): its files, and deleting them.
package crashfiles;

import java.io.File;
import java.util.List;

public class CrashFileCleaner {
    public final CrashFiles files;

    public CrashFileCleaner(CrashFiles files) {
        this.files = files;
    }

    public static void deleteFiles(List<File> list) {
        for (File file : list) {
            file.delete();
        }
    }
}
