package app.tree;

import app.field.ByteField;
import app.field.IntField;
import app.field.ShortField;
import meta.Attributes;

import com.google.android.gms.internal.measurement.BundledHelpers;

import java.util.Arrays;

/**
 * An entry backed by a fixed 128-byte record. The name uses bytes 0-63 (32 UTF-16 units), followed
 * by the name size at 64, the type and colour bytes at 66-67, the links at 68-79, and ints at 96-123.
 */
public abstract class Node {
    public final byte[] buffer = new byte[128];
    public final ShortField nameSizeField;
    public final ByteField typeField;
    public final ByteField colorField;
    public final IntField leftLink;
    public final IntField rightLink;
    public final IntField rootLink;
    public Attributes attributes;
    public final IntField streamSizeField;
    public final IntField startBlockField;
    public String name;

    public Node() {
        Arrays.fill(buffer, (byte) 0);
        nameSizeField = new ShortField(64);
        typeField = new ByteField(66);
        colorField = new ByteField(67);
        leftLink = new IntField(buffer, 68, -1);
        rightLink = new IntField(buffer, 72, -1);
        rootLink = new IntField(buffer, 76, -1);
        attributes = new Attributes(buffer);
        // created but not kept
        new IntField(buffer, 96, 0);
        new IntField(buffer, 100, 0);
        new IntField(buffer, 104, 0);
        new IntField(buffer, 108, 0);
        new IntField(buffer, 112, 0);
        startBlockField = new IntField(116);
        streamSizeField = new IntField(buffer, 120, 0);

        //default values
        setName("");
        // Every update writes both value and bytes so they stay in step.
        rightLink.value = -1;
        long bits = -1;
        // Bytes are stored low byte first. -1 writes FF FF FF FF, meaning no link.
        for (int pos = 72; pos < 72 + 4; pos++) {
            buffer[pos] = (byte) (255 & bits);
            bits >>= 8;
        }
        leftLink.value = -1;
        bits = -1;
        for (int pos = leftLink.offset, end = leftLink.offset + 4; pos < end; pos++) {
            buffer[pos] = (byte) (255 & bits);
            bits >>= 8;
        }
    }

    public Node(byte[] buffer, int index, int recordOffset) {
        // Copies 128 bytes starting at index recordOffset of the source, so the source needs at least
        // recordOffset + 128 bytes or arraycopy throws.
        System.arraycopy(buffer, recordOffset, this.buffer, 0, 128);
        nameSizeField = new ShortField(64);
        nameSizeField.value = BundledHelpers.h(64, this.buffer);
        typeField = new ByteField(66, this.buffer);
        colorField = new ByteField(67, this.buffer);
        leftLink = new IntField(68, this.buffer);
        rightLink = new IntField(72, this.buffer);
        rootLink = new IntField(76, this.buffer);
        attributes = new Attributes(this.buffer);
        // created but not kept
        new IntField(this.buffer, 96, 0);
        new IntField(100, this.buffer);
        new IntField(104, this.buffer);
        new IntField(108, this.buffer);
        new IntField(112, this.buffer);
        startBlockField = new IntField(116, this.buffer);
        streamSizeField = new IntField(120, this.buffer);

        // The name size counts name bytes plus a 2-byte terminator. For example, name size 10 gives a
        // 4-char name.
        int nlen = nameSizeField.value / 2 - 1;
        // A name size below 4 yields an empty name.
        if (nlen < 1)
            name = "";
        else {
            char[] nameBuffer = new char[nlen];
            int offset = 0;
            for (int i = 0; i < nlen; i++, offset += 2) {
                if (offset < 0)
                    throw new ArrayIndexOutOfBoundsException("Illegal offset: " + offset);
                nameBuffer[i] = (char) BundledHelpers.h(offset, this.buffer);
            }
            this.name = new String(nameBuffer, 0, nlen);
        }
    }

    public final void setName(String name) {
        char[] nameArr = name.toCharArray();
        // Names are cut to 31 chars so the 64-byte area always keeps room for a zero terminator.
        int min = Math.min(nameArr.length, 31);
        this.name = new String(nameArr, 0, min);

        int offset = 0;
        int i;
        for (i = 0; i < min; i++, offset += 2)
            new ShortField(buffer, (short) nameArr[i], offset);
        // Zeroes the remaining slots so no chars from a longer previous name remain.
        for (; i < 32; i++, offset += 2)
            new ShortField(buffer, (short) 0, offset);
        // nameSizeField holds the name's byte length including a terminator
        short size = (short) ((min + 1) * 2);
        nameSizeField.value = size;
        // For example, "abc" gives size 8, stored as bytes 08 00.
        long bits = size;
        for (int pos = nameSizeField.offset, end = nameSizeField.offset + 2; pos < end; pos++) {
            buffer[pos] = (byte) (255 & bits);
            bits >>= 8;
        }
    }

    public boolean isSmall() {
        return streamSizeField.value < 4096;
    }

    /**
     * Stores the value and its 4 little-endian bytes at offset 120.
     */
    public void setSize(int size) {
        streamSizeField.value = size;
        long bits = size;
        for (int pos = streamSizeField.offset, end = streamSizeField.offset + 4; pos < end; pos++) {
            buffer[pos] = (byte) (255 & bits);
            bits >>= 8;
        }
    }

    public abstract boolean isContainer();
}
