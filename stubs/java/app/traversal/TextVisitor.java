package app.traversal;

import app.html.HtmlNode;

/** Stand-in for jsoup's NodeVisitor (internal names): told of each node on entering and leaving it. */
public interface TextVisitor {
    void appendNodeText(HtmlNode node, int depth);

    void appendSpaceIfNeeded(HtmlNode node, int depth);
}
