/*
 * Drives CameraActivity under Robolectric against a local test server: connect starts the server,
 * connects TalkBackService, grants camera and microphone and stores a token for a fresh account,
 * and each test feeds pictures or NV21 preview frames it draws itself into the preview's
 * callbacks. Results are read from service.lastSpoken, mostly through TestServer.waitFor because
 * answers arrive asynchronously. The main looper is paused, so posted work runs only when a test
 * idles it; ShadowYuvImage supplies the JPEG encoding that frame handling uses.
 */
package com.mivotro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import app.camera.AppSettings;
import app.dallator.AppHelper;
import app.dallator.TokenStore;

/** The AI camera: pictures and preview frames made here (drawn text, a coloured object) go through the app's camera callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.ShadowYuvImage.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class CameraTest {
    /**
     * The service the activity speaks through; tests read lastSpoken and other state from it.
     */
    TalkBackService service;
    final ArrayList<String> spoken = new ArrayList<>();

    @Before
    public void connect() throws Exception {
        TestServer.ensureRunning();
        // Clears preferences left by an earlier test, such as ai_camera.
        AppSettings.resetAll();
        service = Robolectric.setupService(TalkBackService.class);
        // setupService only creates the service; the connection callback is called by hand.
        service.onServiceConnected();
        // Runs the work the connection posted, which a paused looper would otherwise never
        // execute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The nanoTime suffix makes every test register a new account, so runs never collide on an
        // existing email.
        TokenStore.saveLoginToken(RuntimeEnvironment.getApplication(), login("cam" + System.nanoTime() + "@example.org"));
    }

    @After
    public void stop() {
        service.onUnbind(null);
    }

    static String post(String route, String form) throws Exception {
        // setDoOutput makes the request a POST carrying the form body.
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.URL + route).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The reply is read whole as UTF-8; an HTTP error status makes getInputStream throw.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A new account on the server stand-in; its token. */
    static String login(String email) throws Exception {
        String e = URLEncoder.encode(email, "UTF-8");
        // Registering takes three calls: ask for a code, register with the code the server mailed,
        // then log in.
        post("xz_login.php", "func=send_register&email=" + e);
        post("xz_login.php", "func=register&email=" + e + "&pw=pw1&code=" + TestServer.mailedCode(email));
        String reply = post("xz_login.php", "func=login&email=" + e + "&pw=pw1");
        // Keeps only the token's value; if the reply has no token the pattern does not match and
        // the whole reply comes back unchanged.
        return reply.replaceAll(".*\"token\":\"([^\"]*)\".*", "$1");
    }

    CameraActivity open() {
        // The pref must be set before the activity is built; without it the activity shows the
        // turn-on warning and no preview, as the first test checks.
        AppHelper.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("ai_camera", true).commit();
        // setup runs create, start and resume.
        CameraActivity a = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The surface comes up: the app's own callback opens the (shadow) camera.
        for (SurfaceHolder.Callback cb : shadowOf(a.preview).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(a.preview.getHolder());
        return a;
    }

    static byte[] jpeg(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    static Bitmap text(int w, int h, float size, String... lines) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(size);
        // Lines start at w/12 with the first baseline at h/3 and each next one 1.5 text sizes
        // lower: 1200 by 900 at size 90 puts x at 100 and baselines at 300 and 435.
        for (int i = 0; i < lines.length; i++) c.drawText(lines[i], w / 12f, h / 3f + i * size * 1.5f, p);
        return b;
    }

    /** A red ball on white; x is the ball's centre, -1 for none. */
    static Bitmap ball(int w, int h, int x) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(Color.RED);
        // The radius is h/4 on the horizontal centre line; for 640 by 480 at x 540 the ball spans
        // 420 to 660, mostly right of centre and clipped at the edge.
        if (x >= 0) c.drawCircle(x, h / 2f, h / 4f, p);
        return b;
    }

    /** NV21 bytes of a bitmap, as the camera delivers preview frames. */
    static byte[] nv21(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        // A full-size luma plane followed by interleaved chroma at half resolution both ways, so
        // 640 by 480 takes 460800 bytes.
        byte[] out = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            int c = b.getPixel(x, y), r = (c >> 16) & 255, g = (c >> 8) & 255, bl = c & 255;
            // Integer BT.601 luma; in Java + binds tighter than >>, so the 128 is added before the
            // shift. White gives (220 × 255 + 128) >> 8 = 219, plus 16 = 235.
            out[y * w + x] = (byte) Math.max(0, Math.min(255, (66 * r + 129 * g + 25 * bl + 128 >> 8) + 16));
            // One chroma pair per 2 by 2 block, taken from its top-left pixel.
            if (y % 2 == 0 && x % 2 == 0) {
                // Each chroma row holds w/2 pairs of two bytes, i.e. w bytes, and x is even here,
                // so the pair for (x, y) starts at w*h + (y/2)*w + x.
                int i = w * h + (y / 2) * w + x;
                // NV21 stores V before U.
                out[i] = (byte) Math.max(0, Math.min(255, (112 * r - 94 * g - 18 * bl + 128 >> 8) + 128));
                out[i + 1] = (byte) Math.max(0, Math.min(255, (-38 * r - 74 * g + 112 * bl + 128 >> 8) + 128));
            }
        }
        return out;
    }

    static View find(View v, String text) {
        // Button, RadioButton and Switch are TextViews too, so controls are found by their label;
        // the search is depth-first and returns the first match or null.
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static void frame(CameraActivity a, Bitmap b) {
        Camera.Parameters params = a.preview.camera.getParameters();
        // The preview size is set to the bitmap's so the frame bytes are read with the right width
        // and height.
        params.setPreviewSize(b.getWidth(), b.getHeight());
        a.preview.camera.setParameters(params);
        // Calls the app's frame callback directly, since the shadow camera delivers no frames.
        a.preview.onPreviewFrame(nv21(b), a.preview.camera);
    }

    /** Robolectric has no YuvImage: the NV21 frame is turned back into pixels and JPEG-encoded, as the device does. */
    @Implements(YuvImage.class)
    public static class ShadowYuvImage {
        @RealObject YuvImage real;

        @Implementation
        protected boolean compressToJpeg(Rect r, int quality, OutputStream out) {
            int w = real.getWidth(), h = real.getHeight();
            byte[] d = real.getYuvData();
            int[] px = new int[w * h];
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
                // (x & ~1) rounds x down to even, so both pixels of a pair read the chroma that
                // nv21 wrote for them.
                int i = w * h + (y / 2) * w + (x & ~1);
                int Y = (d[y * w + x] & 255) - 16, V = (d[i] & 255) - 128, U = (d[i + 1] & 255) - 128;
                // Inverse of nv21's formulas: white's Y of 235 gives (298 × 219 + 128) >> 8 = 255
                // again.
                int R = (298 * Y + 409 * V + 128) >> 8, G = (298 * Y - 100 * U - 208 * V + 128) >> 8, B = (298 * Y + 516 * U + 128) >> 8;
                px[y * w + x] = Color.rgb(Math.max(0, Math.min(255, R)), Math.max(0, Math.min(255, G)), Math.max(0, Math.min(255, B)));
            }
            return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    @Test
    public void withTheCameraOffAWarningTurnsItOn() {
        // Built without the ai_camera pref, so the warning dialog appears instead of a preview.
        CameraActivity a = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertNull(a.preview);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHelper.getBooleanPref(a, "ai_camera", false));
        assertNotNull(a.preview);
        assertNotNull(find(a.getWindow().getDecorView(), a.getString(R.string.scan)));
    }

    @Test
    public void aPictureInTextModeIsReadAndAnEmptyOneFails() throws Exception {
        CameraActivity a = open();
        ((RadioButton) find(a.getWindow().getDecorView(), a.getString(R.string.aw))).performClick();
        // R.string.aw's radio button selects text mode, 1.
        assertEquals(1, a.mode);
        a.langCode = "en";
        // get_picture asks the camera for a picture; the JPEG is then delivered by hand.
        find(a.getWindow().getDecorView(), a.getString(R.string.get_picture)).performClick();
        // The camera hands its JPEG to the app's picture callback (Robolectric's own is empty).
        a.preview.onPictureTaken(jpeg(text(1200, 900, 90, "CAMERA READS", "TEXT 2026")), a.preview.camera);
        // Waits until the reading is spoken; both drawn lines must be in it.
        TestServer.waitFor(() -> service.lastSpoken.contains("READS"));
        assertTrue(service.lastSpoken, service.lastSpoken.contains("2026"));
        assertTrue(a.preview.getContentDescription().toString().contains("CAMERA"));
        // A blank page: no text, the failure is told.
        service.lastSpoken = "";
        a.preview.onPictureTaken(jpeg(ball(800, 600, -1)), a.preview.camera);
        TestServer.waitFor(() -> service.lastSpoken.equals(a.getString(2131755592)));
    }

    @Test
    public void descriptionModeDescribesThePicture() throws Exception {
        CameraActivity a = open();
        // With no radio button chosen the camera starts in description mode, 2.
        assertEquals(2, a.mode);
        // A tap on the preview takes the picture.
        long t = SystemClock.uptimeMillis();
        a.preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        a.preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, 300, 0));
        // Right after the tap, before any picture arrives, the preview announces processing.
        assertEquals(a.getString(R.string.processing), a.preview.getContentDescription());
        a.preview.onPictureTaken(jpeg(ball(900, 600, 450)), a.preview.camera);
        TestServer.waitFor(() -> service.lastSpoken.contains("pixels"));
        assertTrue(service.lastSpoken, service.lastSpoken.contains("600 by 900"));
    }

    @Test
    public void continuousScanReadsFramesOneAfterAnother() throws Exception {
        CameraActivity a = open();
        ((RadioButton) find(a.getWindow().getDecorView(), a.getString(R.string.aw))).performClick();
        a.langCode = "en";
        // Continuous scan reads preview frames rather than taken pictures.
        a.continuousSwitch.setChecked(true);
        frame(a, text(640, 480, 60, "FIRST PAGE"));
        TestServer.waitFor(() -> service.lastSpoken.contains("FIRST"));
        // Moves the last frame's recorded time 2 s back, so the second frame counts as coming 2 s
        // after the first.
        a.lastFrameTime -= 2000;
        frame(a, text(640, 480, 60, "SECOND PAGE"));
        TestServer.waitFor(() -> service.lastSpoken.contains("SECOND"));
    }

    @Test
    public void aSpokenThingIsLookedForUntilFound() throws Exception {
        CameraActivity a = open();
        // Pressing the voice button starts recognition; the shadow recognizer then reports what
        // was said.
        View voice = find(a.getWindow().getDecorView(), a.getString(R.string.start_voice_input));
        long t = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Bundle results = new Bundle();
        ArrayList<String> said = new ArrayList<>();
        said.add("red");
        // "results_recognition" is the key SpeechRecognizer.RESULTS_RECOGNITION uses for the
        // candidate list.
        results.putStringArrayList("results_recognition", said);
        shadowOf(a.speechHelper.recognizer).triggerOnResults(results);
        TestServer.waitFor(() -> a.pendingQuestion != null);
        assertEquals("red", a.pendingQuestion);
        // A frame with no ball leaves the question pending.
        frame(a, ball(640, 480, -1));
        // Lets queued work finish before checking that the question is still pending.
        TestServer.idle();
        assertEquals("red", a.pendingQuestion);
        // As in continuous scan, the frame time is moved back, here by 1 s, before the next frame.
        a.lastFrameTime -= 1000;
        // The ball centred at 540 of 640 lies right of the centre at 320; finding it clears the
        // question, and the answer names the side.
        frame(a, ball(640, 480, 540));
        TestServer.waitFor(() -> a.pendingQuestion == null);
        TestServer.waitFor(() -> service.lastSpoken.contains("右边"));
    }

    static void fling(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // The midpoint move between down and up makes a 40 ms fling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void horizontalFlingsChangeTheLanguageAndAnnounceIt() {
        CameraActivity a = open();
        ((RadioButton) find(a.getWindow().getDecorView(), a.getString(R.string.aw))).performClick();
        assertEquals("en", a.langCode);
        // A 230 px move to the left steps the reading language from en to ja and speaks its name.
        fling(a.preview, 250, 200, 20, 205);
        assertEquals("ja", a.langCode);
        assertEquals(a.getString(R.string.scan_lang_ja), service.lastSpoken);
        // Two moves to the right from ja end on zh.
        fling(a.preview, 20, 200, 250, 205);
        fling(a.preview, 20, 200, 250, 205);
        assertEquals("zh", a.langCode);
        // Too short a move changes nothing.
        fling(a.preview, 100, 200, 105, 201);
        assertEquals("zh", a.langCode);
        // Outside text mode the target language changes instead.
        a.describeRadioButton.performClick();
        // In description mode a right fling sets langTag to zh and speaks its display language.
        fling(a.preview, 20, 200, 250, 205);
        assertEquals("zh", a.langTag);
        assertEquals(new java.util.Locale("zh").getDisplayLanguage(), service.lastSpoken);
    }

    static void say(CameraActivity a, String words) {
        Bundle results = new Bundle();
        ArrayList<String> said = new ArrayList<>();
        said.add(words);
        results.putStringArrayList("results_recognition", said);
        // Hands the phrase to the recognizer's listener as if it had been heard.
        shadowOf(a.speechHelper.recognizer).triggerOnResults(results);
    }

    /** The visual question radio: after 3 s the app listens; a too-short question is asked again; the answer comes from the frame and listening starts again after it is spoken. */
    @Test
    public void aVisualQuestionIsAnsweredFromTheFrameAndListeningGoesOn() throws Exception {
        CameraActivity a = open();
        a.questionRadioButton.performClick();
        // Question mode starts listening only after 3 s, hence the idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, a.mode);
        android.content.Intent first = shadowOf(a.speechHelper.recognizer).getLastRecognizerIntent();
        assertNotNull(first);
        // "ab" is too short to keep, so no prompt is set and listening restarts with a new intent.
        say(a, "ab");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(a.pendingPrompt);
        android.content.Intent again = shadowOf(a.speechHelper.recognizer).getLastRecognizerIntent();
        assertTrue(again != first);
        say(a, "what colour is it");
        // A real question becomes the pending prompt, which the next frame answers.
        TestServer.waitFor(() -> a.pendingPrompt != null);
        frame(a, ball(640, 480, 320));
        // The frame takes the prompt at once, before the answer is spoken.
        assertNull(a.pendingPrompt);
        TestServer.waitFor(() -> service.lastSpoken.contains("red"));
        // The engine reports the answer spoken (Robolectric's TTS does at once): listening starts again.
        TestServer.waitFor(() -> service.pendingRunnable == null);
        assertTrue(shadowOf(a.speechHelper.recognizer).getLastRecognizerIntent() != again);
        assertEquals(3, a.speechHelper.state);
    }

    /** The prev/next buttons and vertical flings zoom in and out by 5 steps, spoken as x.y times, within 0..max. */
    @Test
    public void buttonsAndVerticalFlingsZoomAndSayHowFar() {
        CameraActivity a = open();
        String times = a.getString(R.string.times);
        // The device's camera zooms up to 8 steps.
        Camera.Parameters p = a.preview.camera.getParameters();
        // max-zoom 8 makes steps of 5 reach the limit.
        p.set("max-zoom", 8);
        p.setZoom(0);
        a.preview.camera.setParameters(p);
        // prev zooms in by 5, from 0 to 5, spoken as 5/10, "0.5", followed by the times text.
        find(a.getWindow().getDecorView(), a.getString(R.string.prev)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(5, a.preview.camera.getParameters().getZoom());
        assertEquals(0.5f + times, service.lastSpoken);
        // An upward fling zooms in 5 more; 10 is capped at 8, spoken "0.8".
        fling(a.preview, 200, 400, 205, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(8, a.preview.camera.getParameters().getZoom());
        assertEquals(0.8f + times, service.lastSpoken);
        // Down fling, next and down fling each zoom out by 5: 8 to 3, then 0, then held at 0.
        fling(a.preview, 200, 100, 200, 400);
        find(a.getWindow().getDecorView(), a.getString(R.string.next)).performClick();
        fling(a.preview, 200, 100, 200, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, a.preview.camera.getParameters().getZoom());
        assertEquals(0.0f + times, service.lastSpoken);
    }

    @Test
    public void theNavigateSwitchTurnsTheTorchOnAndOff() {
        CameraActivity a = open();
        android.widget.Switch torch = (android.widget.Switch) find(a.getWindow().getDecorView(), a.getString(R.string.navigate));
        // Robolectric's parameters list no flash modes, so torch support is declared first.
        shadowOf(a.preview.camera.getParameters()).setSupportedFlashModes("off", "torch"); // this camera has a torch
        torch.performClick();
        assertEquals("torch", a.preview.camera.getParameters().getFlashMode());
        torch.performClick();
        assertEquals("off", a.preview.camera.getParameters().getFlashMode());
    }

    /** A camera without a flash and without continuous focus (Robolectric's lists "auto" focus only): the surface set-up and the torch switch set neither, as setParameters would throw. */
    @Test
    public void modesTheCameraDoesNotListAreNotSet() {
        CameraActivity a = open();
        shadowOf(a.preview.camera.getParameters()).setSupportedFlashModes();
        // Repeats the surface set-up while no flash mode is listed.
        for (SurfaceHolder.Callback cb : shadowOf(a.preview).getFakeSurfaceHolder().getCallbacks()) cb.surfaceChanged(a.preview.getHolder(), 0, 640, 480);
        find(a.getWindow().getDecorView(), a.getString(R.string.navigate)).performClick();
        // Focus stays at the only listed mode.
        assertEquals("auto", a.preview.camera.getParameters().getFocusMode());
        assertNull(a.preview.camera.getParameters().getFlashMode());
    }

    /** A camera that another app holds: opening it throws. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends org.robolectric.shadows.ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void aCameraInUseLeavesTheScreenWithoutACameraUntilTheSurfaceGoes() {
        CameraActivity a = open();
        // open threw, so no camera was kept.
        assertNull(a.preview.camera);
        // Destroying the surface without a camera must not throw and leaves it null.
        for (SurfaceHolder.Callback cb : shadowOf(a.preview).getFakeSurfaceHolder().getCallbacks()) cb.surfaceDestroyed(a.preview.getHolder());
        assertNull(a.preview.camera);
    }

    /** The two-finger double tap (the screen-on action) stops listening while the camera is in front, and back to OCR. */
    @Test
    public void theScreenOnActionStopsListeningOnlyWhileTheCameraIsInFront() {
        // The controller is kept so the activity can be paused and resumed later.
        org.robolectric.android.controller.ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class);
        AppHelper.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("ai_camera", true).commit();
        CameraActivity a = c.setup().get();
        a.questionRadioButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The recognizer reports it is ready, which sets the activity's speechState to 5.
        shadowOf(a.speechHelper.recognizer).triggerOnReadyForSpeech(new Bundle());
        assertEquals(5, a.speechState);
        // The service's gesture 20 stops listening and moves the radio from question to
        // description.
        service.onGesture(20);
        assertTrue(a.describeRadioButton.isChecked());
        assertTrue(!a.questionRadioButton.isChecked());
        // While paused the activity withdraws its play-pause action from the service; resuming
        // restores it.
        c.pause();
        assertNull(service.playPauseAction);
        c.resume();
        assertNotNull(service.playPauseAction);
    }

    /** Without the microphone permission the question asks for it; granting it (request 1234) must not rebuild the camera screen. */
    @Test
    public void grantingTheMicrophoneKeepsTheCameraScreen() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        CameraActivity a = open();
        a.questionRadioButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Without the permission the app speaks the need for it and creates no speech helper.
        assertEquals(a.getString(R.string.need_record_audio), service.lastSpoken);
        assertNull(a.speechHelper);
        // Kept to check that the grant does not replace the preview.
        app.camera2.CameraPreview shown = a.preview;
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Grant result 0 is PERMISSION_GRANTED.
        a.onRequestPermissionsResult(1234, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        assertTrue(a.preview == shown);
        assertTrue(a.questionRadioButton.isChecked());
    }

    /** The camera screen is built only when the camera permission asked for is granted. */
    @Test
    public void onlyAGrantedCameraBuildsTheScreen() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        AppHelper.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("ai_camera", true).commit();
        CameraActivity a = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // A denied answer builds nothing; only the granted one creates the preview.
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(a.preview);
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(a.preview);
    }
}
