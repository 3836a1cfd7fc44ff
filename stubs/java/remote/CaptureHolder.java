// Stand-in for the Crashlytics data-collection arbiter (not served): its collection task source.
package remote;

public class CaptureHolder {
    public final Object collectionSource = new tasks.TaskSource();
}
