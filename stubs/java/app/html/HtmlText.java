package app.html;

/** Stand-in for jsoup's TextNode (internal name; the app parses pages with org.jsoup). */
public class HtmlText extends HtmlNode {
    public final String text;

    public HtmlText(String text) {
        this.text = text;
    }

    public String text() {
        return text;
    }

    public static boolean lastCharIsWhitespace(StringBuilder builder) {
        return builder.length() != 0 && builder.charAt(builder.length() - 1) == ' ';
    }
}
