/*
 * A single class implements many callback interfaces, and the int kind chosen at construction
 * selects which value get() hands out. Shared static instances exist for kinds 8, 9 and 22 to 29.
 * The preference summary is the preference's own text, or a "not set" string when the text is
 * empty. Module selection prefers a local version over a remote one. The static deleteEmojiSpans
 * helper widens a deletion around a collapsed cursor so that any emoji span it touches is removed
 * whole. It returns true only when it deleted something.
 */
package app.http;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;

import androidx.emoji2.text.EmojiSpan;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.R$string;
import androidx.preference.SummaryProvider;

import com.google.android.gms.internal.measurement.e4_2;
import com.google.android.gms.internal.measurement.f3;
import com.google.android.gms.internal.measurement.f4_2;
import com.google.android.gms.internal.measurement.g3_2;
import com.google.android.gms.internal.measurement.g4_2;
import com.google.android.gms.internal.measurement.h3;
import com.google.android.gms.internal.measurement.i3_2;
import com.google.android.gms.internal.measurement.k3_2;
import com.google.android.gms.internal.measurement.u3_2;
import com.google.android.gms.internal.measurement.v3_2;
import com.google.android.gms.internal.measurement.w3_2;
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar;

import app.dallator.ResultCallback;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public class ConfigValueProvider implements
        SummaryProvider,
        ComponentFactory,
        mapping.StringMapper,
        dynamite.VersionPolicy,
        ResultCallback,
        events.ChangeListener,
        consumers.IndexedConsumer,
        measurement.TimeSource,
        measurement.ValueSupplier
{
    /**
     * This field picks the branch of get(). result() switches on it too but has no case for any
     * kind. The View passed to the second constructor is not stored.
     */
    public final int kind;

    public ConfigValueProvider(int kind) {
        this.kind = kind;
    }

    public ConfigValueProvider(View view, int kind) {
        this.kind = kind;
    }

    /**
     * get() has cases for 23 to 28. Every other kind, including 8, 9, 22 and 29, goes to its
     * default branch.
     */
    public static final ConfigValueProvider typeEight = new ConfigValueProvider(8);
    public static final ConfigValueProvider typeNine = new ConfigValueProvider(9);
    public static final ConfigValueProvider typeTwentyTwo = new ConfigValueProvider(22);
    public static final ConfigValueProvider typeTwentyThree = new ConfigValueProvider(23);
    public static final ConfigValueProvider typeTwentyFour = new ConfigValueProvider(24);
    public static final ConfigValueProvider typeTwentyFive = new ConfigValueProvider(25);
    public static final ConfigValueProvider typeTwentySix = new ConfigValueProvider(26);
    public static final ConfigValueProvider typeTwentySeven = new ConfigValueProvider(27);
    public static final ConfigValueProvider typeTwentyEight = new ConfigValueProvider(28);
    public static final ConfigValueProvider typeTwentyNine = new ConfigValueProvider(29);

    public static ConfigValueProvider lastInstance = null;

    @Override
    public Object create(ComponentContainer container) {
        // Component creation is handed to the analytics connector registrar together with the
        // given container.
        return AnalyticsConnectorRegistrar.zza(container);
    }

    @Override
    public String map(String a, String b) {
        return null;
    }

    @Override
    public CharSequence provideSummary(Preference preference)
    {
        // The cast requires an EditTextPreference; any other preference type throws
        // ClassCastException.
        EditTextPreference pref = ((EditTextPreference) preference);

        // An empty or missing text reads "not set"; otherwise the summary is the text itself.
        if (TextUtils.isEmpty(pref.getText()))
        {
            return pref.b.getString(R$string.not_set);
        }

        return pref.getText();
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public modules.SelectionResult selectModule(Context context, String resName, dynamite.ModuleVersions loader) {
        // When both lookups below return 0, selection keeps whatever value the new object starts
        // with.
        modules.SelectionResult loaderResults = new modules.SelectionResult();

        loaderResults.localVersion = loader.getLocalVersion(context, resName);
        // A nonzero local version wins: selection becomes -1, and the remote version is never
        // queried, so remoteVersion keeps its initial value.
        if (loaderResults.localVersion != 0)
        {
            loaderResults.selection = -1;
        } else {
            // The remote lookup runs only when the local version is 0, and it passes true through
            // to the loader. For example, local 0 and remote 5 give selection 1.
            loaderResults.remoteVersion = loader.getRemoteVersion(context, resName, true);
            if (loaderResults.remoteVersion != 0) {
                loaderResults.selection = 1;
            }
        }

        return loaderResults;
    }

    @Override
    public void onChanged() {

    }

    @Override
    public void accept(int index, Object value) {

    }

    @Override
    public void result(String rst) {
        // Every kind falls into the empty default, so the result string is ignored.
        switch (kind)
        {
            default:
                break;
        }
    }

    @Override
    public Object get() {
        // Each case reads one stored value and casts it to the type for that kind: Boolean for 23,
        // 25 and 26, Long for 24, an int for 27, and a String for 28 and the default branch.
        switch (kind)
        {
            case 23:
            {
                v3_2 flagSource = (v3_2) u3_2.c.b.b;
                boolean booleanValue = (Boolean) w3_2.a.b();
                return new Boolean(booleanValue);
            }
            case 24:
            {
                // This call runs before the value is read, and its return value is dropped.
                i3_2.c.get();
                return (Long) k3_2.b.b();
            }
            case 25:
            {
                f4_2 flagSource = (f4_2) e4_2.c.b.b;
                return (Boolean) g4_2.a.b();
            }
            case 26:
            {
                g3_2 flagSource = (g3_2) f3.c.b.b;
                return (Boolean) h3.a.b();
            }
            case 27:
            {
                i3_2.c.get();
                // The Long is narrowed to int, so values outside the int range wrap. For example,
                // 2^32 + 5 becomes 5.
                return (int) ((Long) k3_2.k0.b()).longValue();
            }
            case 28:
            {
                i3_2.c.get();
                return (String) k3_2.u0.b();
            }
            default:
            {
                i3_2.c.get();
                return (String) k3_2.N.b();
            }
        }
    }

    private final void logError(String message) {
    }

    private final void logWarning(String message) {
    }

    private final void logDebug(String message) {
    }

    /**
     * Deletes the span range around a collapsed cursor and returns true; returns false on null
     * text, negative lengths, no or non-collapsed selection, an unpaired surrogate, or no EmojiSpan
     * in range.
     */
    public static boolean deleteEmojiSpans(input.EditingConnection ic, Editable editable, int beforeLength, int afterLength, boolean deleteBackward) {
        if (editable == null || beforeLength < 0 || afterLength < 0) {
            return false;
        }

        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        // The code goes on only when both selection ends exist (neither is -1) and are equal, so
        // both lengths are measured from a single point.
        if (!(selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd)) {
            int deleteBefore;
            int deleteAfter;
            // In this mode, plain chars are counted. For example, cursor 5, before 2 and after 3
            // on a 6-char text give the range 3..6, with the end clamped to the length.
            if (!deleteBackward) {
                deleteBefore = Math.max(selectionStart - beforeLength, 0);
                deleteAfter = Math.min(afterLength + selectionEnd, editable.length());
            } else {
                // In backward mode, code points are counted. The walk goes left from the cursor
                // beforeLength times, counts a surrogate pair as one step, and yields -1 on an
                // unpaired surrogate. For example, with "a" followed by one emoji pair and the
                // cursor at 3, a beforeLength of 1 steps over index 2 (low) and index 1 (high) and
                // yields 1.
                int searchIndex;
                int i = selectionStart;
                int count = Math.max(beforeLength, 0);
                int len = editable.length();
                if (i < 0 || len < i || count < 0) {
                    searchIndex = -1;
                } else {
                    boolean previousHigh = false;
                    while (true) {
                        // All requested code points are consumed, so i is the new left edge.
                        if (count == 0) {
                            searchIndex = i;
                            break;
                        } else {
                            searchIndex = i - 1;
                            // The text start is reached early. The edge is clamped to 0, unless a
                            // low surrogate is still waiting for its high half, which makes it
                            // unpaired.
                            if (searchIndex < 0) {
                                if (!previousHigh) {
                                    i = 0;
                                    searchIndex = i;
                                    break;
                                } else {
                                    searchIndex = -1;
                                    break;
                                }
                            } else {
                                char currentChar = editable.charAt(searchIndex);
                                // A pending low surrogate needs a high one just before it to form
                                // a pair that counts as a single code point.
                                if (previousHigh) {
                                    if (!Character.isHighSurrogate(currentChar)) {
                                        searchIndex = -1;
                                        break;
                                    } else {
                                        previousHigh = false;
                                        count--;
                                        i = searchIndex;
                                    }
                                } else if (!Character.isSurrogate(currentChar)) {
                                    previousHigh = false;
                                    count--;
                                    i = searchIndex;
                                } else if (Character.isHighSurrogate(currentChar)) {
                                    searchIndex = -1;
                                    break;
                                } else {
                                    // A low surrogate is remembered and the walk steps left
                                    // without counting, so the pair is counted once when its high
                                    // half arrives.
                                    previousHigh = true;
                                    i = searchIndex;
                                }
                            }
                        }
                    }
                }
                deleteBefore = searchIndex;
                // The right side mirrors the left. selectionEnd itself moves right afterLength
                // code points, and a high surrogate must be followed by a low one.
                deleteAfter = Math.max(afterLength, 0);
                int len2 = editable.length();
                if (selectionEnd < 0 || deleteAfter < 0 || len2 < selectionEnd) {
                    searchIndex = -1;
                } else {
                    boolean previousLow = false;
                    while (true) {
                        if (deleteAfter == 0) {
                            searchIndex = selectionEnd;
                            break;
                        } else if (selectionEnd >= len2) {
                            searchIndex = !previousLow ? selectionEnd : -1;
                            break;
                        } else {
                            char currentChar2 = editable.charAt(selectionEnd);
                            if (previousLow) {
                                if (!Character.isLowSurrogate(currentChar2)) {
                                    searchIndex = -1;
                                    break;
                                } else {
                                    previousLow = false;
                                    deleteAfter--;
                                    selectionEnd++;
                                }
                            } else if (!Character.isSurrogate(currentChar2)) {
                                previousLow = false;
                                deleteAfter--;
                                selectionEnd++;
                            } else if (Character.isLowSurrogate(currentChar2)) {
                                searchIndex = -1;
                                break;
                            } else {
                                previousLow = true;
                                selectionEnd++;
                            }
                        }
                    }
                }
                // deleteAfter now holds the right edge, or -1 if the walk failed.
                deleteAfter = searchIndex;
            }
            if (!(deleteBefore == -1 || deleteAfter == -1)) {
                // Only emoji spans that overlap the computed range count; with none, the text is
                // left unchanged.
                EmojiSpan[] spans = editable.getSpans(deleteBefore, deleteAfter, EmojiSpan.class);
                if (spans == null || spans.length <= 0) {
                    return false;
                }

                // Each touched span widens the range to its full extent. For example, the range
                // 4..5 touching a span 3..7 becomes 3..7.
                for (EmojiSpan span : spans) {
                    int spanStart = editable.getSpanStart(span);
                    int spanEnd = editable.getSpanEnd(span);
                    if (spanStart < deleteBefore) {
                        deleteBefore = spanStart;
                    }
                    if (spanEnd > deleteAfter) {
                        deleteAfter = spanEnd;
                    }
                }
                // The widened range is clamped back to the text bounds before the delete.
                deleteBefore = Math.max(deleteBefore, 0);
                deleteAfter = Math.min(deleteAfter, editable.length());
                ic.beginBatchEdit();
                editable.delete(deleteBefore, deleteAfter);
                ic.endBatchEdit();
                return true;
            }
        }
        return false;
    }

}
