package visit;

/**
 * Stand-in for a library's marker interface that app.tree.NodeTree declares; nothing calls
 * NodeTree through it.
 */
public interface Visitor {
}
