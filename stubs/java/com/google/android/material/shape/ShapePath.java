package com.google.android.material.shape;

import android.graphics.Path;

/**
 * Stand-in for Material's ShapePath (not served): the outline a corner treatment draws, kept as a
 * platform Path.
 */
public final class ShapePath {
    /**
     * Segments go straight into this Path, while Material's ShapePath stores them as operations
     * and draws them into a Path only when asked.
     */
    public final Path path = new Path();

    /**
     * Starts a new outline at (0, startY). The two angles give the shadow's start and sweep, which
     * this stand-in does not draw.
     */
    public void reset(float startY, float shadowStartAngle, float shadowSweepAngle) {
        path.reset();
        path.moveTo(0f, startY);
    }

    public void lineTo(float x, float y) {
        path.lineTo(x, y);
    }
}
