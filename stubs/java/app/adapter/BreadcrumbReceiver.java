package app.adapter;

import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;

/** Stand-in for the Crashlytics breadcrumb receiver (not served): the core it logs to. */
public class BreadcrumbReceiver {
    public final CrashlyticsCore helper;

    public BreadcrumbReceiver(CrashlyticsCore helper) {
        this.helper = helper;
    }
}
