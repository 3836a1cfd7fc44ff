/*
 * Immutable value for one recognized unit: its text, position and size are set once by the
 * constructor.
 */
package app.dallator;

/**
 * One recognized text line (or one character cell of it) in screen pixels. extra is kept from the
 * recognizer (half the line height).
 */
public final class OcrTextBox {
    /**
     * left and top are the box's upper-left corner; width and height extend right and down from
     * it.
     */
    public final int left;
    public final String text;
    public final int top;
    public final int width;
    public final int height;
    public final int extra;

    public OcrTextBox(int left, String text, int top, int width, int height, int extra) {
        this.left = left;
        this.text = text;
        this.top = top;
        this.width = width;
        this.height = height;
        this.extra = extra;
    }
}
