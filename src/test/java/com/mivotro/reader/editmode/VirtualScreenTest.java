package com.mivotro.reader.editmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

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
        float x = 200, y = 200, step = screen.editText.getWidth() / 20f + 5;
        screen.editText.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 2; i++) // the first move picks the axis, the second steps
            screen.editText.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 * i, MotionEvent.ACTION_MOVE, x + i * dx * step, y + i * dy * step, 0));
        screen.editText.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x + 2 * dx * step, y + 2 * dy * step, 0));
    }

    private static String selected(VirtualScreenActivity screen) {
        return screen.text.substring(screen.editText.getSelectionStart(), screen.editText.getSelectionEnd());
    }

    /** OCR lines open as one text with the first line selected; drags move by line, then by character, wrapping at the end. */
    @Test
    public void opensLinesAndMovesByLineAndCharacter() throws Exception {
        TestServer.ensureRunning();
        TalkBackService service = Robolectric.setupService(TalkBackService.class);
        java.lang.reflect.Method connect = TalkBackService.class.getDeclaredMethod("onServiceConnected");
        connect.setAccessible(true);
        connect.invoke(service);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VirtualScreenActivity.class)
                .putStringArrayListExtra("all", new ArrayList<>(Arrays.asList("Rain today", "Sun tomorrow")));
        VirtualScreenActivity screen = Robolectric.buildActivity(VirtualScreenActivity.class, intent).setup().get();
        TestServer.idle();
        assertEquals("Rain today\nSun tomorrow", screen.text);
        assertEquals("Rain today", selected(screen));
        assertTrue(screen.editText.getWidth() > 0);

        drag(screen, 0, 1);
        assertEquals("Sun tomorrow", selected(screen).trim());
        drag(screen, 1, 0);
        int at = screen.editText.getSelectionStart();
        assertEquals(1, screen.editText.getSelectionEnd() - at);
        drag(screen, -1, 0);
        assertEquals(at - 1, screen.editText.getSelectionStart());
        drag(screen, 0, -1);
        assertEquals("Rain today", selected(screen).trim());
    }
}
