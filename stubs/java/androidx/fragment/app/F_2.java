package androidx.fragment.app;

/**
 * Stand-in for the minified activity-result contract of androidx (not served). Kind 2 requests
 * one runtime permission: the input is the permission name, the result a Boolean "granted".
 */
public final class F_2 {
    public final int a;

    public F_2(int kind) {
        a = kind;
    }
}
