package j;

/** Stand-in for a minified androidx appcompat internal (not served): the menu presenter callback type; no member is used. */
public interface n_2 {
}
