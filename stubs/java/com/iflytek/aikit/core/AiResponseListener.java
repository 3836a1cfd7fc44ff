// Stand-in for the iFlytek AIKit SDK (not served by any registry): result/event/error callbacks.
package com.iflytek.aikit.core;

import java.util.List;

public interface AiResponseListener {
    void onResult(String ability, int handleId, List<AiResponse> responses, Object userContext);

    void onEvent(String ability, int handleId, int event, List<AiResponse> responses, Object userContext);

    void onError(String ability, int handleId, int error, String message, Object userContext);
}
