/*
 * Adds nothing to NodeFilter; the type is passed unchanged to its constructor.
 */
package app.camera;

/**
 * The preset matchers of AccessibilityNodeUtils (types 1 to 6 of NodeFilter).
 */
public final class PresetNodeFilter extends NodeFilter {
    public PresetNodeFilter(int type) {
        super(type);
    }
}
