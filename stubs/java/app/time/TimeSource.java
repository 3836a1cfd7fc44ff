package app.time;

/** Stand-in for the Firebase transport clock (not served). */
public class TimeSource {
    public final int kind;

    public TimeSource(int kind) {
        this.kind = kind;
    }
}
