package com.zennolix.customViews;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer of the school image slider: the page leaving fades and shrinks a little while
 * the next one slides in.
 */
public class ImagePageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position <= -1f || position >= 1f) {
            page.setAlpha(0f);
            return;
        }
        float scale = Math.max(MIN_SCALE, 1f - Math.abs(position));
        page.setAlpha(1f - Math.abs(position) * 0.5f);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
