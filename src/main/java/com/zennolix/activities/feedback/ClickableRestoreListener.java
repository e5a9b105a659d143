package com.zennolix.activities.feedback;

import android.animation.Animator;
import android.view.View;

import app.util.AnimationEndAdapter;

/**
 * Simple listener that restores the clickable state of a view after the
 * selection panel animation finishes.
 */
class ClickableRestoreListener extends AnimationEndAdapter {

    private final View view;

    ClickableRestoreListener(View view) {
        this.view = view;
    }

    /**
     * Called only at animation end, so the view stays unclickable while the panel slides in.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        view.setClickable(true);
    }
}
