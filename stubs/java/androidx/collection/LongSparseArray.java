package androidx.collection;

import java.util.Arrays;

/** Stand-in for androidx.collection.LongSparseArray (not served): values by slot; a slot set to DELETED is deleted, and mGarbage says some are. */
public class LongSparseArray {
    /** The deleted-slot marker. */
    public static final Object DELETED = new Object();

    public Object[] mValues = new Object[10];
    public boolean mGarbage;
    private int mSize;

    /**
     * Appends with no key; the library's LongSparseArray keys each value by a long and has no such
     * method.
     */
    public void add(Object value) {
        if (mSize == mValues.length) {
            mValues = Arrays.copyOf(mValues, mSize * 2);
        }
        mValues[mSize++] = value;
    }

    /** The number of live values; deleted slots are dropped first. */
    public int size() {
        if (mGarbage) {
            int live = 0;
            for (int k = 0; k < mSize; k++) {
                if (mValues[k] != DELETED) {
                    mValues[live++] = mValues[k];
                }
            }
            Arrays.fill(mValues, live, mSize, null);
            mSize = live;
            mGarbage = false;
        }
        return mSize;
    }

    public Object valueAt(int index) {
        size();
        return mValues[index];
    }
}
