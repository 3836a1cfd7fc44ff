package app.client;

import app.common.ResultWrapper;

/** Stand-in for the Play services sign-in connection request (not served): its result listener. */
public class SignInRequester {
    public Listener listener;

    /** Told of the connection result. */
    public interface Listener {
        void onResult(ResultWrapper result);
    }
}
