package A0;

/** Stand-in for the minified OkHttp Request.Builder: url, method, body and headers. */
public final class v_2 {
    public final int kind;
    public String url;
    public String method = "GET";
    public e4.D_2 body;
    public e4.o_2 e_2 = new e4.o_2(new String[0]);

    public v_2(int kind) {
        this.kind = kind;
    }

    public void p(String url) {
        this.url = url;
    }

    public void i(e4.D_2 body, String method) {
        this.body = body;
        this.method = method;
    }
}
