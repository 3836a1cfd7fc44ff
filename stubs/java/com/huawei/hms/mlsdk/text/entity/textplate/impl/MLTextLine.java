// Stand-in for Huawei HMS ML Kit (not served by any registry): one recognised line.
package com.huawei.hms.mlsdk.text.entity.textplate.impl;

import android.graphics.Rect;

public class MLTextLine extends MLTextBase {
    public MLTextLine(Rect border, String stringValue) {
        super(border, stringValue);
    }
}
