/*
 * Reads the reply's code, then its data and trans_result objects in turn, and toasts dst; when any
 * step yields nothing, dst stays null and the stored text is shown instead.
 */
package com.mivotro.reader;

import app.dallator.AppHelper;
import app.dallator.JsonUtil;
import app.dallator.ResultCallback;

import org.json.JSONObject;

/**
 * Translation reply handler: the camera's answer to "is X in
 * the picture" is spoken in the translated form (data.trans_result.dst), or as it was asked for
 * when the translation fails.
 */
public final class TranslatedAnswerCallback implements ResultCallback {
    public final String text;

    public TranslatedAnswerCallback(String text) {
        this.text = text;
    }

    @Override
    public final void result(String response) {
        JSONObject json = JsonUtil.extractJsonObject(response);
        // Only a code of 0 lets data through, so an error reply falls back to text.
        JSONObject data = JsonUtil.getIntOr(json, "code", 0) != 0 ? null : JsonUtil.getJsonObject("data", json);
        String dst = JsonUtil.getStringOr("dst", JsonUtil.getJsonObject("trans_result", data));
        AppHelper.showToast(dst == null ? text : dst);
    }
}
