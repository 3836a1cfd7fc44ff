package K2;

/** Stand-in for the minified OkHttp Request: what the builder held. */
public final class p_2 {
    public final String url;
    public final String method;
    public final e4.D_2 body;
    public final e4.o_2 headers;

    public p_2(A0.v_2 builder) {
        url = builder.url;
        method = builder.method;
        body = builder.body;
        headers = builder.e_2;
    }
}
