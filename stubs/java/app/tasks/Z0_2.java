package app.tasks;

/**
 * Stand-in for appcompat's Toolbar.OnMenuItemClickListener under a minified name (not served): the
 * type of the listener a Toolbar forwards its menu item clicks to.
 */
public interface Z0_2 {
}
