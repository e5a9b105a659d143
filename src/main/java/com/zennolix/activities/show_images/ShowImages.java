/*
 * Shows a swipeable, full-screen pager of media entries passed in through the launching intent.
 * Each entry is a string map. onCreate reads the list, and setGUI then builds a toolbar titled "N
 * of M" and a ViewPager backed by the inner adapter. The download and share menu items exist only
 * after onCreateOptionsMenu runs with allow_sharing set. Page changes update their visibility from
 * each entry's is_download flag, and taps on them go through downloadOrShare to FileOpener. The
 * adapter renders each page as either a remote http entry or a local path, switching on
 * media_type.
 */
package com.zennolix.activities.show_images;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zennolix.activities.BaseActivity;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.GalleryImages;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.FileOpener;
import app.util.MediaUtils;
import app.util.PageChangeListener;
import app.util.ToastUtils;
import app.util.ViewUtils2;

public class ShowImages extends BaseActivity {

    /**
     * Entries are read by the pager position, using the keys image_name, media_type, mime_type and
     * the optional is_download, thumb_name and source_type.
     */
    ArrayList<HashMap<String, String>> mediaList;
    private ViewPager viewPager;
    /**
     * Both menu items stay null unless onCreateOptionsMenu has inflated the menu with
     * allow_sharing true.
     */
    private MenuItem downloadMenuItem;
    private MenuItem shareMenuItem;

    /**
     * mediaList must already be set, because the title and the adapter count both read its size.
     */
    private void setGUI() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is 1-based: for example, position 2 in a list of 5 shows "3 of 5".
        int position = getIntent().getIntExtra("position", 0);
        toolbar.setTitle((position + 1) + " of " + mediaList.size());
        toolbar.setBackgroundColor(Color.parseColor("#39000000"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new ImagePagerAdapter());
        // The page listener is added only after this jump, so it does not fire for the starting
        // page; the title set above covers that page.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                toolbar.setTitle((position + 1) + " of " + mediaList.size());
                HashMap<String, String> tempMap = mediaList.get(position);
                // A missing is_download counts as "1", and any value other than "1" hides both
                // items here.
                String downloadFlag = "1";
                if (tempMap.containsKey("is_download")) {
                    downloadFlag = tempMap.get("is_download");
                }
                // Both items stay null until onCreateOptionsMenu runs, and they are never set when
                // allow_sharing is not true.
                if (getShareMenuItem() != null && getDownloadMenuItem() != null) {
                    getShareMenuItem().setVisible(downloadFlag.equals("1"));
                    getDownloadMenuItem().setVisible(downloadFlag.equals("1"));
                }
            }
        });
    }

    MenuItem getDownloadMenuItem() {
        return downloadMenuItem;
    }

    MenuItem getShareMenuItem() {
        return shareMenuItem;
    }

    /**
     * Only an is_download of "0" is refused with a toast. Any other value goes through, and
     * FileOpener gets true only for "1". When checkReadWritePermissions returns true, the download
     * or share starts at once. Otherwise it starts only if the listener later reports granted.
     */
    private void downloadOrShare(HashMap<String, String> tempMap, int mediaType, boolean share) {
        String downloadFlag = "1";
        if (tempMap.containsKey("is_download")) {
            downloadFlag = tempMap.get("is_download");
        }
        if (downloadFlag.equals("0")) {
            ToastUtils.showToast(mContext, "Download/Share is not allowed for this.");
            return;
        }
        // An effectively final copy is needed so the anonymous listener can capture the flag.
        final String finalDownloadFlag = downloadFlag;
        if (checkReadWritePermissions(new BaseActivity.PermissionListener() {
            @Override
            public void onPermissionResult(boolean granted) {
                if (granted) {
                    FileOpener.downloadAndOpenOrShare(mContext, tempMap.get("image_name"), tempMap.get("mime_type"), mediaType, share, finalDownloadFlag.equals("1"));
                }
            }
        })) {
            FileOpener.downloadAndOpenOrShare(ShowImages.this, tempMap.get("image_name"), tempMap.get("mime_type"), mediaType, share, downloadFlag.equals("1"));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while setting the layout, reading extras or building the GUI is swallowed,
        // and the activity stays open.
        try {
            setContentView(R.layout.activity_show_images);
            //noinspection unchecked
            mediaList = getIntent().hasExtra("GALLERY_INTENT") ? ((GalleryImages) getIntent().getSerializableExtra("GALLERY_INTENT")).getImages() : (ArrayList<HashMap<String, String>>) getIntent().getExtras().getSerializable("gallery");
            if (mediaList == null) {
                ToastUtils.showToast(mContext, "Attachment is invalid");
            }
            setGUI();
        } catch (Exception ignored) {
        }
    }

    /**
     * The timer starts at construction, so menu taps within the first 2000 ms after creation skip
     * the download and share handling.
     */
    long lastClickTime = System.currentTimeMillis();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when allow_sharing is true. The download item is taken from
        // index 0 of image_menu and the share item from index 1, each tinted white.
        if (getIntent().getBooleanExtra("allow_sharing", false)) {
            getMenuInflater().inflate(R.menu.image_menu, menu);
            downloadMenuItem = menu.getItem(0).setIcon(ViewUtils2.tintDrawableFromColorRes(this, R.drawable.ic_action_download, android.R.color.white));
            shareMenuItem = menu.getItem(1).setIcon(ViewUtils2.tintDrawableFromColorRes(this, android.R.drawable.ic_menu_share, android.R.color.white));
            try {
                // Initial visibility follows the first entry, and only "0" hides the items here.
                // onPageSelected reapplies the flag on later page changes.
                HashMap<String, String> tempMap = mediaList.get(0);
                String downloadFlag = "1";
                if (tempMap.containsKey("is_download")) {
                    downloadFlag = tempMap.get("is_download");
                }
                if (downloadFlag.equals("0")) {
                    downloadMenuItem.setVisible(false);
                    shareMenuItem.setVisible(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // A tap is handled only if more than 2000 ms have passed since lastClickTime.
        // lastClickTime is updated only on the path that reaches the end, because handled download
        // and share taps return earlier.
        if ((System.currentTimeMillis() - lastClickTime) > 2000) {
            try {
                final HashMap<String, String> tempMap = mediaList.get(viewPager.getCurrentItem());
                // A missing or non-numeric media_type throws, and the exception is caught, so the
                // tap falls through to the superclass.
                final int mediaType = Integer.parseInt(tempMap.get("media_type"));
                if (item.getItemId() == R.id.download) {
                    downloadOrShare(tempMap, mediaType, false);
                    return true;
                } else if (item.getItemId() == R.id.share) {
                    downloadOrShare(tempMap, mediaType, true);
                    return true;
                }
            } catch (Exception ignored) {
            }
        }

        lastClickTime = System.currentTimeMillis();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each page is an inflated row view that also serves as its own key object. It is tagged with
     * its position and removed from the container in destroyItem.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mediaList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.mdisplay_image_pager_row, container, false);
            final ImageView preview = view.findViewById(R.id.preview);
            final ProgressBar progressBar = view.findViewById(R.id.progressBar1);
            final MyTextView tvNotFound = view.findViewById(R.id.tvNotFound);
            final ImageView ivPlay = view.findViewById(R.id.ivPlay);
            final HashMap<String, String> tempMap = mediaList.get(position);

            RequestOptions requestOptions;
            final int mediaType = Integer.parseInt(tempMap.get("media_type"));
            // An entry with an empty image_name gets a blank row with no image and no click
            // listener.
            if (!TextUtils.isEmpty(tempMap.get("image_name"))) {
                View.OnClickListener listener;

                // An entry counts as remote only when it has no source_type key and image_name
                // starts with "http". Everything else is handled as a local path checked through
                // MediaUtils.exists.
                if (!tempMap.containsKey("source_type") && tempMap.get("image_name").startsWith("http")) {
                    // Types 1 and 3 load a picture behind a progress spinner. Type 3 also shows
                    // the play overlay and prefers thumb_name, falling back to image_name when
                    // thumb_name is empty.
                    if (mediaType == 1 || mediaType == 3) {
                        progressBar.setVisibility(View.VISIBLE);
                        String url;
                        if (mediaType == 3) {
                            ivPlay.setVisibility(View.VISIBLE);
                            url = tempMap.get("thumb_name");
                            if (TextUtils.isEmpty(url)) {
                                url = tempMap.get("image_name");
                            }
                        } else {
                            url = tempMap.get("image_name");
                        }
                        // The override caps the decoded size at 768 by 1024 pixels, and the
                        // placeholder shows until loading finishes.
                        requestOptions = new RequestOptions().fitCenter().dontAnimate().override(768, 1024).placeholder(R.drawable.image_placeholder);
                        // The application context binds the request to the application's lifecycle
                        // rather than to this activity's.
                        Glide.with(mContext.getApplicationContext()).load(url).apply(requestOptions).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        }).into(preview);
                    } else {
                        // Other remote types show a padded icon instead of content. Type 4 gets
                        // the file icon, and every other type gets the audio icon; type 2 also
                        // gets the play overlay.
                        int padding = getResources().getDimensionPixelSize(R.dimen.size_50);
                        preview.setPadding(padding, padding, padding, padding);
                        Glide.with(mContext.getApplicationContext()).load(mediaType == 4 ? R.drawable.ic_file : R.drawable.ic_audio).apply(new RequestOptions().fitCenter().dontAnimate()).into(preview);

                        if (mediaType == 2) {
                            ivPlay.setVisibility(View.VISIBLE);
                        }
                    }

                    // On tap, type 4 is downloaded and opened after the permission check, and
                    // types other than 1 and 4 are opened by URL. Type 1 does nothing.
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(final View clickedView) {
                            String downloadFlag = "1";
                            if (tempMap.containsKey("is_download")) {
                                downloadFlag = tempMap.get("is_download");
                            }
                            final String finalDownloadFlag = downloadFlag;
                            if (mediaType == 4) {  // file
                                if (checkReadWritePermissions(new BaseActivity.PermissionListener() {
                                    @Override
                                    public void onPermissionResult(boolean granted) {
                                        if (granted) {
                                            FileOpener.downloadAndOpen(clickedView.getContext(), clickedView, tempMap.get("image_name"), tempMap.get("mime_type"), mediaType, finalDownloadFlag.equals("1"));
                                        }
                                    }
                                })) {
                                    FileOpener.downloadAndOpen(clickedView.getContext(), clickedView, tempMap.get("image_name"), tempMap.get("mime_type"), mediaType, downloadFlag.equals("1"));
                                }
                            } else if (mediaType != 1) {
                                FileOpener.openUrl(mContext, tempMap.get("image_name"), tempMap.get("mime_type"), mediaType, downloadFlag.equals("1"));
                            }
                        }
                    };
                } else {
                    // A local path that MediaUtils.exists rejects shows the not-found text and
                    // leaves the preview empty. The click listener below rechecks existence, so
                    // tapping that page does nothing.
                    if (!MediaUtils.exists(tempMap.get("image_name"), getContentResolver()))
                        tvNotFound.setVisibility(View.VISIBLE);
                    else if (mediaType == 4 || mediaType == 2) {
                        int padding = getResources().getDimensionPixelSize(R.dimen.size_50);
                        preview.setPadding(padding, padding, padding, padding);
                        Glide.with(mContext.getApplicationContext()).load(mediaType == 4 ? R.drawable.ic_file : R.drawable.ic_audio).apply(new RequestOptions().fitCenter().dontAnimate()).into(preview);
                    } else {
                        // Local images bypass Glide's disk cache, so each load reads the file
                        // again instead of reusing a cached copy.
                        requestOptions = new RequestOptions().fitCenter().dontAnimate().override(768, 1024).placeholder(R.drawable.image_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE);
                        Glide.with(mContext.getApplicationContext()).load(tempMap.get("image_name")).apply(requestOptions).into(preview);

                        if (mediaType == 3) {
                            ivPlay.setVisibility(View.VISIBLE);
                        }
                    }

                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {
                            // Type 1 pages ignore taps. Other local entries open through
                            // FileOpener only if the path still exists at tap time.
                            if (MediaUtils.exists(tempMap.get("image_name"), getContentResolver()) && mediaType != 1) {
                                FileOpener.openPath(mContext, tempMap.get("image_name"), tempMap.get("mime_type"));
                            }
                        }
                    };
                }

                view.setOnClickListener(listener);
            }
            view.setTag(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
