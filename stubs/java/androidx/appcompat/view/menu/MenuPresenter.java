package androidx.appcompat.view.menu;

/** Stand-in for appcompat's MenuPresenter (not served): only its callback type is used. */
public interface MenuPresenter {
    /** Stand-in for MenuPresenter.Callback; no member is used. */
    interface Callback {
    }
}
