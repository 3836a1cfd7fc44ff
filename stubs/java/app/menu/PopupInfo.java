package app.menu;

/** Stand-in for appcompat's CascadingMenuPopup.CascadingMenuInfo (internal name, not served). */
public class PopupInfo {
    public final MenuData menu;

    public PopupInfo(MenuData menu) {
        this.menu = menu;
    }
}
