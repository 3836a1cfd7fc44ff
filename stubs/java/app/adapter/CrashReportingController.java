package app.adapter;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.google.firebase.crashlytics.internal.common.DataCollectionArbiter;
import crashfiles.CrashFileCleaner;
import crashfiles.CrashFiles;
import tasks.TaskSource;

/** Stand-in for the Crashlytics CrashlyticsController (not served): the state its report tasks use. */
public class CrashReportingController {
    public static final CrashFileFilter crashFileFilter = new CrashFileFilter(".ae");
    public final CrashFiles fileStore;
    public final ReportStore reportStore;
    public final TaskSource unsentReportsTask = new TaskSource();
    public final DataCollectionArbiter dataCollection = new DataCollectionArbiter();
    public final Worker backgroundWorker = new Worker();

    public CrashReportingController(File baseDir) {
        fileStore = new CrashFiles(baseDir);
        reportStore = new ReportStore(new CrashFileCleaner(fileStore));
    }

    /** Stand-in for the Crashlytics SessionReportingCoordinator. */
    public static class ReportStore {
        public final Object persistence;

        public ReportStore(Object persistence) {
            this.persistence = persistence;
        }
    }

    /** Stand-in for the Crashlytics background worker. */
    public static class Worker {
        public final Executor executor = Executors.newSingleThreadExecutor();
    }
}
