package app.html;

/** Stand-in for jsoup's Element (internal name; the app parses pages with org.jsoup). */
public class HtmlElement extends HtmlNode {
    public final Tag tag;

    public HtmlElement(Tag tag) {
        this.tag = tag;
    }

    public String normalName() {
        // Returns the tag name as given, while jsoup's normalName gives the lower-cased name.
        return tag.name;
    }

    /** True inside an element that keeps its whitespace (pre), up to five levels up. */
    public static boolean preserveWhitespace(HtmlNode node) {
        for (int i = 0; node instanceof HtmlElement && i < 6; i++) {
            if (((HtmlElement) node).tag.preserveWhitespace) {
                return true;
            }
            node = node.parentNode;
        }
        return false;
    }

    /** Stand-in for jsoup's Tag. */
    public static class Tag {
        public final String name;
        public final boolean block;
        public final boolean formatAsBlock;
        public final boolean preserveWhitespace;

        public Tag(String name, boolean block, boolean formatAsBlock, boolean preserveWhitespace) {
            this.name = name;
            this.block = block;
            this.formatAsBlock = formatAsBlock;
            this.preserveWhitespace = preserveWhitespace;
        }
    }
}
