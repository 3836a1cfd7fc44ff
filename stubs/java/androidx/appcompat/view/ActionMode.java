// Stand-in for appcompat's ActionMode (not served).
package androidx.appcompat.view;

/**
 * This stub declares no members, whereas appcompat's ActionMode has abstract methods such as
 * finish, getMenu and setTitle.
 */
public abstract class ActionMode {
}
