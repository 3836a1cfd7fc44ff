// Stand-in for the Crashlytics FileStore (not served): its report directories.
package crashfiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CrashFiles {
    public final File baseDir;
    public final File reportsDir;
    public final File priorityReportsDir;
    public final File nativeReportsDir;

    public CrashFiles(File baseDir) {
        this.baseDir = baseDir;
        reportsDir = new File(baseDir, "reports");
        priorityReportsDir = new File(baseDir, "priority-reports");
        nativeReportsDir = new File(baseDir, "native-reports");
    }

    public static List<File> toList(File[] files) {
        return files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
    }
}
