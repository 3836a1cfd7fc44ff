package app.menu;

/** Stand-in for appcompat's MenuItemImpl (internal name, not served). */
public class MenuEntry {
}
