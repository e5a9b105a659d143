package com.zennolix.customViews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A text that shows its first lines only; a tap shows it all and a second tap folds it again.
 */
public class ReadMoreTextView extends MyTextView {
    private static final int COLLAPSED_LINES = 3;
    private boolean expanded;

    public ReadMoreTextView(Context context) {
        super(context);
        init();
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReadMoreTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setMaxLines(COLLAPSED_LINES);
        setEllipsize(android.text.TextUtils.TruncateAt.END);
        setOnClickListener(v -> {
            expanded = !expanded;
            setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        });
    }
}
