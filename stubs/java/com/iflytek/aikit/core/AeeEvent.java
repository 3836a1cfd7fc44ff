// Stand-in for the iFlytek AIKit SDK (not served by any registry): engine event kinds.
package com.iflytek.aikit.core;

public enum AeeEvent {
    AEE_EVENT_START(1),
    AEE_EVENT_END(2),
    AEE_EVENT_PROGRESS(3);

    private final int value;

    AeeEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
