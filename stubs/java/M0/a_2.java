package M0;

import A.i_2;

/** Stand-in for the Play services Auth API holder (not served): the sign-in API descriptor. */
public final class a_2 {
    public static final i_2 a = new i_2("Auth.GOOGLE_SIGN_IN_API");

    private a_2() {
    }
}
