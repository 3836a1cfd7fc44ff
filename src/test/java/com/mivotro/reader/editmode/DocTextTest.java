/*
 * Builds tiny Word files byte by byte inside a compound file and checks the text that
 * ReaderActivity.extractDocText gets from them. build lays out the WordDocument stream with the
 * text at FC_MIN, a one-run property page, and a table stream holding the piece table. It then
 * wraps both streams in a 14-sector compound file written to a temporary file. entry writes one
 * directory entry, and le gives the little-endian buffers everything uses. The three tests vary
 * only the text bytes, their encoding and the Word version.
 */
package com.mivotro.reader.editmode;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

import org.junit.Test;

/**
 * Word text from small compound files built here: a 4608-byte WordDocument stream in big blocks
 * and its table stream in the mini stream, one piece, one CHPX page.
 */
public class DocTextTest {
    /**
     * The text starts at byte 1024 of WordDocument, and every offset that points at it is built
     * from this value.
     */
    private static final int FC_MIN = 1024;

    /** A Word 97 file (nFib 193) or, with word6, a Word 6 file (nFib 104) holding text. */
    private static File build(byte[] text, boolean unicode, int cps, boolean word6) throws Exception {
        ByteBuffer wd = le(4608);
        // Offsets 24 and 28 get the first and one-past-last byte of the text: 1024 and 1024 plus
        // its length.
        wd.putShort(2, (short) (word6 ? 104 : 193)).putInt(24, FC_MIN).putInt(28, FC_MIN + text.length);
        wd.position(FC_MIN);
        wd.put(text);
        int page = 1536; // page 3: one run over the whole text, with no properties
        // The page holds the same two offsets; 1536 is page 3 at 512 bytes a page.
        wd.putInt(page, FC_MIN).putInt(page + 4, FC_MIN + text.length).put(page + 511, (byte) 1);
        ByteBuffer tbl = le(64);
        // The 3 is that page's number.
        tbl.putInt(0, FC_MIN).putInt(4, FC_MIN + text.length).putInt(8, 3); // PlcfbteChpx
        tbl.position(12);
        tbl.put((byte) 1).putShort((short) 3).put(new byte[]{'a', 'b', 'c'}); // a Prc, skipped
        // 16 is the PlcPcd's length: two 4-byte CPs, 0 and cps, plus one 8-byte PCD. The UTF-16
        // piece points at FC_MIN, while the 8-bit piece stores FC_MIN doubled and or-ed with
        // 0x40000000.
        tbl.put((byte) 2).putInt(16).putInt(0).putInt(cps) // PlcPcd: CPs, then one PCD
                .putShort((short) 0).putInt(unicode ? FC_MIN : (FC_MIN * 2) | 0x40000000).putShort((short) 0);
        int tblLen = tbl.position();
        // These pairs point into the table stream: offset 0 with length 12 for the PlcfbteChpx,
        // and offset 12 to the end for the Prc and PlcPcd.
        wd.putInt(250, 0).putInt(254, 12).putInt(418, 12).putInt(422, tblLen - 12);
        if (word6) { // the Word 6 PlcfbteChpx sits in WordDocument, with 2-byte page numbers
            // 10 bytes, written at 3000: two 4-byte offsets and one 2-byte page number.
            wd.putInt(184, 3000).putInt(188, 10);
            wd.putInt(3000, FC_MIN).putInt(3004, FC_MIN + text.length).putShort(3008, (short) 3);
        }
        // 14 sectors of 512 bytes. With the header first, sector n starts at byte 512 × (n + 1).
        ByteBuffer f = le(512 * 14);
        f.putLong(0, 0xE11AB1A1E011CFD0L).putShort(26, (short) 3).putShort(30, (short) 9);
        f.putInt(44, 1).putInt(48, 1).putInt(56, 4096).putInt(60, 2).putInt(64, 1).putInt(68, -2);
        for (int i = 0; i < 109; i++) f.putInt(76 + 4 * i, i == 0 ? 0 : -1);
        // Entries 4 to 11 each name the next sector and entry 12 ends the chain. WordDocument
        // therefore fills 4608 / 512 = 9 sectors, 4 to 12, from byte 2560 onward.
        int[] fat = {-3, -2, -2, -2, 5, 6, 7, 8, 9, 10, 11, 12, -2};
        for (int i = 0; i < 128; i++) f.putInt(512 + 4 * i, i < fat.length ? fat[i] : -1);
        // Directory entries sit in sector 1 at 128 bytes each. The root entry's 64-byte stream,
        // the mini stream, starts in sector 3.
        entry(f, 1024, "Root Entry", 5, -1, 1, 3, 64);
        // WordDocument is the root's child, entry 1, and names 0Table, entry 2, as its sibling,
        // which links all three entries into the tree.
        entry(f, 1152, "WordDocument", 2, 2, -1, 4, 4608);
        // At 64 bytes the table stream is under the 4096 written at header offset 56, so it lives
        // in the mini stream from mini sector 0.
        entry(f, 1280, "0Table", 2, -1, -1, 0, tblLen);
        for (int i = 0; i < 128; i++) f.putInt(1536 + 4 * i, i == 0 ? -2 : -1); // mini FAT
        // Sector 3, at byte 2048, holds the mini stream, which here is just the table stream.
        System.arraycopy(tbl.array(), 0, f.array(), 2048, 64); // the mini stream
        System.arraycopy(wd.array(), 0, f.array(), 2560, 4608);
        File file = File.createTempFile("doc", ".doc");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(f.array());
        }
        return file;
    }

    private static void entry(ByteBuffer f, int at, String name, int type, int right, int child, int start, int size) {
        // The name is stored as UTF-16LE. The length written at offset 64 counts its bytes plus a
        // 2-byte terminator, which the zeroed buffer already holds.
        byte[] n = name.getBytes(Charset.forName("UTF-16LE"));
        f.position(at);
        f.put(n);
        f.putShort(at + 64, (short) (n.length + 2)).put(at + 66, (byte) type).put(at + 67, (byte) 1);
        f.putInt(at + 68, -1).putInt(at + 72, right).putInt(at + 76, child).putInt(at + 116, start).putInt(at + 120, size);
    }

    private static ByteBuffer le(int n) {
        return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static String read(File f) throws Exception {
        try (FileInputStream in = new FileInputStream(f)) {
            return ReaderActivity.extractDocText(null, in);
        }
    }

    @Test
    public void word97CompressedPieceDropsTheFieldCode() throws Exception {
        String s = "Hello \u0013 HYPERLINK x \u0014world\u0015\r";
        assertEquals("Hello world\r\n", read(build(s.getBytes("Cp1252"), false, s.length(), false)));
    }

    @Test
    public void word97UnicodePiece() throws Exception {
        // Three characters take six bytes: cps counts characters, while the stream holds two bytes
        // for each.
        assertEquals("你好\r\n", read(build("你好\r".getBytes("UTF-16LE"), true, 3, false)));
    }

    @Test
    public void word6TextFromFcMin() throws Exception {
        // For Word 6 the run page is found through the PlcfbteChpx written inside WordDocument at
        // 3000.
        String s = "Old \u0013 F \u0014text\r";
        assertEquals("Old text\r\n", read(build(s.getBytes("Cp1252"), false, s.length(), true)));
    }
}
