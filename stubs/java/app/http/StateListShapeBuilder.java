package app.http;

import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.StateListCornerSize;

/**
 * Stand-in for the builder of Material's StateListShapeAppearanceModel (not served): parallel
 * arrays of state specs and shapes, the first stateCount entries in use.
 */
public final class StateListShapeBuilder {
    public int stateCount;
    public ShapeAppearanceModel defaultShape;
    public int[][] stateSpecs;
    public ShapeAppearanceModel[] stateShapes;
    public StateListCornerSize topLeftCornerSize;
    public StateListCornerSize topRightCornerSize;
    public StateListCornerSize bottomLeftCornerSize;
    public StateListCornerSize bottomRightCornerSize;

    public StateListShapeBuilder(int capacity) {
        stateSpecs = new int[capacity][];
        stateShapes = new ShapeAppearanceModel[capacity];
    }

    /** Empties the builder: no states, no default shape, no corner size lists. */
    public void reset() {
        stateCount = 0;
        defaultShape = null;
        stateSpecs = new int[10][];
        stateShapes = new ShapeAppearanceModel[10];
        topLeftCornerSize = null;
        topRightCornerSize = null;
        bottomLeftCornerSize = null;
        bottomRightCornerSize = null;
    }

    /** The first shape, or one without a state spec, becomes the default; full arrays grow by 10. */
    public void addStateShape(int[] stateSet, ShapeAppearanceModel shape) {
        if (stateCount == 0 || stateSet.length == 0) {
            defaultShape = shape;
        }
        if (stateCount >= stateSpecs.length) {
            int[][] specs = new int[stateCount + 10][];
            System.arraycopy(stateSpecs, 0, specs, 0, stateCount);
            stateSpecs = specs;
            ShapeAppearanceModel[] shapes = new ShapeAppearanceModel[stateCount + 10];
            System.arraycopy(stateShapes, 0, shapes, 0, stateCount);
            stateShapes = shapes;
        }
        stateSpecs[stateCount] = stateSet;
        stateShapes[stateCount] = shape;
        stateCount++;
    }
}
