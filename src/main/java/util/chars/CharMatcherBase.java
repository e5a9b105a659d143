/*
 * Static character helpers: one comparison that can ignore case, and one test for UTF-16 surrogate
 * code units.
 */
package util.chars;

import kotlin.ranges.CharRange;

class CharMatcherBase {
    /**
     * Identical chars match in either mode. Otherwise the uppercase forms are compared, then the
     * lowercase of those, so 'a' and 'A' match.
     */
    public static final boolean charsEqualIgnoreCase(final char character, final char matchTo, final boolean caseSensitive) {
        if (character == matchTo)
            return true;
        if (caseSensitive)
            return false;
        final char upper1 = Character.toUpperCase(character);
        final char upper2 = Character.toUpperCase(matchTo);
        return upper1 == upper2 || Character.toLowerCase(upper1) == Character.toLowerCase(upper2);
    }

    public static boolean isSurrogate(char ch) {
        // The range U+D800 to U+DFFF covers both high and low surrogates.
        return new CharRange('\ud800', '\udfff').contains(ch);
    }
}
