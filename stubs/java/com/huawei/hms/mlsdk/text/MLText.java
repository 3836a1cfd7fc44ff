// Stand-in for Huawei HMS ML Kit (not served by any registry): result of text recognition.
package com.huawei.hms.mlsdk.text;

import com.huawei.hms.mlsdk.text.entity.textplate.impl.MLTextPlate;

public class MLText {
    private final MLTextPlate textPlate;

    public MLText(MLTextPlate textPlate) {
        this.textPlate = textPlate;
    }

    public MLTextPlate getTextPlate() {
        return textPlate;
    }
}
