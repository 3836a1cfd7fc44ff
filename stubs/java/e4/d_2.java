package e4;

/** Stand-in for the minified OkHttp Call: one request on its way. */
public interface d_2 {
}
