/*
 * Being abstract with no abstract method, it is used only through a subclass. The subclass
 * overrides the callbacks it needs, and the others stay no-ops.
 */
package app.util;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager.OnPageChangeListener with empty callbacks, so callers override only onPageSelected.
 */
public abstract class PageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
