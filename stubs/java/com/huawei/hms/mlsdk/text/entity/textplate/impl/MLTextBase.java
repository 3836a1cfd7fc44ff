// Stand-in for Huawei HMS ML Kit (not served by any registry): recognised text with its box.
package com.huawei.hms.mlsdk.text.entity.textplate.impl;

import android.graphics.Rect;

public class MLTextBase {
    private final Rect border;
    private final String stringValue;

    public MLTextBase(Rect border, String stringValue) {
        this.border = border;
        this.stringValue = stringValue;
    }

    public Rect getBorder() {
        return border;
    }

    public String getStringValue() {
        return stringValue;
    }
}
