// Stand-in for emoji2's EmojiEditableFactory (not served): plain editables.
package androidx.emoji2.viewsintegration;

import android.text.Editable;

public class EmojiEditableFactory extends Editable.Factory {
    public static final Object lock = new Object();
    public static volatile EmojiEditableFactory instance;
    public static Class<?> changeWatcherClass;
}
