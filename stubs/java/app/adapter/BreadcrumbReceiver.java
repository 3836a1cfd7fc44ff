package app.adapter;

/** Stand-in for the Crashlytics breadcrumb receiver (not served): the core it logs to. */
public class BreadcrumbReceiver {
    public final NodeHelper helper;

    public BreadcrumbReceiver(NodeHelper helper) {
        this.helper = helper;
    }
}
