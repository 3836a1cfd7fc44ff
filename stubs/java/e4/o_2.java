package e4;

/** Stand-in for the minified OkHttp Headers: names and values alternating. */
public final class o_2 {
    public final String[] namesAndValues;

    public o_2(String[] namesAndValues) {
        this.namesAndValues = namesAndValues;
    }

    /** A copy to go on editing. */
    public o_2 c() {
        return new o_2(namesAndValues.clone());
    }
}
