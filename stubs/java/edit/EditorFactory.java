// Stand-in for emoji2's EmojiEditableFactory (not served): plain editables.
package edit;

import android.text.Editable;

public class EditorFactory extends Editable.Factory {
    public static final Object lock = new Object();
    public static volatile EditorFactory instance;
    public static Class<?> changeWatcherClass;
}
