/*
 * Public static entry points that delegate to CharMatcherBase and the Kotlin stdlib.
 */
package util.chars;

public final class CharMatchers extends CharMatcherBase {
    public static int matchIndex(final int character) {
        // Kotlin's checkRadix returns the value when it is in 2..36 and throws
        // IllegalArgumentException otherwise.
        return kotlin.text.CharsKt.checkRadix(character);
    }

    public static boolean isSurrogate(final char character) {
        return CharMatcherBase.isSurrogate(character);
    }
}
