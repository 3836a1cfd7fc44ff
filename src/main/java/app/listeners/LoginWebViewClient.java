package app.listeners;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.adapter.ApiClient;
import app.dallator.AppHelper;

import com.mivotro.reader.settings.WebLoginActivity;

import java.util.HashMap;

public final class LoginWebViewClient extends WebViewClient {
    public final WebLoginActivity activity;

    public LoginWebViewClient(WebLoginActivity webLoginActivity) {
        this.activity = webLoginActivity;
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // the query is left out of the log, it can carry the login ticket
        Log.w("TAG", "shouldOverrideUrlLoading: " + webResourceRequest.getUrl().buildUpon().clearQuery().build());
        Uri url = webResourceRequest.getUrl();
        // Only the "zhushouwebview" scheme is intercepted; every other URL loads normally.
        if (!url.getScheme().equals("zhushouwebview")) {
            return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
        // A return without a ticket (a cancel or an error on the page) logs nothing in and stays
        // on the page.
        String ticket = url.getQueryParameter("ticket");
        if (ticket == null) {
            return true;
        }
        // Query decoding turns '+' into a space, so spaces are turned back into '+' to restore the
        // ticket.
        ticket = ticket.replace(" ", "+");
        ApiClient taskHandler = new ApiClient(this, url, 8, false);
        HashMap hashMap = new HashMap();
        hashMap.put("ticket", ticket);
        AppHelper.postUnchecked("xz_login.php", "login_xz", hashMap, taskHandler);
        // Returning true stops the WebView from trying to load the custom-scheme URL itself.
        return true;
    }
}
