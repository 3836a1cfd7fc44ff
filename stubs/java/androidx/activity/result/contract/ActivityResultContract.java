/*
 * Unlike androidx's abstract contract, which builds the intent and parses the result, this final
 * class only carries an int kind.
 */
package androidx.activity.result.contract;

/**
 * Stand-in for androidx.activity's ActivityResultContract (not served). Kind 2 requests
 * one runtime permission: the input is the permission name, the result a Boolean "granted".
 */
public final class ActivityResultContract {
    public final int a;

    public ActivityResultContract(int kind) {
        a = kind;
    }
}
