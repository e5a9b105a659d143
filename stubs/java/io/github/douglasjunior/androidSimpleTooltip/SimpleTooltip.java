// Stand-in for SimpleTooltip (io.github.douglasjunior.androidSimpleTooltip): shows its text in a popup
// beside an anchor view. The one-letter members are the names the app calls them by.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {
    private final Builder builder;
    private final PopupWindow popup;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
        TextView text = new TextView(builder.context);
        text.setText(builder.text);
        text.setTextColor(builder.textColor);
        int pad = (int) (8 * builder.context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setBackgroundColor(Color.DKGRAY);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(builder.dismissOnTouch);
        popup.setFocusable(false);
        if (builder.dismissOnTouch) text.setOnClickListener(v -> M());
    }

    /** Shows the tooltip above (Gravity.TOP) or below the anchor. */
    public void P() {
        View anchor = builder.anchor;
        if (anchor == null || anchor.getWindowToken() == null) return;
        popup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int h = popup.getContentView().getMeasuredHeight();
        int yOff = builder.gravity == Gravity.TOP ? -(anchor.getHeight() + h) : 0;
        popup.showAsDropDown(anchor, 0, yOff);
    }

    /** Dismisses the tooltip. */
    public void M() {
        if (popup.isShowing()) popup.dismiss();
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private CharSequence text = "";
        private int textColor = Color.WHITE, gravity = Gravity.BOTTOM;
        private boolean dismissOnTouch = true, animated;

        public Builder(Context context) {
            this.context = context;
        }

        /** The view the tooltip points at. */
        public Builder B(View anchor) {
            this.anchor = anchor;
            return this;
        }

        /** The text shown. */
        public Builder F(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Whether a touch dismisses it. */
        public Builder C(boolean dismiss) {
            dismissOnTouch = dismiss;
            return this;
        }

        /** Text colour. */
        public Builder G(int color) {
            textColor = color;
            return this;
        }

        /** Side of the anchor: Gravity.TOP or below. */
        public Builder E(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Whether it is animated. */
        public Builder H(boolean animated) {
            this.animated = animated;
            return this;
        }

        /** Builds the tooltip. */
        public SimpleTooltip D() {
            return new SimpleTooltip(this);
        }
    }
}
