/*
 * Static builder factories with no state; each call returns a new StringBuilder that the caller
 * owns and keeps appending to.
 */
package app.text;

/**
 * Starts StringBuilders for callers that go on appending.
 */
public final class TextJoiner {
    private TextJoiner() {
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    /**
     * A builder holding a followed by b.
     */
    public static StringBuilder join(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }
}
