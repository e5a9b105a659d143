package ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Static helpers that read values from the context's theme and show or hide the soft keyboard for
 * MaterialDialog dialogs. Every TypedArray obtained here is recycled in a finally block.
 */
public class ThemeUtils {
    /**
     * Check if a color in int form is a light or dark color. Useful when determining if the color that will sit on top
     * of a color should be white or black.
     *
     * @param color The color to check
     * @return true if the color given is considered "light"(needs black text), false if it's considered "dark"(needs
     * white text)
     */
    public static boolean isLightColor(@ColorInt int color) {
        return (1.0 - ((0.299 * Color.red(color)) +
                (0.587 * Color.green(color)) +
                (0.114 * Color.blue(color))) / 255) < .5;
    }

    @ColorInt
    public static int withAlpha(@ColorInt int color, float alpha) {
        // Scales the color's existing alpha instead of replacing it: alpha 200 with 0.5 gives 100.
        // Keep the factor within 0 to 1 so the result stays in 0..255.
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Checks if an array contains a specific element
     *
     * @param element The element
     * @param items   The available elements
     * @param <T>     The type of element
     * @return True if items contains element, False otherwise
     */
    public static <T> boolean arrayContains(@NonNull T element, @Nullable T[] items) {
        if (items == null || items.length == 0) return false;
        for (T item : items) {
            // items must hold no null entries, because equals is called on each item; element is
            // only passed as the argument.
            if (item.equals(element)) return true;
        }
        return false;
    }

    /**
     * Maps an alignment to the integer value used for it in theme attributes.
     *
     * @param alignment The alignment
     * @return 1 for center, 2 for end, 0 otherwise
     */
    private static int toGravityValue(@NonNull GravityEnum alignment) {
        // Must stay the inverse of the switch in resolveGravity. START and any other constant map
        // to 0, which resolveGravity reads back as START.
        switch (alignment) {
            case CENTER:
                return 1;
            case END:
                return 2;
        }
        return 0;
    }

    /**
     * Resolve an attr color from the current context
     */
    @ColorInt
    public static int resolveColor(Context context, @AttrRes int attr) {
        // An unset attribute yields 0, which is transparent black; createColorStateList treats 0
        // as no color.
        return resolveColorOr(context, attr, 0);
    }

    /**
     * Resolve an attr color from the current context or a given default if the attribute couldn't be found
     */
    @ColorInt
    public static int resolveColorOr(Context context, @AttrRes int attr, int defaultColor) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        // recycle runs in finally so the array is released even when getColor throws on a value
        // that isn't a color.
        try {
            return a.getColor(0, defaultColor);
        } finally {
            a.recycle();
        }
    }

    @ColorInt
    public static int resolveColorRes(Context context, @ColorRes int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Black or white at 30% alpha, chosen from the lightness of the theme's primary text color
     */
    @ColorInt
    public static int getHintTextColor(Context context) {
        // The result is black or white at 0.3 alpha: round(255 * 0.3) = 77, so black becomes
        // 0x4D000000.
        int base = isLightColor(resolveColor(context, android.R.attr.textColorPrimary)) ? Color.WHITE : Color.BLACK;
        return withAlpha(base, 0.3f);
    }

    /**
     * Resolve an attr color state list from the current context
     *
     * @param defaultRes A fallback if the attribute couldn't be found.
     */
    public static ColorStateList resolveColorStateList(Context context, @AttrRes int attr, ColorStateList defaultRes) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            // peekValue is null when the theme doesn't define attr, and defaultRes is returned.
            final TypedValue value = a.peekValue(0);
            if (value == null) return defaultRes;
            // value.data then holds the ARGB color, which is expanded into an enabled/disabled
            // pair.
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT)
                // We can't have a ColorStateList if the attribute given is a plain color...
                return createColorStateList(context, value.data);
            final ColorStateList stateList = a.getColorStateList(0);
            return stateList != null ? stateList : defaultRes;
        } finally {
            a.recycle();
        }
    }

    public static ColorStateList createColorStateList(Context context, int color) {
        // A color of 0 means no color here, so both states use the theme's primary text color
        // instead; fully transparent black can't be requested.
        final int selectedColor = resolveColor(context, android.R.attr.textColorPrimary);
        final int disabledColor = withAlpha(color != 0 ? color : selectedColor, 0.4f);
        // The first matching state set wins and the empty set matches every state, so it must stay
        // last. Disabled gets 40% of the alpha, so 255 becomes 102.
        return new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_enabled}, // Disabled
                new int[0] // Default enabled state
        }, new int[]{
                disabledColor,
                color != 0 ? color : selectedColor
        });
    }

    /**
     * Resolve an attr boolean from the current context
     */
    public static boolean resolveBoolean(Context context, @AttrRes int attr) {
        return resolveBooleanOr(context, attr, false);
    }

    /**
     * Resolve an attr boolean from the current context or a given default if the attribute couldn't be found
     */
    public static boolean resolveBooleanOr(Context context, @AttrRes int attr, boolean defaultValue) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getBoolean(0, defaultValue);
        } finally {
            a.recycle();
        }
    }

    /**
     * Resolve an attr dimension size from the current context
     */
    public static int resolveDimensionPixelSize(Context context, @AttrRes int attr) {
        // -1 marks an unset attribute; callers must check for it before using the size.
        return resolveDimensionPixelSizeOr(context, attr, -1);
    }

    /**
     * Resolve an attr dimension size from the current context or a given default if the attribute couldn't be found
     */
    private static int resolveDimensionPixelSizeOr(Context context, @AttrRes int attr, int defaultValue) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDimensionPixelSize(0, defaultValue);
        } finally {
            a.recycle();
        }
    }

    /**
     * Resolve an attr drawable from the current context
     */
    public static Drawable resolveDrawable(Context context, @AttrRes int attr) {
        // Returns null when the attribute is unset.
        return resolveDrawableOr(context, attr, null);
    }

    /**
     * Resolve an attr drawable from the current context or a given default if the attribute couldn't be found
     */
    private static Drawable resolveDrawableOr(Context context, @AttrRes int attr, Drawable defaultValue) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            final Drawable d = a.getDrawable(0);
            return d != null ? d : defaultValue;
        } finally {
            a.recycle();
        }
    }

    /**
     * Resolve an attr gravity value from the current context
     *
     * @param defaultGravity This is the gravity that will be returned if the attribute isn't set.
     */
    public static GravityEnum resolveGravity(Context context, @AttrRes int attr, GravityEnum defaultGravity) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            // The default goes through toGravityValue so an unset attribute returns
            // defaultGravity. Theme values other than 1 and 2 read as START.
            switch (a.getInt(0, toGravityValue(defaultGravity))) {
                case 1:
                    return GravityEnum.CENTER;
                case 2:
                    return GravityEnum.END;
                default:
                    return GravityEnum.START;
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Resolve a string from the theme
     *
     * @param attr The attribute to resolve to get the string res
     * @return The string
     */
    public static String resolveString(Context context, @AttrRes int attr) {
        final TypedValue value = new TypedValue();
        // The boolean result is ignored. If attr isn't found, value.string keeps its initial null
        // and null is returned. resolveRefs true follows a reference to the string resource.
        context.getTheme().resolveAttribute(attr, value, true);
        return (String) value.string;
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Hides the keyboard on dialog. Only has an effect if the dialog has an input view.
     */
    public static void hideKeyboard(@NonNull DialogInterface di, @NonNull MaterialDialog.Builder b) {
        // di must be a MaterialDialog, or this cast throws ClassCastException.
        final MaterialDialog dialog = (MaterialDialog) di;
        if (dialog.getInputEditText() == null) return;
        InputMethodManager imm = (InputMethodManager) b.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        IBinder token = null;
        // The focused view's token is tried first, then the token of dialog.getView(). If neither gives
        // one, nothing is hidden.
        if (dialog.getCurrentFocus() != null)
            token = dialog.getCurrentFocus().getWindowToken();
        else if (dialog.getView() != null) token = dialog.getView().getWindowToken();
        if (token != null) imm.hideSoftInputFromWindow(token, 0);
    }

    /**
     * Shows the keyboard, for input dialogs. Only has an effect if the dialog has an input view.
     */
    public static void showKeyboard(@NonNull DialogInterface di, @NonNull final MaterialDialog.Builder b) {
        final MaterialDialog dialog = (MaterialDialog) di;
        if (dialog.getInputEditText() == null) return;
        // This is posted so it runs after the current message on the view's thread, once the view
        // can take focus. showSoftInput acts only on the focused view.
        dialog.getInputEditText().post(new Runnable() {
            @Override
            public void run() {
                dialog.getInputEditText().requestFocus();
                InputMethodManager imm = (InputMethodManager) b.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(dialog.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
