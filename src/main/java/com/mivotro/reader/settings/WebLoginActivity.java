/*
 * Shows a login page in a WebView. onCreate sends an asynchronous GET with fixed parameters
 * through HttpGetTask. result takes the response text, pulls the "data" string from its JSON, sets
 * up the WebView and loads that URL as the screen's content. The WebView is created at once but
 * shown only after the response, and it is destroyed in onDestroy.
 */
package com.mivotro.reader.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;

import app.listeners.LoginWebViewClient;

import app.dallator.HttpGetTask;
import app.dallator.JsonUtil;
import app.dallator.TokenStore;

import org.json.JSONObject;

public class WebLoginActivity extends BaseActivity {

    public WebView webView;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, Object> loginParam = new HashMap<>();
        loginParam.put("c_type", 1);
        loginParam.put("ai", "YOUR_APP_ID");
        webView = new WebView(this);
        @SuppressWarnings({"unused", "UnusedAssignment"})
        String man = TokenStore.manufacturer;
        HttpGetTask htTask = new HttpGetTask(loginParam, this);
        // Runs on the shared thread pool rather than AsyncTask's serial executor, so it does not
        // wait behind other queued tasks.
        htTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public final void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public final void result(String result) {
        // Guards against a missing WebView. It is created in onCreate before the request starts.
        if (webView == null) return;
        JSONObject data = JsonUtil.extractJsonObject(result);
        String url = JsonUtil.getStringOr("data", data);
        final WebSettings settings = webView.getSettings();
        // A failing setting is logged, and the page still loads with the settings already applied.
        try {
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDisplayZoomControls(true);
            settings.setSupportZoom(true);
            settings.setDomStorageEnabled(true);
            settings.setDisplayZoomControls(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        webView.setWebViewClient(new LoginWebViewClient(this));
        webView.loadUrl(url);
        // The WebView becomes the content only here, once the URL is known.
        setContentView(webView);
    }

    @Override
    public void onClick(View v) {

    }
}
