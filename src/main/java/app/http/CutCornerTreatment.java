/*
 * Material shape corner that replaces the corner with one straight cut whose length grows with the
 * interpolation. Each call rebuilds the path from scratch, so repeated calls do not pile up
 * segments.
 */
package app.http;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.ShapePath;

/**
 * A corner treatment that cuts the corner with a straight line.
 *
 */
public final class CutCornerTreatment extends CornerTreatment
{

    /**
     * Starts the path at the corner and draws a straight cut whose size is the product of the
     * two values.
     */
    @Override
    public final void getCornerPath(
            ShapePath path, float interpolation, float size) {
        // The cut size is the product of the two arguments, for example 40 times 0.5 gives 20.
        float cutSize = size * interpolation;

        // With interpolation 0 the cut size is 0, so the line starts and ends at the origin and
        // the corner stays square.
        path.reset(
                cutSize,
                180f,
                90f);

        // sin(90°) is 1 and sin(0°) is 0, so the line ends at (cut size, 0).
        float endX = (float) (cutSize * Math.sin(Math.toRadians(90 - 0)));
        float endY = (float) (cutSize * Math.sin(Math.toRadians(90 - 90)));
        path.lineTo(endX, endY);
    }
}
