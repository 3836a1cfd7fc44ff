// Stand-in for Huawei HMS ML Kit (not served by any registry): the blocks found on one image.
package com.huawei.hms.mlsdk.text.entity.textplate.impl;

import java.util.List;

public class MLTextPlate {
    private final List<MLTextBlock> blockList;

    public MLTextPlate(List<MLTextBlock> blockList) {
        this.blockList = blockList;
    }

    public List<MLTextBlock> getBlockList() {
        return blockList;
    }
}
