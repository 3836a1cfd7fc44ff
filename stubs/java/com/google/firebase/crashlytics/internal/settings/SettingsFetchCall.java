package com.google.firebase.crashlytics.internal.settings;

import java.util.concurrent.Callable;

/**
 * Stand-in for the Crashlytics settings fetch (not served): there is no Crashlytics
 * settings service to ask, so the fetch finds no settings (null), which ApiClient treats as none.
 */
public class SettingsFetchCall implements Callable<Object> {
    public final int kind;
    public final Object owner;

    public SettingsFetchCall(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object call() {
        return null;
    }
}
