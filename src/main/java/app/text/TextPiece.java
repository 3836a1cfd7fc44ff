/*
 * Stores a piece's text in a StringBuffer and maps the piece table's byte offsets to char indexes
 * of that text.
 */
package app.text;

/**
 * The decoded text of one piece. start and end count bytes, so a unicode piece holds half as many
 * chars as its span.
 */
public final class TextPiece extends PropertyNode {
    public boolean unicode;
    public PieceDescriptor pieceDescriptor;

    public TextPiece(int start, int end, StringBuffer text) {
        super(start, end, text);
    }

    /**
     * The chars between two byte offsets of this piece, cut to the text it holds.
     */
    public String substring(int from, int to) {
        StringBuffer text = (StringBuffer) data;
        if (unicode) {
            // Halving turns byte offsets into UTF-16 char indexes; for example, bytes 10 to 20
            // give chars 5 to 10.
            from /= 2;
            to /= 2;
        }
        // Clamping keeps bad offsets from throwing, and to is held at least at from, so from 8 and
        // to 3 yield an empty string, while a past-end range is cut short.
        from = Math.max(0, Math.min(from, text.length()));
        to = Math.max(from, Math.min(to, text.length()));
        return text.substring(from, to);
    }
}
