/*
 * Walks the text one code point at a time and copies nothing until the first emoji or joiner
 * appears, so text with none comes back as the same object. The speak_emoji pref is read only
 * while AppSettings.speakEmoji is null, then reused.
 */
package app.dallator;

import com.mivotro.reader.TalkBackApplication;

import app.camera.AppSettings;

/**
 * Turns emoji into words before synthesis: with pref speak_emoji on (the default) each emoji is
 * replaced by its Unicode name, otherwise it is dropped.
 */
public final class EmojiSpeaker {
    public static String replaceEmoji(String text) {
        if (text == null) {
            return "";
        }
        if (AppSettings.speakEmoji == null) {
            AppSettings.speakEmoji = AppHelper.getBooleanPref(TalkBackApplication.instance, "speak_emoji", true);
        }
        StringBuilder sb = null;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            int n = Character.charCount(cp);
            // Only OTHER_SYMBOL code points at U+1F000 and above, or in U+2600–U+27BF, count as
            // emoji; letters and digits never do.
            boolean emoji = Character.getType(cp) == Character.OTHER_SYMBOL && (cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF));
            // Joiners, variation selector 16 and skin-tone modifiers are dropped in both modes:
            // "a" + U+2764 U+FE0F gives "a heavy black heart " with the pref on, and "a" with it
            // off.
            boolean joiner = cp == 0x200D || cp == 0xFE0F || (cp >= 0x1F3FB && cp <= 0x1F3FF);
            if ((emoji || joiner) && sb == null) {
                sb = new StringBuilder(text.substring(0, i));
            }
            if (emoji && !joiner && AppSettings.speakEmoji) {
                String name = Character.getName(cp);
                sb.append(' ').append(name == null ? "" : name.toLowerCase()).append(' ');
            } else if (!emoji && !joiner && sb != null) {
                sb.appendCodePoint(cp);
            }
            i += n;
        }
        return sb == null ? text : sb.toString();
    }
}
