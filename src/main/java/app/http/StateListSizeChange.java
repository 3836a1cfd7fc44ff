/*
 * Parses the item children of a size-change selector into two parallel arrays, stateSpecs and
 * stateChanges, whose first count entries are filled. Each item's widthChange attribute becomes a
 * pixel or fraction value, and its other boolean attributes form its state spec. Both arrays grow
 * together by ten slots when full. They must already be non-null before inflateItems runs, because
 * their lengths and contents are read. The first item, or an item with no states, also becomes
 * defaultChange.
 */
package app.http;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;

import com.google.android.material.R$attr;
import com.google.android.material.R$styleable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class StateListSizeChange
{
    /**
     * A later stateless item replaces an earlier default, so the last one parsed wins.
     */
    public common.Holder defaultChange;
    public int[][] stateSpecs;
    public common.Holder[] stateChanges;
    public int count;

    public final void inflateItems(
            Context context,
            XmlResourceParser xml,
            AttributeSet attrs,
            Resources.Theme theme)
            throws XmlPullParserException, IOException {
        // Only items one level below the current tag count; deeper tags and non-item tags are
        // skipped, and an end tag above that level stops the walk.
        int depth = xml.getDepth() + 1;
        while (true) {
            int type = xml.next();
            if (type == XmlPullParser.END_DOCUMENT) {
                return;
            }
            int currentDepth = xml.getDepth();
            if (currentDepth < depth && type == XmlPullParser.END_TAG) {
                return;
            }
            if (type != XmlPullParser.START_TAG || currentDepth > depth || !xml.getName().equals("item")) {
                continue;
            }
            Resources resources = context.getResources();
            TypedArray a;
            if (theme == null) {
                a = resources.obtainAttributes(attrs, R$styleable.StateListSizeChange);
            } else {
                a = theme.obtainStyledAttributes(attrs, R$styleable.StateListSizeChange, 0, 0);
            }

            SizeChangeValue widthChange = null;

            // widthChange stays null when the attribute is absent or has a type other than
            // dimension or fraction.
            TypedValue value = a.peekValue(R$styleable.StateListSizeChange_widthChange);
            if (value != null) {
                int valueType = value.type;
                // A dimension becomes whole pixels, and a fraction of 50% becomes 0.5.
                if (valueType == TypedValue.TYPE_DIMENSION) {
                    widthChange = new SizeChangeValue(2, TypedValue.complexToDimensionPixelSize(value.data, a.getResources().getDisplayMetrics()));
                } else if (valueType == TypedValue.TYPE_FRACTION) {
                    widthChange = new SizeChangeValue(1, value.getFraction(1.0F, 1.0F));
                }
            }

            // The array is recycled after the single value is read; the TypedValue was taken from
            // it before that.
            a.recycle();

            int[] attribute = new int[attrs.getAttributeCount()];
            int j = 0;
            for (int i = 0; i < attribute.length; i++) {
                int attr = attrs.getAttributeNameResource(i);
                // The width attribute is left out so that it never becomes part of the state spec.
                if (attr == R$attr.widthChange) {
                    continue;
                }
                attribute[j++] = attrs.getAttributeBooleanValue(i, false) ? attr : -attr;
            }

            int[] stateSet = StateSet.trimStateSet(attribute, j);

            common.Holder sizeChange = new common.Holder(14, false);
            sizeChange.value = widthChange;

            // The first item, or any item without a state specification, becomes the default.
            if (count == 0 || stateSet.length == 0) {
                defaultChange = sizeChange;
            }

            // Both arrays grow to ten more than the current count. For example, they go from 10 to
            // 20 slots when the eleventh item arrives.
            if (count >= stateSpecs.length) {
                int[][] arr = new int[count + 10][];
                System.arraycopy(stateSpecs, 0, arr, 0, count);
                stateSpecs = arr;
                common.Holder[] changes = new common.Holder[count + 10];
                System.arraycopy(stateChanges, 0, changes, 0, count);
                stateChanges = changes;
            }
            stateSpecs[count] = stateSet;
            stateChanges[count] = sizeChange;
            count++;
        }
    }
}
