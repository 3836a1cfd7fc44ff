package com.mivotro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

import app.camera.AppSettings;
import app.camera.ScreenshotTask;
import app.camera.ScreenshotTask13;
import app.dallator.GestureBounds;
import app.dialog.OcrOverlayView;

/** Screen OCR from the service: a screenshot with real text, recognised and spoken or shown as an overlay. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ScreenRecognitionTest {
    TalkBackService service;

    @Before
    public void connect() {
        AppSettings.resetAll();
        service = Robolectric.setupService(TalkBackService.class);
        service.onServiceConnected();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        service.lastSpoken = "";
    }

    @After
    public void stop() {
        service.onUnbind(null);
    }

    /** A screen shot: black text lines on white. */
    static Bitmap screen(String... lines) {
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(56);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 60, 400 + i * 120, paint);
        }
        return bitmap;
    }

    @Test
    public void spokenOcrReadsTheScreenText() throws Exception {
        new ScreenshotTask13(service).onScreenshot(screen("HELLO READER", "OPEN 42"));
        TestServer.waitFor(() -> service.lastSpoken.contains("HELLO"));
        assertTrue(service.lastSpoken, service.lastSpoken.contains("READER") && service.lastSpoken.contains("42"));
    }

    @Test
    public void overlayShowsTheLinesAndATapTapsTheScreenThere() throws Exception {
        new ScreenshotTask(service, 27).onScreenshot(screen("SETTINGS", "BLUETOOTH"));
        TestServer.waitFor(() -> OcrOverlayView.instance != null);
        OcrOverlayView overlay = OcrOverlayView.instance;
        assertSame(overlay, service.floatingWindowOwner);
        View cell = overlay.findViewById(0x7f000000);
        GestureBounds bounds = (GestureBounds) cell.getTag();
        assertEquals("S", bounds.text);
        cell.performClick();
        assertTrue(service.floatingWindowOwner == null && OcrOverlayView.instance == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(shadowOf(service).getGesturesDispatched().isEmpty());
    }

    @Test
    public void aFailedScreenshotSpeaksTheError() {
        shadowOf(service).setTakeScreenshotErrorCode(1);
        service.executeAction("ocr_speak");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(service.getString(R.string.screenshot_error), service.lastSpoken);
    }
}
