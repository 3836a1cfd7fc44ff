package com.google.android.material.shape;

import android.content.Context;

import app.http.CornerSize;

/** Stand-in for Material's ShapeAppearanceModel (not served): the size of each corner. */
public final class ShapeAppearanceModel {
    public final CornerSize topLeftCornerSize;
    public final CornerSize topRightCornerSize;
    public final CornerSize bottomLeftCornerSize;
    public final CornerSize bottomRightCornerSize;

    /**
     * Holds corner sizes only; Material's model also carries corner and edge treatments.
     */
    public ShapeAppearanceModel(Builder builder) {
        topLeftCornerSize = builder.topLeftCornerSize;
        topRightCornerSize = builder.topRightCornerSize;
        bottomLeftCornerSize = builder.bottomLeftCornerSize;
        bottomRightCornerSize = builder.bottomRightCornerSize;
    }

    /**
     * A builder for the shape of a style and its overlay. The styles' Material corner attributes
     * are not part of this build, so every corner gets the default size.
     */
    public static Builder builderFrom(Context context, int shapeAppearanceResId,
            int shapeAppearanceOverlayResId, CornerSize defaultCornerSize) {
        Builder builder = new Builder();
        builder.topLeftCornerSize = defaultCornerSize;
        builder.topRightCornerSize = defaultCornerSize;
        builder.bottomLeftCornerSize = defaultCornerSize;
        builder.bottomRightCornerSize = defaultCornerSize;
        return builder;
    }

    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.topLeftCornerSize = topLeftCornerSize;
        builder.topRightCornerSize = topRightCornerSize;
        builder.bottomLeftCornerSize = bottomLeftCornerSize;
        builder.bottomRightCornerSize = bottomRightCornerSize;
        return builder;
    }

    /** Stand-in for Material's ShapeAppearanceModel.Builder (not served). */
    public static final class Builder {
        /**
         * Unset sizes stay null; Material's Builder starts each corner at an absolute size of 0.
         */
        public CornerSize topLeftCornerSize;
        public CornerSize topRightCornerSize;
        public CornerSize bottomLeftCornerSize;
        public CornerSize bottomRightCornerSize;

        public ShapeAppearanceModel build() {
            return new ShapeAppearanceModel(this);
        }
    }
}
