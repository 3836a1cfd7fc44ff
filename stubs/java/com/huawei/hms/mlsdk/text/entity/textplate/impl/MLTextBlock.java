// Stand-in for Huawei HMS ML Kit (not served by any registry): a block of recognised lines.
package com.huawei.hms.mlsdk.text.entity.textplate.impl;

import android.graphics.Rect;

import java.util.List;

public class MLTextBlock extends MLTextBase {
    private final List<MLTextLine> contents;

    public MLTextBlock(Rect border, String stringValue, List<MLTextLine> contents) {
        super(border, stringValue);
        this.contents = contents;
    }

    public List<MLTextLine> getContents() {
        return contents;
    }
}
