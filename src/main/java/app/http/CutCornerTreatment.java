package app.http;

/**
 * A corner treatment that cuts the corner with a straight line.
 *
 */
public final class ArcEdgeTreatment extends treatment.PathTreatment
{

    /**
     * Starts the path at the corner and draws a straight cut whose size is the product of the
     * two values.
     */
    @Override
    public final void getCornerPath(
            NodeFilter nodeFilter, float rampNegativeSize, float length) {
        // The cut size is the product of the two arguments, for example 40 times 0.5 gives 20.
        float absRampNegativeSize = length * rampNegativeSize;

        nodeFilter.reset(
                absRampNegativeSize,
                180f,
                90f);

        // sin(90°) is 1 and sin(0°) is 0, so the line ends at (cut size, 0).
        float centerX = (float) (absRampNegativeSize * Math.sin(Math.toRadians(90 - 0)));
        float centerY = (float) (absRampNegativeSize * Math.sin(Math.toRadians(90 - 90)));
        nodeFilter.lineTo(centerX, centerY);
    }
}
