/*
 * Binary searches over the first size entries of an ascending int or long array, giving the index
 * of a matching entry or the bitwise complement of the insertion point, so any negative result
 * means the key is absent. The shared zero-length arrays can stand in for empty contents.
 */
package app.arrays;

import kotlin.jvm.internal.Intrinsics;

public abstract class SortedArrays
{
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    public static final int binarySearchInts(int[] array, int size, int key) {
        Intrinsics.checkNotNullParameter(array, "array");
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            // The unsigned shift keeps mid correct even if low + high overflows int.
            int mid = (low + high) >>> 1;
            int value = array[mid];
            if (value < key) {
                low = mid + 1;
                continue;
            }
            // At this point value >= key, so this test passes only on equality.
            if (value <= key) {
                return mid;
            }
            high = mid - 1;
        }
        // For key 5 in [1, 3, 7] with size 3, low ends at 2 and the result is ~2 = -3, and the
        // caller gets 2 back with ~result; size 0 skips the loop and gives -1.
        return ~low;
    }

    public static final int binarySearchLongs(long[] array, int size, long key) {
        Intrinsics.checkNotNullParameter(array, "array");
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            long value = array[mid];
            if (value < key) {
                low = mid + 1;
                continue;
            }
            if (value <= key) {
                return mid;
            }
            high = mid - 1;
        }
        return ~low;
    }
}
