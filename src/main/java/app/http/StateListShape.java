/*
 * Turns a selector XML resource into a set of per-state shapes. fromAttributes resolves the
 * resource id and requires an xml resource. It parses up to the root tag, and for a selector,
 * inflateItems adds one shape and state spec per direct item child to a builder. A failed parse
 * resets the builder, and a builder with no states gives null; otherwise the builder's contents
 * are frozen into this object. buildShape applies per-corner default overrides to the default
 * shape, and hasAbsoluteCornerSize reports whether anything here varies by state.
 */
package app.http;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import com.google.android.material.R$attr;
import com.google.android.material.R$styleable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.StateListCornerSize;

import java.io.IOException;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 按状态选择的形状列表
 *
 */
public final class StateListShape
{
    public final ShapeAppearanceModel defaultShape;
    public final ShapeAppearanceModel[] stateShapes;
    public final int[][] stateSpecs;
    /**
     * This is copied from the builder's stateCount, so it counts state shapes, not corners.
     */
    public final int cornerCount;
    public final StateListCornerSize topLeftSize;
    public final StateListCornerSize topRightSize;
    public final StateListCornerSize bottomLeftSize;
    public final StateListCornerSize bottomRightSize;

    /**
     * The builder's values are assigned, not copied, and each cast requires the builder to hold
     * exactly these types.
     */
    public StateListShape(StateListShapeBuilder builder)
    {
        this.cornerCount = builder.stateCount;
        this.defaultShape = (ShapeAppearanceModel) builder.defaultShape;
        this.stateSpecs = (int[][]) builder.stateSpecs;
        this.stateShapes = (ShapeAppearanceModel[]) builder.stateShapes;
        this.topLeftSize = (StateListCornerSize) builder.topLeftCornerSize;
        this.topRightSize = (StateListCornerSize) builder.topRightCornerSize;
        this.bottomLeftSize = (StateListCornerSize) builder.bottomLeftCornerSize;
        this.bottomRightSize = (StateListCornerSize) builder.bottomRightCornerSize;
    }

    public static void inflateItems(
            StateListShapeBuilder newState,
            Context context,
            XmlResourceParser xml,
            AttributeSet attrs,
            Resources.Theme theme)
            throws XmlPullParserException, IOException {
        // Items are taken only one level below the tag the parser is on, so tags nested inside an
        // item are skipped.
        int depth = xml.getDepth() + 1;
        while (true) {
            int type = xml.next();
            if (type == XmlPullParser.END_DOCUMENT) {
                return;
            }
            int currentDepth = xml.getDepth();
            // An end tag above that level closes the selector and ends the walk.
            if (currentDepth < depth && type == XmlPullParser.END_TAG) {
                return;
            }
            // Text, end tags, deeper elements and tags not named item are all skipped.
            if (type != XmlPullParser.START_TAG || currentDepth > depth || !xml.getName().equals("item")) {
                continue;
            }
            Resources resources = context.getResources();
            TypedArray a;
            // Without a theme, the attributes are read unstyled, so theme attribute references are
            // not resolved.
            if (theme == null) {
                a = resources.obtainAttributes(attrs, R$styleable.MaterialShape);
            } else {
                a = theme.obtainStyledAttributes(attrs, R$styleable.MaterialShape, 0, 0);
            }
            int shapeAppearanceResId =
                    a.getResourceId(R$styleable.MaterialShape_shapeAppearance, 0);
            int shapeAppearanceOverlayResId =
                    a.getResourceId(R$styleable.MaterialShape_shapeAppearanceOverlay, 0);
            // Zero is the default corner size of the item's shape.
            ShapeAppearanceModel itemShape =
                    ShapeAppearanceModel.builderFrom(
                            context, shapeAppearanceResId, shapeAppearanceOverlayResId, new AbsoluteCornerSize(0)).build();
            // The array is recycled once the two ids are read, and must not be used after this.
            a.recycle();

            // Each remaining attribute id goes into the state spec as positive when its boolean
            // value is true and negative otherwise. For example, state_pressed="false" adds the
            // negated id.
            int[] attribute = new int[attrs.getAttributeCount()];
            int j = 0;
            for (int i = 0; i < attribute.length; i++) {
                int attr = attrs.getAttributeNameResource(i);
                // Skip shapeAppearance(Overlay) resource ids.
                // These were used above to build the item's shape.
                if (attr == R$attr.shapeAppearance || attr == R$attr.shapeAppearanceOverlay) {
                    continue;
                }
                attribute[j++] = attrs.getAttributeBooleanValue(i, false) ? attr : -attr;
            }

            // The array is trimmed to the j filled entries, which drops the slots left by the
            // skipped shape attributes.
            int[] stateSet = StateSet.trimStateSet(attribute, j);
            newState.addStateShape(stateSet, itemShape);
        }
    }

    public static StateListShape fromAttributes(
            Context context, TypedArray typedArray, int index)
    {
        int resourceId = typedArray.getResourceId(index, 0);
        // A missing reference (id 0) or a non-xml resource type yields null before any parsing.
        if (resourceId == 0) {
            return null;
        }
        String type = context.getResources().getResourceTypeName(resourceId);
        if (!Objects.equals(type, "xml")) {
            return null;
        }
        StateListShapeBuilder builder = new StateListShapeBuilder(0);
        builder.reset();

        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            AttributeSet attributeSet = Xml.asAttributeSet(parser);
            int type2;
            while (true) {
                type2 = parser.next();
                // The prolog is skipped up to the root element or the document end.
                if (type2 == XmlPullParser.START_TAG || type2 == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }
            if (type2 != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found");
            }
            // A root tag other than selector adds no items, so null is returned below.
            if (parser.getName().equals("selector")) {
                inflateItems(builder, context, parser, attributeSet, context.getTheme());
            }
        } catch (XmlPullParserException | IOException | Resources.NotFoundException e) {
            // If we failed to inflate any part of the StateListShape, reset the builder.
            builder.reset();
        }

        // The result is null when no item was added, including when a failed parse has reset the
        // builder.
        return builder.stateCount != 0 ? new StateListShape(builder) : null;
    }

    /**
     * Returns the default shape with any of the present top-left / top-right / bottom-left
     * / bottom-right size overrides applied.
     */
    public final ShapeAppearanceModel buildShape() {
        ShapeAppearanceModel shape = defaultShape;
        StateListCornerSize bottomEndSize = bottomRightSize;
        StateListCornerSize bottomStartSize = bottomLeftSize;
        StateListCornerSize topEndSize = topRightSize;
        StateListCornerSize topStartSize = topLeftSize;

        boolean isShapeOverriddenDefault =
                topStartSize != null || topEndSize != null || bottomStartSize != null || bottomEndSize != null;
        // With no corner override, the default shape object itself is returned.
        if (!isShapeOverriddenDefault) {
            return shape;
        }

        // Each non-null corner list replaces that corner with its defaultCornerSize; the other
        // corners keep the default shape's values.
        ShapeAppearanceModel.Builder defaultBuilder = shape.toBuilder();
        if (topStartSize != null) {
            defaultBuilder.topLeftCornerSize = topStartSize.defaultCornerSize;
        }
        if (topEndSize != null) {
            defaultBuilder.topRightCornerSize = topEndSize.defaultCornerSize;
        }
        if (bottomStartSize != null) {
            defaultBuilder.bottomLeftCornerSize = bottomStartSize.defaultCornerSize;
        }
        if (bottomEndSize != null) {
            defaultBuilder.bottomRightCornerSize = bottomEndSize.defaultCornerSize;
        }
        return defaultBuilder.build();
    }

    /**
     * Returns true if the shape list or any of its corner size lists holds more than one state.
     */
    public final boolean hasAbsoluteCornerSize() {
        // For example, a single state shape plus a top-left list with 2 states still gives true.
        if (cornerCount > 1) {
            return true;
        }
        if (topLeftSize != null && topLeftSize.stateCount > 1) return true;
        if (topRightSize != null && topRightSize.stateCount > 1) return true;
        if (bottomLeftSize != null && bottomLeftSize.stateCount > 1) return true;
        if (bottomRightSize != null && bottomRightSize.stateCount > 1) return true;
        return false;
    }
}
