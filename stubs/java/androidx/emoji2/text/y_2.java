package androidx.emoji2.text;

import android.text.style.ReplacementSpan;

/**
 * Stand-in for the emoji span of androidx.emoji2 (minified name, not served): the span type an
 * emoji is drawn with. Nothing in the app creates one; editors look them up by this type.
 */
public abstract class y_2 extends ReplacementSpan {
}
