/*
 * Checks corner-size rules and a cut corner against 100 by 40 bounds, plus an EditTextPreference
 * summary provider; native graphics mode gives real Path bounds so the drawn outline can be
 * measured.
 */
package app.http;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import androidx.preference.EditTextPreference;

import org.robolectric.annotation.GraphicsMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.shape.ShapePath;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CornerSizeTest {
    /**
     * The shorter side is 40, so half of it, 20, caps relative sizes.
     */
    private final RectF bounds = new RectF(0, 0, 100, 40);

    @Test
    public void absoluteSizeIgnoresTheBounds() {
        assertEquals(30f, new AbsoluteCornerSize(30).getCornerSize(bounds), 0f);
    }

    @Test
    public void relativeSizeIsClampedToHalfTheShorterSide() {
        // 30 is over the cap of 20, 12 is under it, and -5 is raised to 0.
        assertEquals(20f, new RelativeCornerSize(30).getCornerSize(bounds), 0f);
        assertEquals(12f, new RelativeCornerSize(12).getCornerSize(bounds), 0f);
        assertEquals(0f, new RelativeCornerSize(-5).getCornerSize(bounds), 0f);
    }

    @Test
    public void nestedOffsetsFoldAndNeverGoBelowZero() {
        OffsetCornerSize nested = new OffsetCornerSize(2, new OffsetCornerSize(3, new AbsoluteCornerSize(4)));
        // The nested offsets fold into one: 2 + 3 = 5 over the absolute 4.
        assertEquals(5f, nested.offset, 0f);
        // 4 + 5 = 9.
        assertEquals(9f, nested.getCornerSize(bounds), 0f);
        // 4 - 6 = -2, held at 0.
        assertEquals(0f, new OffsetCornerSize(-6, new AbsoluteCornerSize(4)).getCornerSize(bounds), 0f);
    }

    @Test
    public void cutCornerIsAStraightLineOfLengthTimesSize() {
        ShapePath outline = new ShapePath();
        // Interpolation 0.5 with size 40 cuts 0.5 × 40 = 20 along each axis, so the path's box is
        // 20 by 20 from the origin.
        new CutCornerTreatment().getCornerPath(outline, 0.5f, 40f);
        RectF box = new RectF();
        outline.path.computeBounds(box, true);
        assertEquals(new RectF(0, 0, 20, 20), box);
    }

    @Test
    public void editTextSummaryShowsTheStoredText() {
        EditTextPreference pref = new EditTextPreference(RuntimeEnvironment.getApplication());
        ConfigValueProvider summary = new ConfigValueProvider(0);
        // With no text stored, the summary is the not_set string read through pref.b.
        assertEquals(pref.b.getString(androidx.preference.R$string.not_set), summary.provideSummary(pref));
        pref.setText("Anna");
        assertEquals("Anna", summary.provideSummary(pref));
    }
}
