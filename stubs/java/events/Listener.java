// Stand-in for the Firebase analytics-connector listener (not served): hands events to its owner.
package events;

public class Listener {
    public final int kind;
    public final Object owner;

    public Listener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
