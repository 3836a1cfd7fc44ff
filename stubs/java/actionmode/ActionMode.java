// Stand-in for appcompat's ActionMode (not served).
package actionmode;

public abstract class ActionMode {
}
