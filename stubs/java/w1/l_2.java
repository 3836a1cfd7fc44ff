package w1;

/** Stand-in for the minified Play services Tasks API (not served): a registered cancel listener (e) and its lock (d). */
public class l_2 {
    public final Object d = new Object();
    public Object e;
}
