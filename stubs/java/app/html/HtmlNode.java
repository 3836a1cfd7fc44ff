package app.html;

/** Stand-in for jsoup's Node (internal name; the app parses pages with org.jsoup): a node in a tree. */
public abstract class HtmlNode {
    public HtmlNode parentNode;
    public HtmlNode next;

    public HtmlNode nextSibling() {
        return next;
    }
}
