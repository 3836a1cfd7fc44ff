package app.http;

import android.graphics.RectF;

import java.util.Arrays;

/**
 * A {@link CornerSize} implementation that clamps a fixed size to half of the shorter side of
 * the bounds.
 */

public final class RelativeCornerSize implements CornerSize {
    public final float ratio;

    public RelativeCornerSize(float ratio) {
        this.ratio = ratio;
    }

    /**
     * With bounds of 100 by 40 the limit is 20, so a value of 30 yields 20 and -5 yields 0.
     */
    @Override
    public final float getCornerSize(RectF bounds) {
        // Negative sizes become zero; sizes above half the shorter side are clamped to it.
        float maxCornerSize = Math.min(bounds.width() / 2.0f, bounds.height() / 2.0f);
        return (ratio < 0) ? 0 : (ratio > maxCornerSize ? maxCornerSize : ratio);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RelativeCornerSize)) {
            return false;
        }

        RelativeCornerSize that = (RelativeCornerSize) o;

        // Exact float comparison of the stored values.
        return ratio == that.ratio;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{ratio});
    }
}
