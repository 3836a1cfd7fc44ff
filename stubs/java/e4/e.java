package e4;

import java.io.IOException;

/** Stand-in for the minified OkHttp Callback: the outcome of a queued call. */
public interface e {
    void onFailure(d_2 call, IOException error);

    void onResponse(d_2 call, F_2 response) throws IOException;
}
