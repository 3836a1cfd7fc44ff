/*
 * The constructor parses the page at pageOffset inside doc once and stores a list of CharRun
 * objects in runs. All positions are read as little-endian int32.
 */
package app.common;

import app.buffer.SprmBuffer;
import app.text.CharRun;

import java.util.ArrayList;

/**
 * A 512-byte CHPX page of a Word document: crun (byte 511) runs, their crun+1 file positions,
 * then one word offset per run to its grpprl (a length byte, then the bytes; offset 0 = none).
 * Run positions are made relative to fcMin.
 */
public final class FormattedDiskPage {
    public final int count;
    public final Object runs;

    public FormattedDiskPage(byte[] doc, int pageOffset, int fcMin) {
        count = doc[pageOffset + 511] & 0xff;
        ArrayList list = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            // Run i ends where run i+1 starts. File positions 1124 and 1200 with fcMin 1024 give
            // run 100 to 176.
            int start = readInt(doc, pageOffset + 4 * i) - fcMin;
            int end = readInt(doc, pageOffset + 4 * (i + 1)) - fcMin;
            // The offset bytes begin right after the crun+1 positions, at byte 4*(crun+1).
            int rgb = doc[pageOffset + 4 * (count + 1) + i] & 0xff;
            byte[] grpprl;
            if (rgb == 0) {
                grpprl = new byte[0];
            } else {
                // The offset counts 2-byte words from the page start, so 200 means byte 400 of the
                // page. The first byte there is the grpprl length, and that many bytes follow.
                int at = pageOffset + 2 * rgb;
                grpprl = new byte[doc[at] & 0xff];
                System.arraycopy(doc, at + 1, grpprl, 0, grpprl.length);
            }
            list.add(new CharRun(start, end, new SprmBuffer(grpprl)));
        }
        runs = list;
    }

    private static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }
}
