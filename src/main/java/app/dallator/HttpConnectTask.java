/*
 * The constructor fills in the form and fixes the timeout. doInBackground posts the form, and
 * onPostExecute hands whatever sendPost returned straight to the callback.
 */
package app.dallator;

import android.os.AsyncTask;

import java.util.HashMap;

/**
 * POSTs a form to baseUrl + route in the background and hands the reply to the callback on the
 * main thread. type 0 sends no token; any other type sends the login token, captured here when
 * the request is built; a type above 1 is also the read timeout in ms.
 */
public class HttpConnectTask extends AsyncTask<String, Void, String> {
    public static final int TIMEOUT_MS = 10000;
    public final HashMap params;
    public final String route;
    public final int timeout;
    public final ResultCallback callback;

    public HttpConnectTask(int type, String func, String route, HashMap params, ResultCallback callback) {
        // A caller's map is used as is, not copied, so it gains the func and token entries.
        this.params = params == null ? new HashMap() : params;
        this.params.put("func", func);
        if (type != 0) {
            this.params.put("token", TokenStore.getLoginToken());
        }
        this.route = route;
        // Types 0 and 1 get 10000 ms, and type 5000 gets a 5000 ms read timeout.
        this.timeout = type > 1 ? type : TIMEOUT_MS;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... args) {
        return AppHelper.sendPost(AppHelper.resolveUrl(route), params, timeout);
    }

    @Override
    protected void onPostExecute(String reply) {
        callback.result(reply);
    }
}
