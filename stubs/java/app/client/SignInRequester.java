package app.client;

import com.google.android.gms.common.ConnectionResult;

/** Stand-in for the Play services sign-in connection request (not served): its result listener. */
public class SignInRequester {
    public Listener listener;

    /** Told of the connection result. */
    public interface Listener {
        void onResult(ConnectionResult result);
    }
}
