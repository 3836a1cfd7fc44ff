package com.google.android.material;

/** Stand-in for the styleables of the Material library's R (not served), over R$attr's ids. */
public final class R$styleable {
    public static final int[] MaterialShape = {R$attr.shapeAppearance, R$attr.shapeAppearanceOverlay};
    public static final int MaterialShape_shapeAppearance = 0;
    public static final int MaterialShape_shapeAppearanceOverlay = 1;
    public static final int[] StateListSizeChange = {R$attr.widthChange};
    public static final int StateListSizeChange_widthChange = 0;

    private R$styleable() {
    }
}
