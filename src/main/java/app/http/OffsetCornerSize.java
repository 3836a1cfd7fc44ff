package app.http;

import android.graphics.RectF;

import java.util.Arrays;

/**
 * A {@link CornerSize} implementation that adds a fixed offset (either a negative or positive value)
 * to a {@link CornerSize} argument.
 */

public final class OffsetCornerSize implements CornerSize {
    public final CornerSize baseCorner;

    public final float offset;

    /**
     * Nested offsets are folded into one, so an offset of 2 over an offset of 3 over a base
     * becomes an offset of 5 over that base.
     */
    public OffsetCornerSize(float offset, CornerSize baseCorner) {
        // Since this is an OffsetCornerSize, we'll unwrap the corner size provided instead of
        // wrapping OffsetCornerSize objects.
        while (baseCorner instanceof OffsetCornerSize) {
            offset += ((OffsetCornerSize) baseCorner).offset;
            baseCorner = ((OffsetCornerSize) baseCorner).baseCorner;
        }
        this.baseCorner = baseCorner;
        this.offset = offset;
    }

    @Override
    public final float getCornerSize(RectF bounds) {
        // The result never drops below zero: a base of 4 with offset -6 gives 0.
        return Math.max(0, baseCorner.getCornerSize(bounds) + offset);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OffsetCornerSize)) {
            return false;
        }

        OffsetCornerSize that = (OffsetCornerSize) o;

        // The base corner must be non-null, since equals is called on it directly.
        return baseCorner.equals(that.baseCorner) && offset == that.offset;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{baseCorner, offset});
    }
}
