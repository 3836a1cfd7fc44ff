package app.http;

/** Stand-in for Material's StateListCornerSize (not served): the default size and state count. */
public final class CornerSizeStateList {
    public CornerSize defaultCornerSize;
    public int stateCount;
}
