package app.codec;

import app.http.ConfigValueProvider;

public abstract class CharPairReader
{
    public static final ConfigValueProvider table = new ConfigValueProvider(18);

    // Reads a value packed into two consecutive chars, 7 bits from the first and the rest from the second.
    public static final int decodePair(int index, String s) {
        // Needs index + 1 < s.length(). Example: chars with values 2 and 5 give 2 * 128 + 5 = 261.
        return (s.charAt(index) << 7) + s.charAt(index + 1);
    }
}
