package app.tree;

import app.field.ByteField;
import app.field.IntField;
import app.field.ShortField;
import meta.Attributes;

import com.google.android.gms.internal.measurement.j2_2;

import java.util.Arrays;

/**
 * An entry backed by a fixed 128-byte record. The name uses bytes 0-63 (32 UTF-16 units), followed
 * by the header at 64, the links at 66-79, and ints at 96-123.
 */
public abstract class Node {
    public final byte[] buffer = new byte[128];
    public final ShortField header;
    public final ByteField prevLink;
    public final ByteField nextLink;
    public final IntField childLink;
    public final IntField siblingLink;
    public final IntField rootLink;
    public Attributes attributes;
    public final IntField timeField;
    public final IntField sizeField;
    public String name;

    public Node() {
        Arrays.fill(buffer, (byte) 0);
        header = new ShortField(64);
        prevLink = new ByteField(66);
        nextLink = new ByteField(67);
        childLink = new IntField(buffer, 68, -1);
        siblingLink = new IntField(buffer, 72, -1);
        rootLink = new IntField(buffer, 76, -1);
        attributes = new Attributes(buffer);
        // created but not kept
        new IntField(buffer, 96, 0);
        new IntField(buffer, 100, 0);
        new IntField(buffer, 104, 0);
        new IntField(buffer, 108, 0);
        new IntField(buffer, 112, 0);
        sizeField = new IntField(116);
        timeField = new IntField(buffer, 120, 0);

        //default values
        setName("");
        // Every update writes both value and bytes so they stay in step.
        siblingLink.value = -1;
        long bits = -1;
        // Bytes are stored low byte first. -1 writes FF FF FF FF, meaning no link.
        for (int pos = 72; pos < 72 + 4; pos++) {
            buffer[pos] = (byte) (255 & bits);
            bits >>= 8;
        }
        childLink.value = -1;
        bits = -1;
        for (int pos = childLink.offset, end = childLink.offset + 4; pos < end; pos++) {
            buffer[pos] = (byte) (255 & bits);
            bits >>= 8;
        }
    }

    public Node(byte[] buffer, int off, int len) {
        // Copies 128 bytes starting at index len of the source, so the source needs at least len +
        // 128 bytes or arraycopy throws.
        System.arraycopy(buffer, len, this.buffer, 0, 128);
        header = new ShortField(64);
        header.value = j2_2.h(64, this.buffer);
        prevLink = new ByteField(66, this.buffer);
        nextLink = new ByteField(67, this.buffer);
        childLink = new IntField(68, this.buffer);
        siblingLink = new IntField(72, this.buffer);
        rootLink = new IntField(76, this.buffer);
        attributes = new Attributes(this.buffer);
        // created but not kept
        new IntField(this.buffer, 96, 0);
        new IntField(100, this.buffer);
        new IntField(104, this.buffer);
        new IntField(108, this.buffer);
        new IntField(112, this.buffer);
        sizeField = new IntField(116, this.buffer);
        timeField = new IntField(120, this.buffer);

        // The header counts name bytes plus a 2-byte terminator. For example, header 10 gives a
        // 4-char name.
        int nlen = header.value / 2 - 1;
        // A header below 4 yields an empty name.
        if (nlen < 1)
            name = "";
        else {
            char[] nameBuffer = new char[nlen];
            int offset = 0;
            for (int i = 0; i < nlen; i++, offset += 2) {
                if (offset < 0)
                    throw new ArrayIndexOutOfBoundsException("Illegal offset: " + offset);
                nameBuffer[i] = (char) j2_2.h(offset, this.buffer);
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
        // header holds the name's byte length including a terminator
        short size = (short) ((min + 1) * 2);
        header.value = size;
        // For example, "abc" gives size 8, stored as bytes 08 00.
        long bits = size;
        for (int pos = header.offset, end = header.offset + 2; pos < end; pos++) {
            buffer[pos] = (byte) (255 & bits);
            bits >>= 8;
        }
    }

    public boolean isSmall() {
        return timeField.value < 4096;
    }

    /**
     * Stores the value and its 4 little-endian bytes at offset 120.
     */
    public void setIndex(int time) {
        timeField.value = time;
        long bits = time;
        for (int pos = timeField.offset, end = timeField.offset + 4; pos < end; pos++) {
            buffer[pos] = (byte) (255 & bits);
            bits >>= 8;
        }
    }

    public abstract boolean isContainer();
}
