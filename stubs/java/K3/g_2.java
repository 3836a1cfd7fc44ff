package K3;

/** Stand-in for the minified companion of the OkHttp MediaType (parsing lives in E1_2.p). */
public final class g_2 {
}
