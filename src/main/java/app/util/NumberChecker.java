package app.util;

/**
 * Mark entry helpers: whether a text is a number, and a mark shown without a needless ".0".
 */
public class NumberChecker {

    public static boolean isNumeric(String text) {
        if (text == null) return false;
        try {
            Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String format(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }
}
