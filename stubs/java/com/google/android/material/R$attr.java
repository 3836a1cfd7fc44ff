package com.google.android.material;

/**
 * Stand-in for the attribute ids of the Material library's R (not served). The app declares no
 * such attributes, so the ids lie in a package id (0x7e) that no resource of the app uses.
 */
public final class R$attr {
    public static final int shapeAppearance = 0x7e010000;
    public static final int shapeAppearanceOverlay = 0x7e010001;
    public static final int widthChange = 0x7e010002;

    private R$attr() {
    }
}
