/*
 * Feeds the school image slider from the host fragment's image list. The page count and each
 * page's image are read from that list at the moment the pager asks, and each page is a new
 * full-size ImageView. Nothing is cached here, so the list stays the host's.
 */
package com.zennolix.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.util.ImageUtils;
import schoolinfo.SchoolInformationFragment;

/**
 * One page per school image of the school information slider.
 */
public class SchoolImagesAdapter extends PagerAdapter {
    private final SchoolInformationFragment host;

    public SchoolImagesAdapter(SchoolInformationFragment host) {
        this.host = host;
    }

    @Override
    public int getCount() {
        return host.getSchoolImages().size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Each page's own ImageView is the key returned to the pager, which is why
        // isViewFromObject compares by identity and destroyItem removes that same view.
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageUtils.loadImage(imageView, host.getSchoolImages().get(position));
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
