package app.session;

/** Stand-in for a Play services sign-out callback (not served): the client it belongs to. */
public class SignOutCallback {
    public Object holder;
}
