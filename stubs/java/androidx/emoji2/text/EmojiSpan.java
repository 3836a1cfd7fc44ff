package androidx.emoji2.text;

import android.text.style.ReplacementSpan;

/**
 * Stand-in for androidx.emoji2.text.EmojiSpan (not served): the span type an
 * emoji is drawn with. Nothing in the app creates one; editors look them up by this type.
 */
public abstract class EmojiSpan extends ReplacementSpan {
}
