// Stand-in for the analytics event listener interface of Firebase Crashlytics (not served):
// receives a named analytics event with its parameters.
package analytics;

import android.os.Bundle;

public interface EventListener {
    void onEvent(String name, Bundle params);
}
