package A0;

/** Stand-in for a minified Play services measurement argument holder (not served); no member is used. */
public class l_2 {
}
