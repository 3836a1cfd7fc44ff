package A;

/** Stand-in for a Play services API descriptor (not served): the API's name. */
public final class i_2 {
    public final String a;

    public i_2(String name) {
        a = name;
    }
}
