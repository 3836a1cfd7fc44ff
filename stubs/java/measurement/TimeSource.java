package measurement;

/** Stand-in for the Play services measurement clock interface (not served). */
public interface TimeSource {
    long currentTimeMillis();
}
