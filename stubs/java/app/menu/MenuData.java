package app.menu;

/** Stand-in for appcompat's MenuBuilder (internal name, not served). */
public class MenuData {
}
