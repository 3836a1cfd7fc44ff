package com.google.android.material.shape;


/** Stand-in for Material's CornerTreatment (not served): draws one corner of a shape. */
public abstract class CornerTreatment {
    /** Draws the corner into path, given the corner size and how far it is applied (0 to 1). */
    public abstract void getCornerPath(ShapePath path, float interpolation, float size);
}
