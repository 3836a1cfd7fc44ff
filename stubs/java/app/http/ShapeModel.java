package app.http;

import android.content.Context;

/** Stand-in for Material's ShapeAppearanceModel (not served): the size of each corner. */
public final class ShapeModel {
    public final CornerSize topLeftCornerSize;
    public final CornerSize topRightCornerSize;
    public final CornerSize bottomLeftCornerSize;
    public final CornerSize bottomRightCornerSize;

    public ShapeModel(ShapeModelBuilder builder) {
        topLeftCornerSize = builder.topLeftCornerSize;
        topRightCornerSize = builder.topRightCornerSize;
        bottomLeftCornerSize = builder.bottomLeftCornerSize;
        bottomRightCornerSize = builder.bottomRightCornerSize;
    }

    /**
     * A builder for the shape of a style and its overlay. The styles' Material corner attributes
     * are not part of this build, so every corner gets the default size.
     */
    public static ShapeModelBuilder builderFrom(Context context, int shapeAppearanceResId,
            int shapeAppearanceOverlayResId, CornerSize defaultCornerSize) {
        ShapeModelBuilder builder = new ShapeModelBuilder();
        builder.topLeftCornerSize = defaultCornerSize;
        builder.topRightCornerSize = defaultCornerSize;
        builder.bottomLeftCornerSize = defaultCornerSize;
        builder.bottomRightCornerSize = defaultCornerSize;
        return builder;
    }

    public ShapeModelBuilder toBuilder() {
        ShapeModelBuilder builder = new ShapeModelBuilder();
        builder.topLeftCornerSize = topLeftCornerSize;
        builder.topRightCornerSize = topRightCornerSize;
        builder.bottomLeftCornerSize = bottomLeftCornerSize;
        builder.bottomRightCornerSize = bottomRightCornerSize;
        return builder;
    }
}
