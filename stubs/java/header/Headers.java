package header;

/**
 * Stand-in for an HTTP header list built from alternating names and values
 * (app.tree.NodeTree.build, which nothing calls).
 */
public final class Headers {
    public final String[] namesAndValues;

    public Headers(String[] namesAndValues) {
        this.namesAndValues = namesAndValues;
    }
}
