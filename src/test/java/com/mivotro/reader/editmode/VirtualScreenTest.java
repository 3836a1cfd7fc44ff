/*
 * Checks how VirtualScreenActivity moves its selection. Slow one-finger drags step by line or by
 * character, quick one-finger flings step by the current unit, and two-finger flings switch
 * granularity between 0, lines, and 1, phrases. Gestures are synthesized MotionEvents with chosen
 * coordinates and times. fling first runs the main looper so an earlier gesture's timing cannot
 * merge with the new one, and idles TestServer afterwards. Results are read back as the selected
 * substring of screen.text, and fling and selected are shared with the edit tests.
 */
package com.mivotro.reader.editmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mivotro.reader.ServiceDriver;
import com.mivotro.reader.TalkBackService;
import com.mivotro.reader.TestServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VirtualScreenTest {
    /** A slow one-finger drag from the middle by dx, dy (in steps past the move threshold). */
    private static void drag(VirtualScreenActivity screen, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        // Each step is a twentieth of the EditText width plus 5 px, just past that distance. With
        // a width of 400 the step is 25 px, so a drag with dx 1 moves to x 225, then 250, and
        // lifts at 250.
        float x = 200, y = 200, step = screen.editText.getWidth() / 20f + 5;
        screen.editText.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 2; i++) // the first move picks the axis, the second steps
            screen.editText.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 * i, MotionEvent.ACTION_MOVE, x + i * dx * step, y + i * dy * step, 0));
        screen.editText.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x + 2 * dx * step, y + 2 * dy * step, 0));
    }

    /** A quick fling by dx, dy px with one or two fingers (the second beside the first). */
    static void fling(VirtualScreenActivity screen, int fingers, float dx, float dy) throws Exception {
        // Idles 1000 ms before a two-finger fling and 400 ms before a one-finger one, so the new
        // gesture starts clear of the last.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(fingers == 2 ? 1000 : 400));
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        // at[0], at[1] and at[2] hold the start, halfway and end positions, at k/2 of dx and dy.
        // With dy 300, y runs 200, 350, 500.
        MotionEvent.PointerCoords[][] at = new MotionEvent.PointerCoords[3][fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            for (int k = 0; k < 3; k++) {
                at[k][i] = new MotionEvent.PointerCoords();
                at[k][i].x = 100 + 80 * i + dx * k / 2;
                at[k][i].y = 200 + dy * k / 2;
            }
        }
        // ACTION_DOWN carries a pointer count of 1, so only the first finger goes down here; the
        // moves then carry every finger.
        screen.editText.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, at[0], 0, 0, 1, 1, 0, 0, 0, 0));
        if (fingers == 2)
            screen.editText.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, at[0], 0, 0, 1, 1, 0, 0, 0, 0));
        screen.editText.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, fingers, props, at[1], 0, 0, 1, 1, 0, 0, 0, 0));
        screen.editText.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, fingers, props, at[2], 0, 0, 1, 1, 0, 0, 0, 0));
        if (fingers == 2)
            screen.editText.dispatchTouchEvent(MotionEvent.obtain(t, t + 45, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, at[2], 0, 0, 1, 1, 0, 0, 0, 0));
        screen.editText.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, props, at[2], 0, 0, 1, 1, 0, 0, 0, 0));
        TestServer.idle();
    }

    /**
     * Reads start before end, so substring throws if the selection's start lies after its end.
     */
    static String selected(VirtualScreenActivity screen) {
        return screen.text.substring(screen.editText.getSelectionStart(), screen.editText.getSelectionEnd());
    }

    /** OCR lines open as one text with the first line selected; drags move by line, then by character, wrapping at the end. */
    @Test
    public void opensLinesAndMovesByLineAndCharacter() throws Exception {
        TestServer.ensureRunning();
        TalkBackService service = ServiceDriver.connect();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VirtualScreenActivity.class)
                .putStringArrayListExtra("all", new ArrayList<>(Arrays.asList("Rain today", "Sun tomorrow")));
        VirtualScreenActivity screen = Robolectric.buildActivity(VirtualScreenActivity.class, intent).setup().get();
        TestServer.idle();
        assertEquals("Rain today\nSun tomorrow", screen.text);
        assertEquals("Rain today", selected(screen));
        // A laid-out width matters because drag's step is computed from it.
        assertTrue(screen.editText.getWidth() > 0);

        drag(screen, 0, 1);
        // trim lets the selected line carry whitespace at either end.
        assertEquals("Sun tomorrow", selected(screen).trim());
        drag(screen, 1, 0);
        int at = screen.editText.getSelectionStart();
        // A horizontal drag leaves a one-character selection.
        assertEquals(1, screen.editText.getSelectionEnd() - at);
        drag(screen, -1, 0);
        // The opposite drag steps back by exactly one character.
        assertEquals(at - 1, screen.editText.getSelectionStart());
        drag(screen, 0, -1);
        assertEquals("Rain today", selected(screen).trim());
    }

    /** A two-finger fling down picks phrases, one up lines (paragraphs) again; one-finger flings move by that unit and at the ends select the last or first unit again (what the code calls its wrap). */
    @Test
    public void movesByPhraseAndParagraphAndStopsAtTheEnds() throws Exception {
        TestServer.ensureRunning();
        TalkBackService service = ServiceDriver.connect();
        VirtualScreenActivity.pendingText = "Tea time\nCake, jam. Scones!\nBye";
        VirtualScreenActivity screen = Robolectric.buildActivity(VirtualScreenActivity.class).setup().get();
        TestServer.idle();
        fling(screen, 2, 0, 300);
        assertEquals(1, screen.granularity);
        java.util.List<String> seen = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            fling(screen, 1, 0, 300);
            seen.add(selected(screen));
        }
        for (int i = 0; i < 7; i++) {
            fling(screen, 1, 0, -300);
            seen.add(selected(screen));
        }
        fling(screen, 2, 0, -300);
        assertEquals(0, screen.granularity);
        for (int i = 0; i < 3; i++) {
            fling(screen, 1, 0, 300);
            seen.add(selected(screen));
        }
        for (int i = 0; i < 3; i++) {
            fling(screen, 1, 0, -300);
            seen.add(selected(screen));
        }
        // With Tea time\nCake, jam. Scones!\nBye and Tea time selected, phrase flings down give
        // Cake, jam, Scones, Bye, then Bye again at the end. Seven up give Scones, jam, Cake,
        // time, Tea, then Tea twice at the start. Line flings then give the middle line, Bye, Bye
        // and back up to Tea time, Tea time.
        assertEquals(Arrays.asList("Cake", "jam", "Scones", "Bye", "Bye", "Scones", "jam", "Cake", "time", "Tea", "Tea", "Tea",
                "Cake, jam. Scones!", "Bye", "Bye", "Cake, jam. Scones!", "Tea time", "Tea time"), seen);
    }

    /** By phrase, the ends select the last phrase and the first word again also where separators trail or lead the text. */
    @Test
    public void phraseStepsAtTheEndsPassTrailingAndLeadingSeparators() throws Exception {
        ServiceDriver.connect();
        VirtualScreenActivity.pendingText = "...Go on. Stop!";
        VirtualScreenActivity screen = Robolectric.buildActivity(VirtualScreenActivity.class).setup().get();
        TestServer.idle();
        fling(screen, 2, 0, 300); // by phrase
        java.util.List<String> seen = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            fling(screen, 1, 0, i < 2 ? 300 : -300);
            seen.add(selected(screen));
        }
        // The leading dots form no unit, so stepping up stops on Go. At the other end, Stop! is
        // kept with its exclamation mark and selected again.
        assertEquals(Arrays.asList("Stop!", "Stop!", "on", "Go", "Go", "Go"), seen);
    }
}
