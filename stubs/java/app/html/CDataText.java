package app.html;

/** Stand-in for jsoup's CDataNode (internal name): text kept as it is. */
public class CDataText extends HtmlText {
    public CDataText(String text) {
        super(text);
    }
}
