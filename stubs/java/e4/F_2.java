package e4;

/** Stand-in for the minified OkHttp Response: the status code and the body. */
public final class F_2 {
    public final int code;
    public final H_2 h;

    public F_2(int code, H_2 body) {
        this.code = code;
        h = body;
    }
}
