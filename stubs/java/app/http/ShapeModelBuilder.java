package app.http;

/** Stand-in for Material's ShapeAppearanceModel.Builder (not served). */
public final class ShapeModelBuilder {
    public CornerSize topLeftCornerSize;
    public CornerSize topRightCornerSize;
    public CornerSize bottomLeftCornerSize;
    public CornerSize bottomRightCornerSize;

    public ShapeModel build() {
        return new ShapeModel(this);
    }
}
