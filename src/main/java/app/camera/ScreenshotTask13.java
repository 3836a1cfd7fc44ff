package app.camera;

import com.mivotro.reader.TalkBackService;

/**
 * The OCR-and-speak screenshot job (TypedDelegate's default case).
 */
public final class ScreenshotTask13 extends ScreenshotTask {
    public ScreenshotTask13(TalkBackService service) {
        super(service, 13);
    }
}
