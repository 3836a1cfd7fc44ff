package app.http;

/**
 * Stand-in for the builder of Material's StateListShapeAppearanceModel (not served): parallel
 * arrays of state specs and shapes, the first stateCount entries in use.
 */
public final class StateListShapeBuilder {
    public int stateCount;
    public ShapeModel defaultShape;
    public int[][] stateSpecs;
    public ShapeModel[] stateShapes;
    public CornerSizeStateList topLeftCornerSize;
    public CornerSizeStateList topRightCornerSize;
    public CornerSizeStateList bottomLeftCornerSize;
    public CornerSizeStateList bottomRightCornerSize;

    public StateListShapeBuilder(int capacity) {
        stateSpecs = new int[capacity][];
        stateShapes = new ShapeModel[capacity];
    }

    /** Empties the builder: no states, no default shape, no corner size lists. */
    public void reset() {
        stateCount = 0;
        defaultShape = null;
        stateSpecs = new int[10][];
        stateShapes = new ShapeModel[10];
        topLeftCornerSize = null;
        topRightCornerSize = null;
        bottomLeftCornerSize = null;
        bottomRightCornerSize = null;
    }

    /** The first shape, or one without a state spec, becomes the default; full arrays grow by 10. */
    public void addStateShape(int[] stateSet, ShapeModel shape) {
        if (stateCount == 0 || stateSet.length == 0) {
            defaultShape = shape;
        }
        if (stateCount >= stateSpecs.length) {
            int[][] specs = new int[stateCount + 10][];
            System.arraycopy(stateSpecs, 0, specs, 0, stateCount);
            stateSpecs = specs;
            ShapeModel[] shapes = new ShapeModel[stateCount + 10];
            System.arraycopy(stateShapes, 0, shapes, 0, stateCount);
            stateShapes = shapes;
        }
        stateSpecs[stateCount] = stateSet;
        stateShapes[stateCount] = shape;
        stateCount++;
    }
}
