package app.camera;

/**
 * A floating window or lesson screen that takes the service's gestures first
 * (TalkBackService.floatingWindowOwner).
 */
public interface FocusNavigable {
    /**
     * Returns true when the gesture id was consumed.
     */
    boolean navigate(int gestureId);
}
