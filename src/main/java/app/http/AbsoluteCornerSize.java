/*
 * A corner size that ignores the shape bounds and reports the pixel value fixed at construction.
 * Equality, hashing and the text form all come from that one float.
 */
package app.http;

import android.graphics.RectF;

import java.util.Arrays;

/**
 * A {@link CornerSize} implementation that holds an absolute pixel value for the corner size.
 */

public final class AbsoluteCornerSize implements CornerSize {
    public final float size;

    public AbsoluteCornerSize(float size) {
        this.size = size;
    }

    @Override
    public final float getCornerSize(RectF bounds) {
        return size;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AbsoluteCornerSize)) {
            return false;
        }

        AbsoluteCornerSize that = (AbsoluteCornerSize) o;

        return size == that.size;
    }

    @Override
    public final int hashCode() {
        // The float is boxed into a one-element array, which gives 31 + Float.hashCode(size).
        return Arrays.hashCode(new Object[]{size});
    }

    @Override
    public final String toString() {
        // For example, a size of 8.0f prints as "8.0px".
        return size + "px";
    }
}
