/*
 * Fixes kind to 13, so the screenshot goes to OCR as TypedDelegate type 28.
 */
package app.camera;

import com.mivotro.reader.TalkBackService;

/**
 * The OCR-and-speak screenshot job (TypedDelegate's default case).
 */
public final class SpeakScreenTextTask extends ScreenshotTask {
    public SpeakScreenTextTask(TalkBackService service) {
        super(service, 13);
    }
}
