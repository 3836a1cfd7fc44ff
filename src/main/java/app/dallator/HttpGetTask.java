package app.dallator;

import java.util.HashMap;

/**
 * GETs the web-login page address: baseUrl + "xz_web_login.php?" + the query built from params;
 * the callback gets the reply text (JSON whose "data" is the page URL), or null.
 */
public class HttpGetTask extends HttpFileTask {
    public HttpGetTask(HashMap params, ResultCallback callback) {
        super(AppHelper.buildQueryString(params), AppHelper.resolveUrl("xz_web_login.php?"), callback, 0);
    }
}
