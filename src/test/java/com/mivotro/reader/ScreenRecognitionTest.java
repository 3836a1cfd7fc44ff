/*
 * Drives a connected TalkBackService with bitmaps drawn by screen() in place of real captures,
 * handing them straight to the screenshot callbacks and checking what is spoken, shown in the
 * overlay or dispatched as gestures. Native graphics mode makes the drawn text real pixels for
 * recognition, and under the paused looper posted work runs only when a test idles it. Tests that
 * reach the description, translation or tap jobs first start the test server and log in through
 * logIn(). Their replies arrive asynchronously, so these tests poll with TestServer.waitFor.
 */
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
import android.view.accessibility.AccessibilityNodeInfo;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import java.util.HashMap;
import android.graphics.Rect;
import app.camera.CallbackDispatcher;
import app.camera.NodeBoundsTask;
import app.service.TypedDelegate;
import app.dallator.AppHelper;
import app.util.DelayedRunnable;
import app.dallator.TokenStore;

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
import app.camera.SpeakScreenTextTask;
import app.dallator.OcrTextBox;
import app.dialog.OcrOverlayView;

/** Screen OCR from the service: a screenshot with real text, recognised and spoken or shown as an overlay. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ScreenRecognitionTest {
    /**
     * Recreated for every test in connect() and unbound in stop().
     */
    TalkBackService service;

    @Before
    public void connect() {
        // Settings are kept in static fields, and tests here set AppSettings.transAuto directly,
        // so they are reset before each test to keep one test's switches out of the next.
        AppSettings.resetAll();
        service = Robolectric.setupService(TalkBackService.class);
        service.onServiceConnected();
        // Under the paused looper the service's start-up work runs only here; clearing lastSpoken
        // afterwards leaves only what the test itself causes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        service.lastSpoken = "";
    }

    @After
    public void stop() {
        // Ends the service so the next test connects a fresh one.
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
        // The words of both lines must end up in one spoken string: the wait is for HELLO, then
        // READER and 42 are checked in the same text.
        new SpeakScreenTextTask(service).onScreenshot(screen("HELLO READER", "OPEN 42"));
        TestServer.waitFor(() -> service.lastSpoken.contains("HELLO"));
        assertTrue(service.lastSpoken, service.lastSpoken.contains("READER") && service.lastSpoken.contains("42"));
    }

    @Test
    public void overlayShowsTheLinesAndATapTapsTheScreenThere() throws Exception {
        // With 27, as in every overlay test here, the recognised text is shown as the
        // OcrOverlayView instead of being spoken.
        new ScreenshotTask(service, 27).onScreenshot(screen("SETTINGS", "BLUETOOTH"));
        TestServer.waitFor(() -> OcrOverlayView.instance != null);
        OcrOverlayView overlay = OcrOverlayView.instance;
        // The overlay becomes the service's floating window owner while it is shown.
        assertSame(overlay, service.floatingWindowOwner);
        // The view under this id is the first character cell; its tag is the box for the letter S
        // that starts SETTINGS.
        View cell = overlay.findViewById(0x7f000000);
        OcrTextBox bounds = (OcrTextBox) cell.getTag();
        assertEquals("S", bounds.text);
        cell.performClick();
        // Clicking a cell closes the overlay and clears the owner at once, before any gesture is
        // sent.
        assertTrue(service.floatingWindowOwner == null && OcrOverlayView.instance == null);
        // The tap on the screen under the overlay is dispatched only once the looper has run on,
        // so the overlay is gone before the tap lands.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(shadowOf(service).getGesturesDispatched().isEmpty());
    }

    @Test
    public void aFailedScreenshotSpeaksTheError() {
        // Error code 1 makes the shadow's takeScreenshot fail, so the action's failure path is
        // what gets spoken.
        shadowOf(service).setTakeScreenshotErrorCode(1);
        service.executeAction("ocr_speak");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(service.getString(R.string.screenshot_error), service.lastSpoken);
    }

    @Test
    public void theGestureKeysOfScreenTextAndDescriptionTakeAScreenshot() {
        shadowOf(service).setTakeScreenshotErrorCode(1);
        // Each key is stored only as the preference gesture_3 before gesture 3 is made; hearing
        // the screenshot error for both shows that each key leads to a screenshot request.
        for (String key : new String[] {"screen_ocr", "image_describe"}) { // as the gesture settings store them
            AppHelper.putStringPref(service, "gesture_3", key);
            service.lastSpoken = "";
            service.onGesture(3);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(key, service.getString(R.string.screenshot_error), service.lastSpoken);
        }
    }

    @Test
    public void overlayGesturesMoveThroughButtonsLinesAndCharactersAndItsButtonsCopyAndOpenTheLines() throws Exception {
        android.view.accessibility.AccessibilityManager manager = (android.view.accessibility.AccessibilityManager) service.getSystemService(android.content.Context.ACCESSIBILITY_SERVICE);
        // With the accessibility manager enabled and touch exploration on, the overlay's buttons,
        // lines and characters become items the service gestures below move through.
        shadowOf(manager).setEnabled(true);
        shadowOf(manager).setTouchExplorationEnabled(true);
        new ScreenshotTask(service, 27).onScreenshot(screen("SETTINGS", "BLUETOOTH"));
        TestServer.waitFor(() -> OcrOverlayView.instance != null);
        OcrOverlayView overlay = OcrOverlayView.instance;
        overlay.buttons.get(0).performAccessibilityAction(64, null); // the user touches the close button
        service.onGesture(4); // right: the next button
        // The second button speaks its label, the resource with this id.
        assertEquals(service.getString(2131755241), service.lastSpoken);
        service.onGesture(4);
        // The third step passes the copy button and lands on the first line, so all three buttons
        // come before the lines in the order.
        service.onGesture(4); // past the copy button to the first line
        assertEquals("SETTINGS", service.lastSpoken);
        service.onGesture(2); // down: its first character
        // A character is spoken first and followed by more words, so only the prefix is checked.
        assertTrue(service.lastSpoken, service.lastSpoken.startsWith("S "));
        service.onGesture(3); // left: back to the line
        assertEquals("SETTINGS", service.lastSpoken);

        // The buttons are 0 close, 1 open in the virtual screen and 2 copy; only the copy button
        // leaves the overlay open.
        overlay.buttons.get(2).performClick(); // copy all: the overlay stays
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) service.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // Copying ends every line with a newline, so SETTINGS and BLUETOOTH give
        // "SETTINGS\nBLUETOOTH\n".
        assertEquals("SETTINGS\nBLUETOOTH\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertSame(overlay, OcrOverlayView.instance);
        overlay.buttons.get(1).performClick(); // open the lines in the virtual screen
        assertTrue(OcrOverlayView.instance == null && service.floatingWindowOwner == null);
        android.content.Intent open = shadowOf(service).getNextStartedActivity();
        assertEquals(com.mivotro.reader.editmode.VirtualScreenActivity.class.getName(), open.getComponent().getClassName());
        // The virtual screen receives the recognised lines, in screen order, as the string list
        // extra "all".
        assertEquals(java.util.Arrays.asList("SETTINGS", "BLUETOOTH"), open.getStringArrayListExtra("all"));
    }

    /** Each character cell is as tall as its line; a line with no text takes no place among the actionable items. */
    @Test
    public void overlayCellsTakeTheLineHeightAndAnEmptyLineIsPassedOver() {
        android.view.accessibility.AccessibilityManager manager = (android.view.accessibility.AccessibilityManager) service.getSystemService(android.content.Context.ACCESSIBILITY_SERVICE);
        shadowOf(manager).setEnabled(true);
        shadowOf(manager).setTouchExplorationEnabled(true);
        // The overlay is built by hand in the order the window needs: items, then layout params
        // from updateWindowLayout, then addView with those params.
        OcrOverlayView overlay = new OcrOverlayView(service);
        // The first box has no text and the second holds OK; both are built with the same numbers
        // apart from text and vertical position.
        overlay.setOcrItems(new OcrTextBox[] {new OcrTextBox(60, "", 400, 300, 60, 0), new OcrTextBox(60, "OK", 520, 300, 60, 0)});
        overlay.updateWindowLayout();
        overlay.windowManager.addView(overlay, overlay.layoutParams);
        // Idling runs the layout pass, so the cell has a measured height to check.
        shadowOf(Looper.getMainLooper()).idle();
        // The first cell is 60 high, the same 60 both boxes were built with, not a height taken
        // from the text size.
        assertEquals(60, overlay.findViewById(0x7f000000).getHeight());
        overlay.buttons.get(2).performAccessibilityAction(64, null); // the copy button, the last one
        // From the last button, the next actionable item is OK: the empty line is skipped, and
        // navigate reports true.
        assertTrue(overlay.navigate(4)); // the next actionable item
        assertEquals("OK", service.lastSpoken);
        // The test added the view itself, so it removes it itself.
        overlay.windowManager.removeView(overlay);
    }

    /**
     * Arguments alternate key and value and fill a map for AppHelper.sendPost.
     */
    static HashMap<String, String> form(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    /** A user registered and logged in on the server stand-in. */
    static void logIn() throws Exception {
        // The nanosecond time makes each call register a new address, so repeated logins never
        // meet an account made earlier on the same running server.
        String email = "ocr" + System.nanoTime() + "@example.org";
        String url = AppHelper.resolveUrl("xz_login.php");
        // The steps must run in order: send_register makes the server mail a code,
        // TestServer.mailedCode reads it for register, and only then does login answer with a
        // token.
        AppHelper.sendPost(url, form("func", "send_register", "email", email), 10000);
        AppHelper.sendPost(url, form("func", "register", "email", email, "pw", "secret1", "code", TestServer.mailedCode(email)), 10000);
        JSONObject reply = new JSONObject(AppHelper.sendPost(url, form("func", "login", "email", email, "pw", "secret1"), 10000));
        // The saved token is what later description, translation and tap requests send.
        TokenStore.saveLoginToken(RuntimeEnvironment.getApplication(), reply.getString("token"));
    }

    @Test
    public void describingTheScreenNeedsALoginAndSpeaksTheAnswer() throws Exception {
        TestServer.ensureRunning();
        TokenStore.saveLoginToken(RuntimeEnvironment.getApplication(), "");
        new ScreenshotTask(service, 14).onScreenshot(screen("WEATHER"));
        // The reply arrives asynchronously, so the test waits until anything has been spoken.
        TestServer.waitFor(() -> !service.lastSpoken.isEmpty());
        assertEquals(service.getString(R.string.qwen_vision_error), service.lastSpoken);
        logIn();
        service.lastSpoken = "";
        new ScreenshotTask(service, 14).onScreenshot(screen("WEATHER"));
        TestServer.waitFor(() -> !service.lastSpoken.isEmpty());
        // The stand-in's description of the picture.
        assertTrue(service.lastSpoken, service.lastSpoken.contains("picture"));
    }

    @Test
    public void aDescriptionIsTranslatedToTheChosenLanguageBeforeItIsSpoken() throws Exception {
        TestServer.ensureRunning();
        logIn();
        // The preference trans_toov1 chooses the target language; with 16 the description is
        // translated before it is spoken.
        AppHelper.putStringPref(service, "trans_toov1", "en");
        new ScreenshotTask(service, 16).onScreenshot(screen("WEATHER"));
        TestServer.waitFor(() -> !service.lastSpoken.isEmpty());
        assertTrue(service.lastSpoken, service.lastSpoken.contains("picture"));
        // The stand-in's translation keeps the text; the reply is kept under the pair zh -> en.
        assertTrue(app.dallator.TranslationHelper.translationCache.containsKey("zhenov1" + service.lastSpoken));
    }

    @Test
    public void autoTranslationSpeaksTheTranslationAndKeepsIt() throws Exception {
        TestServer.ensureRunning();
        logIn();
        // Set directly on the static field; resetAll in connect() turns it off again for the next
        // test.
        AppSettings.transAuto = true;
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setText("Good evening");
        n.setVisibleToUser(true);
        // Hovering a visible node with text starts the automatic translation of its text.
        service.onHoverFocus(n, null);
        TestServer.waitFor(() -> service.lastSpoken.equals("Good evening"));
        // The cache key is the source language, the target language, ov1 and then the text.
        String key = "enzhov1Good evening";
        assertTrue(new JSONObject((String) app.dallator.TranslationHelper.translationCache.get(key)).getInt("code") == 0);
        // The stand-in translates to the same text: a kept reply with other words shows it is read again.
        app.dallator.TranslationHelper.translationCache.put(key, "{\"code\":0,\"data\":{\"trans_result\":{\"dst\":\"Buenas tardes\"}}}");
        service.lastSpoken = "";
        service.onHoverFocus(n, null);
        // A single idle is enough here, with no waiting on the server, for the kept reply to be
        // spoken.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Buenas tardes", service.lastSpoken);
    }

    @Test
    public void autoTranslationFallsBackToTheSpokenText() throws Exception {
        TestServer.ensureRunning();
        // With the token replaced, the translation request fails and the node's own text is spoken
        // instead.
        TokenStore.saveLoginToken(RuntimeEnvironment.getApplication(), "");
        AppSettings.transAuto = true;
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setText("Good morning");
        n.setVisibleToUser(true);
        service.onHoverFocus(n, null);
        TestServer.waitFor(() -> service.lastSpoken.equals("Good morning"));
    }

    @Test
    public void liveCaptionSpeaksTheAreaRetriesFailuresAndStops() throws Exception {
        // Robolectric's own screen shots can't be read as bitmaps: they fail here, and a screen
        // with text is handed to the loop as a capture would.
        shadowOf(service).setTakeScreenshotErrorCode(1);
        // The first caption action starts the live caption; its own screenshot fails under error
        // code 1.
        service.executeAction("caption");
        shadowOf(Looper.getMainLooper()).idle();
        // The capture is handed in as the loop would get it: dispatcher 0 with a DelayedRunnable
        // of kind 27 over the service's ocrRect, and the text on the fourth line at baseline 760,
        // below the middle of the 1280-high screen.
        new CallbackDispatcher(0, new DelayedRunnable(service, 27, service.ocrRect)).onScreenshot(screen("", "", "", "CAPTION ONE")); // the empty area stands for the lower half
        TestServer.waitFor(() -> service.lastSpoken.contains("CAPTION"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A scheduled task remaining after two seconds shows the loop has queued another round.
        assertFalse(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
        // A second caption action stops the loop; after two more seconds nothing is left on the
        // main looper.
        service.executeAction("caption");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
    }

    @Test
    public void describingAnIconCropsToItsBoundsAndRefusesTinyOnes() throws Exception {
        TestServer.ensureRunning();
        logIn();
        AccessibilityNodeInfo tiny = AccessibilityNodeInfo.obtain();
        tiny.setVisibleToUser(true);
        // The bounds are 8 px wide (100 to 108) and 200 high.
        tiny.setBoundsInScreen(new Rect(100, 100, 108, 300));
        new TypedDelegate(29, new NodeBoundsTask(service, tiny, 2)).onScreenshot(screen("ICON"));
        // Checked with no wait: the tiny node is refused with ocr_fail before any request is made.
        assertEquals(service.getString(R.string.ocr_fail), service.lastSpoken);
        AccessibilityNodeInfo icon = AccessibilityNodeInfo.obtain();
        icon.setVisibleToUser(true);
        icon.setBoundsInScreen(new Rect(40, 320, 400, 440));
        service.lastSpoken = "";
        new TypedDelegate(29, new NodeBoundsTask(service, icon, 2)).onScreenshot(screen("ICON"));
        TestServer.waitFor(() -> !service.lastSpoken.isEmpty());
        assertTrue(service.lastSpoken, service.lastSpoken.contains("360 by 120 pixels")); // described from the crop, not answered as a question
    }

    /** The centre of each dispatched gesture's first stroke, and the stroke count and length of the first. */
    java.util.List<android.graphics.RectF> taps() {
        // Every call lets pending gestures run, which is why callers poll it inside waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the taps are a second apart
        java.util.List<android.graphics.RectF> out = new java.util.ArrayList<>();
        for (org.robolectric.shadows.ShadowAccessibilityService.GestureDispatch d : shadowOf(service).getGesturesDispatched()) {
            android.graphics.RectF box = new android.graphics.RectF();
            // The exact bounds of the first stroke's path; its centre is the point the stroke
            // touched.
            d.description().getStroke(0).getPath().computeBounds(box, true);
            out.add(box);
        }
        return out;
    }

    @Test
    public void aQuestionTapsTheNamedWordsInItsOrderAndANameNotShownFails() throws Exception {
        TestServer.ensureRunning();
        logIn();
        ScreenshotTask ask = new ScreenshotTask(service, 23);
        ask.prompt = "tap wifi, then settings";
        ask.onScreenshot(screen("", "", "SETTINGS", "WIFI"));
        // The prompt names WIFI first, so WIFI's tap comes first even though it is drawn below
        // SETTINGS.
        TestServer.waitFor(() -> taps().size() == 2);
        // WIFI is drawn on the line at y 760, SETTINGS at 640; text rises about 20 px above its baseline.
        assertEquals(740, taps().get(0).centerY(), 25);
        assertEquals(620, taps().get(1).centerY(), 25);
        // SETTINGS is drawn from x 60, so a centre between 60 and 400 lies on the word.
        assertTrue(taps().get(1).centerX() > 60 && taps().get(1).centerX() < 400);
        ScreenshotTask hold = new ScreenshotTask(service, 25);
        hold.prompt = "long press settings";
        hold.onScreenshot(screen("", "", "SETTINGS"));
        TestServer.waitFor(() -> taps().size() == 3);
        assertEquals(620, taps().get(2).centerY(), 25);
        // The long press must be a stroke of at least 100 ms, unlike the two plain taps.
        assertTrue(shadowOf(service).getGesturesDispatched().get(2).description().getStroke(0).getDuration() >= 100);
        ScreenshotTask twice = new ScreenshotTask(service, 24);
        twice.prompt = "double tap bluetooth";
        service.lastSpoken = "";
        // BLUETOOTH is not on this screen, so the double tap fails with qwen_vision_error and adds
        // no gesture; the count stays at 3.
        twice.onScreenshot(screen("", "", "SETTINGS"));
        TestServer.waitFor(() -> !service.lastSpoken.isEmpty());
        assertEquals(service.getString(R.string.qwen_vision_error), service.lastSpoken);
        assertEquals(3, taps().size());
    }

    /** A code-0 reply of the tap jobs without two numbers per point (empty, none, one number) fails as a refusal does. */
    @Test
    public void aReplyWithoutPointsIsAFailure() {
        // Kinds 23 to 25 crossed with three replies give nine cases; result() is called directly,
        // so the error is spoken before the assertion with no wait.
        for (int kind = 23; kind <= 25; kind++) for (String reply : new String[] {"{\"code\":0,\"data\":\"\"}", "{\"code\":0}", "{\"code\":0,\"data\":\"120\"}"}) {
            service.lastSpoken = "";
            new app.callback.MultiCallback(new ScreenshotTask(service, kind), kind, screen("SETTINGS")).result(reply);
            assertEquals(reply, service.getString(R.string.qwen_vision_error), service.lastSpoken);
        }
        // None of the nine replies led to a gesture.
        assertEquals(0, taps().size());
    }

    /** Start and end of a dispatched gesture's first stroke. */
    float[] stroke(int i) {
        // Measures the first stroke of gesture i as an open path.
        android.graphics.PathMeasure path = new android.graphics.PathMeasure(shadowOf(service).getGesturesDispatched().get(i).description().getStroke(0).getPath(), false);
        float[] start = new float[2], end = new float[2];
        // The positions at distance 0 and at the full length give start and end, returned as start
        // x, start y, end x, end y.
        path.getPosTan(0, start, null);
        path.getPosTan(path.getLength(), end, null);
        return new float[] {start[0], start[1], end[0], end[1]};
    }

    /** The drag (MultiCallback 22): nothing in the app builds its holder or holds its prompt, so the test asks as the tap jobs do. */
    @Test
    public void aDragRunsFromTheNodeOrTheFirstNamedWordByTheWordsGapAndNeedsTwoPoints() throws Exception {
        TestServer.ensureRunning();
        logIn();
        String line = "LOW                    HIGH";
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(56);
        // LOW is drawn from x 60, so its centre is 60 plus half its width; HIGH ends where the
        // line ends, so its centre is 60 plus the line width minus half of HIGH's width, and gap
        // is the distance between the two centres.
        float low = 60 + paint.measureText("LOW") / 2, gap = paint.measureText(line) - paint.measureText("HIGH") / 2 + 60 - low;
        // The prefix asks for the reply as "x,y|x,y", a start point and an end point; the request
        // text follows it.
        String ask = "按\"x,y|x,y\"的格式只回答要拖动的起点和终点坐标：";
        // The cast selects the constructor taking an Object.
        app.screenshot.ScreenshotHolder slider = new app.screenshot.ScreenshotHolder((Object) null);
        slider.service = service;
        // With these bounds the drag starts from the node's centre rather than from a word.
        slider.bounds = new Rect(200, 600, 520, 700); // its centre (360, 650) lies between the words, below them
        Bitmap shot = screen("", "", line);
        app.dallator.OcrHelper.describeBitmap(shot, ask + "drag from low to high", new app.callback.MultiCallback(slider, 22, shot));
        TestServer.waitFor(() -> shadowOf(service).getGesturesDispatched().size() == 1);
        float[] s = stroke(0);
        // The drag is one 1500 ms stroke that starts at the node's centre, stays at y 650 and
        // moves right by the distance between the words.
        assertEquals(1500, shadowOf(service).getGesturesDispatched().get(0).description().getStroke(0).getDuration());
        assertEquals(360, s[0], 1);
        assertEquals(650, s[1], 1);
        assertEquals(650, s[3], 1);
        assertEquals(gap, s[2] - s[0], 25);
        // Empty bounds make the drag start at the centre of the first named word, LOW.
        slider.bounds = new Rect(); // no node on screen: the drag starts at the first word
        shot = screen("", "", line);
        app.dallator.OcrHelper.describeBitmap(shot, ask + "drag from low to high", new app.callback.MultiCallback(slider, 22, shot));
        TestServer.waitFor(() -> shadowOf(service).getGesturesDispatched().size() == 2);
        s = stroke(1);
        assertEquals(low, s[0], 25);
        // The line's baseline is 640, so the word's centre is about 620.
        assertEquals(620, s[1], 25);
        assertEquals(gap, s[2] - s[0], 25);
        service.lastSpoken = "";
        shot = screen("", "", line);
        app.dallator.OcrHelper.describeBitmap(shot, ask + "drag high", new app.callback.MultiCallback(slider, 22, shot)); // one point only
        TestServer.waitFor(() -> !service.lastSpoken.isEmpty());
        assertEquals(service.getString(R.string.qwen_vision_error), service.lastSpoken);
        // The failed reply added no third gesture.
        assertEquals(2, shadowOf(service).getGesturesDispatched().size());
    }

    @Test
    public void describingTheRegionBelowTheTopWindowSendsOnlyThatPart() throws Exception {
        TestServer.ensureRunning();
        logIn();
        AccessibilityNodeInfo focused = AccessibilityNodeInfo.obtain();
        // Without a bitmap the description fails at once with ocr_describe_fail.
        new CallbackDispatcher(2, new NodeBoundsTask(service, focused, 1)).onScreenshot(null);
        assertEquals(service.getString(R.string.ocr_describe_fail), service.lastSpoken);
        service.lastSpoken = "";
        new CallbackDispatcher(2, new NodeBoundsTask(service, focused, 1)).onScreenshot(screen("WEATHER"));
        TestServer.waitFor(() -> !service.lastSpoken.isEmpty());
        // The expected size is the 720 by 1280 bitmap clipped to the screen, with the top window's
        // height taken off the height.
        int height = Math.min(service.getScreenHeight(), 1280) - service.getTopWindowHeight();
        assertTrue(service.lastSpoken, service.lastSpoken.contains(Math.min(service.getScreenWidth(), 720) + " by " + height + " pixels"));
    }
}
