// Stand-in for the iFlytek AIKit SDK (not served by any registry): library entry. Holds the init
// parameters and ONE result listener (the last AiResponseListener registered wins, as callers
// register a fresh listener per utterance).
package com.iflytek.aikit.core;

import android.content.Context;

public class JLibrary {
    private static final JLibrary INSTANCE = new JLibrary();

    volatile AiResponseListener listener;
    volatile BaseLibrary.Params params;

    public static JLibrary getInst() {
        return INSTANCE;
    }

    /** Objects that are not an AiResponseListener (e.g. a plain event handler) are accepted and ignored. */
    public void registerListener(Object listener) {
        if (listener instanceof AiResponseListener) {
            this.listener = (AiResponseListener) listener;
        }
    }

    public int initEntry(Context context, BaseLibrary.Params params) {
        this.params = params;
        return 0;
    }
}
