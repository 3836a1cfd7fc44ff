package app.http;

import android.graphics.RectF;

/**
 * CornerSize defines a size for a corner cut of a rectangular shape.
 */

public interface CornerSize {
    /**
     * Returns a pixel value for the corner size, given the bounds of the Shape it modifies.
     */
    float getCornerSize(RectF bounds);
}
