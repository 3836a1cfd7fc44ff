// Stand-in for the iFlytek AIKit SDK (not served by any registry): one synthesis session.
package com.iflytek.aikit.core;

public class AiHandle {
    private static int lastId;

    final int code;
    final int id;
    final AiRequest params;
    volatile boolean ended;

    AiHandle(int code, AiRequest params) {
        synchronized (AiHandle.class) {
            this.id = ++lastId;
        }
        this.code = code;
        this.params = params;
    }

    /** 0 when the session started. */
    public int getCode() {
        return code;
    }
}
