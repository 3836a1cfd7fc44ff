package app.menu;

/** Stand-in for appcompat's delayed submenu-open runnable (internal name, not served). */
public class HoverRunnable implements Runnable {
    public final Object owner;
    public final PopupInfo next;
    public final MenuEntry item;
    public final MenuData menu;
    public final int kind;

    public HoverRunnable(Object owner, PopupInfo next, MenuEntry item, MenuData menu, int kind) {
        this.owner = owner;
        this.next = next;
        this.item = item;
        this.menu = menu;
        this.kind = kind;
    }

    /**
     * Empty, while appcompat closes the next submenu and performs the item's action.
     */
    @Override
    public void run() {
    }
}
