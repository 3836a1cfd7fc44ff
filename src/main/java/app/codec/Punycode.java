/*
 * Punycode helpers using the RFC 3492 parameters: the bias adaptation applied after each encoded
 * code point, the mapping from digit values to ASCII, and the "xn--" prefix as UTF-8 bytes.
 */
package app.codec;

import okio.ByteString;

public abstract class Punycode
{
    public static final ByteString acePrefix = ByteString.encodeUtf8("xn--");

    public static int adaptBias(int delta, int numPoints, boolean firstTime) {
        // Damping is 700 on the first adaptation and 2 after it.
        delta = firstTime ? (delta / 700) : (delta / 2);
        delta += delta / numPoints;
        int count = 0;
        // 455 is ((36 - 1) * 26) / 2, the point where the delta is scaled down by the base again.
        while (delta > 455) {
            delta /= 35;
            count += 36;
        }
        return (delta * 36) / (delta + 38) + count;
    }

    public static int encodeDigit(int digit) {
        if (digit < 26) {
            // Values 0 to 25 map to 'a' to 'z'.
            return digit + 97;
        }
        if (digit >= 36) {
            throw new IllegalStateException(("unexpected digit: " + digit).toString());
        }
        // Values 26 to 35 map to '0' to '9', as 26 + 22 = 48.
        return digit + 22;
    }
}
