/*
 * Public fields take the place of androidx's getResultCode and getData accessors.
 */
package androidx.activity.result;

import android.content.Intent;

/** Stand-in for androidx.activity's ActivityResult (not served): result code and data. */
public final class ActivityResult {
    public final int b;
    public final Intent c;

    public ActivityResult(int resultCode, Intent data) {
        b = resultCode;
        c = data;
    }
}
