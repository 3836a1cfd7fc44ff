/*
 * Runs HttpFileTask in mode 0 with the resolved base and the built query, which it concatenates;
 * on failure the callback gets "".
 */
package app.dallator;

import java.util.HashMap;

/**
 * GETs the web-login page address: baseUrl + "web_login?" + the query built from params;
 * the callback gets the reply text (JSON whose "data" is the page URL), or null.
 */
public class HttpGetTask extends HttpFileTask {
    public HttpGetTask(HashMap params, ResultCallback callback) {
        super(AppHelper.buildQueryString(params), AppHelper.resolveUrl("web_login?"), callback, 0);
    }
}
