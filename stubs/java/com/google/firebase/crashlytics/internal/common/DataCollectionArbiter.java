// Stand-in for the Crashlytics data-collection arbiter (not served): its collection task source.
package com.google.firebase.crashlytics.internal.common;

public class DataCollectionArbiter {
    public final Object collectionSource = new tasks.TaskSource();
}
