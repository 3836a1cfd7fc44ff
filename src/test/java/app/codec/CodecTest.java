package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.arrays.SortedArrays;

import org.junit.Test;

/** Punycode's bias and digits (RFC 3492), the packed char pairs and the sorted-array search. */
public class CodecTest {
    @Test
    public void punycodeAdaptsTheBiasAsRfc3492() {
        // First delta of "bücher": 745 with damp 700 → 1 + 1/1 = 2 → 36*2/(2+38) = 1.
        assertEquals(1, Punycode.adaptBias(745, 1, true));
        // 35000 halved, plus 17500/1 = 35000; divided by 35 twice (1000, 28) adds 72; 36*28/66 = 15.
        assertEquals(87, Punycode.adaptBias(35000, 1, false));
    }

    @Test
    public void punycodeDigitsAreLettersThenFigures() {
        assertEquals('a', Punycode.encodeDigit(0));
        assertEquals('z', Punycode.encodeDigit(25));
        assertEquals('0', Punycode.encodeDigit(26));
        assertEquals('9', Punycode.encodeDigit(35));
        assertThrows(IllegalStateException.class, () -> Punycode.encodeDigit(36));
    }

    @Test
    public void charPairsPackSevenBitsAndTheRest() {
        assertEquals(2 * 128 + 5, CharPairReader.decodePair(1, "x\u0002\u0005"));
    }

    @Test
    public void sortedSearchFindsMatchesAndInsertionPoints() {
        int[] ints = {1, 3, 7, 99};
        assertEquals(2, SortedArrays.binarySearchInts(ints, 3, 7));
        assertEquals(~2, SortedArrays.binarySearchInts(ints, 3, 5));
        // Only the first size entries are searched: 99 lies beyond them.
        assertEquals(~3, SortedArrays.binarySearchInts(ints, 3, 99));
        assertEquals(-1, SortedArrays.binarySearchInts(ints, 0, 1));
        assertEquals(~0, SortedArrays.binarySearchLongs(new long[]{10L, 20L}, 2, 4L));
    }
}
