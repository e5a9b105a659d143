package styles;

import com.zennolix.ho.R;

/** The styleable arrays the custom text views read (index 0 = typeface). */
public final class StyleableAttrs {
    public static final int[] MyTextView = R.styleable.MyTextView;
    public static final int[] MyEditText = R.styleable.MyEditText;

    private StyleableAttrs() {
    }
}
