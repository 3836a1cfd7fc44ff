package w1;

/** Stand-in for the minified Play services Tasks API (not served): the cancel listener. */
public interface b_2 {
    void onCanceled();
}
