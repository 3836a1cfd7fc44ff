/*
 * append may be called many times, and ended carries over between calls, so field code split
 * across two strings is still skipped.
 */
package app.collect;

/**
 * Collects document text: a paragraph mark (13) becomes CRLF, and a field's code, from its start
 * mark (19) to its separator (20) or end mark (21), is left out with the marks.
 */
public final class TextCollector {
    /**
     * Must hold a StringBuffer before append is called.
     */
    public Object buffer;
    public boolean ended;

    public void append(String s) {
        StringBuffer out = (StringBuffer) buffer;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case 13:
                    out.append("\r\n");
                    break;
                case 19:
                    // While ended is true, characters are dropped until mark 20 or 21. A paragraph
                    // mark is checked first, so it still gives CRLF: 'a',19,'X',20,'b',13 gives
                    // "ab\r\n".
                    ended = true;
                    break;
                case 20:
                case 21:
                    ended = false;
                    break;
                default:
                    if (!ended)
                        out.append(c);
            }
        }
    }
}
