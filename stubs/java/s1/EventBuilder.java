package s1;

import android.os.Bundle;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. Builds an event: its name and parameters. */
public class EventBuilder {
    public Object createEvent(String name, Bundle params, Object origin, boolean manual) {
        Bundle event = new Bundle(params);
        event.putString("_event", name);
        return event;
    }
}
