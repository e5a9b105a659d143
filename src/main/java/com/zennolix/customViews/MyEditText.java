/*
 * EditText that takes a Roboto typeface from a layout attribute. Constructors that receive
 * attributes read the integer at index 0 of the MyEditText styleable, map it to the bold or
 * regular asset font, and apply it. Without attributes, or in the layout editor, the default
 * typeface stays.
 */
package com.zennolix.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import styles.StyleableAttrs;

public class MyEditText extends AppCompatEditText {
    public MyEditText(Context context) {
        super(context);
        // With null attributes applyFont returns at once, so an EditText created in code keeps the
        // platform font.
        applyFont(context, null);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context, attrs);
    }

    // 1 selects the bold font, anything else the regular one
    private Typeface createTypeface(Context context, int typeface) {
        Typeface tf;
        switch (typeface) {
            case 1:
                tf = Typeface.createFromAsset(context.getAssets(),
                        "fonts/Roboto_Bold.ttf");
                break;
            case 0:
            default:
                tf = Typeface.createFromAsset(context.getAssets(),
                        "fonts/Roboto_Regular.ttf");
                break;
        }
        return tf;
    }

    public void applyFont(Context context, AttributeSet attrs) {
        if (attrs == null || isInEditMode())
            return;

        TypedArray array =
                context.obtainStyledAttributes(attrs, StyleableAttrs.MyEditText);
        try {
            // If the attribute is absent, the value is 0, which selects the regular font.
            int typeface = array.getInt(0, 0);
            setTypeface(createTypeface(context, typeface));
        } finally {
            // The finally block recycles the TypedArray even when loading the asset font throws.
            array.recycle();
        }
    }
}
