/*
 * Lets the user review and extend a list of media items before a newsletter is sent, and returns
 * that list with a title and message to the calling activity. The list comes from the intent's
 * "images" extra, or from saved state after recreation, and feeds a ViewPager whose toolbar title
 * reads "n of m". Camera, gallery and attachment buttons add items through the inherited pick
 * callbacks, and the menu's delete action removes the current page. The send button only becomes
 * clickable once both text fields hold non-blank text. SMS templates live in the static list on
 * CreateNewsLetter and fill the message field from a bottom sheet.
 */
package com.zennolix.activities.creation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zennolix.activities.BaseActivity;
import com.zennolix.common.ESchoolApp;
import com.zennolix.customViews.MyEditText;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.LogMedia;
import com.zennolix.networkOperations.ApiRequest;

import java.util.ArrayList;

import network.NetworkUtils;
import app.util.FileOpener;
import app.util.MediaUtils;
import app.util.PageChangeListener;
import app.util.ToastUtils;
import app.util.ViewUtils2;

public class AddMoreForNewsLetter extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private Toolbar toolbar;
    /**
     * The pager adapter reads this list directly, so each add or remove must be followed by
     * notifyDataSetChanged. It is also passed by reference to the gallery and attachment requests.
     */
    private ArrayList<LogMedia> mediaList;
    /**
     * Stays null until the runnable posted in onCreate runs setAdapter.
     */
    private MediaPagerAdapter pagerAdapter;
    /**
     * Kept as a field so a second tap on the template button can detect a sheet that is already
     * showing.
     */
    private BottomSheetDialog bottomSheetDialog;
    private MyEditText msgEditText, titleEditText;
    ImageView sendButton;

    /**
     * Uses the static template list when it already has entries; otherwise fetches into that same
     * list and shows the sheet only if the request succeeds and returns at least one template.
     * When showSheet is false, the fetch still runs and only fills the list.
     */
    private void loadSmsTemplates(final boolean showSheet) {
        if (CreateNewsLetter.smsTemplates.size() > 0&&showSheet) {
            showTemplateSheet();
        } else {
            ApiRequest.getSmsTemplates(mContext, CreateNewsLetter.smsTemplates, userInfo, new ApiRequest.ApiRequestListener() {
                @Override
                public void result(boolean hasNoError, Object response) {
                    if (hasNoError&&showSheet) {
                        if (CreateNewsLetter.smsTemplates.size() > 0) {
                            showTemplateSheet();
                        }
                    }
                }
            });
        }
    }

    private void setAdapter() {
        pagerAdapter = new MediaPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Swipes update the title here, but programmatic jumps to the page that is already current
        // do not fire this, so the removal and bulk-add paths call updateTitleCount themselves.
        viewPager.addOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitleCount(position);
            }
        });
    }

    private void setGUI() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setElevation(sizes.scaleInt(20));
        titleEditText = (MyEditText) findViewById(R.id.title);
        msgEditText = (MyEditText) findViewById(R.id.msg);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        sendButton = (ImageView) findViewById(R.id.send);
        ImageView camera = (ImageView) findViewById(R.id.camera);
        ImageView gallery = (ImageView) findViewById(R.id.gallery);
        ImageView attach = (ImageView) findViewById(R.id.ivAttach);
        ImageView smsTemplate = (ImageView) findViewById(R.id.smsTemplate);
        smsTemplate.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        camera.setOnClickListener(this);
        gallery.setOnClickListener(this);
        attach.setOnClickListener(this);
        // Disabled until the text watchers see non-blank title and message.
        sendButton.setClickable(false);
        attach.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.ic_attach, R.color.orange));
        sendButton.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.ic_menu_send, android.R.color.white));
        camera.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.ic_menu_camera, R.color.orange));
        gallery.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.ic_menu_gallery, R.color.orange));
        ViewUtils2.setViewBackground(sendButton, ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.circle, R.color.orange));
        // The extra defaults to 23, so an intent without "ActivityType" also hides the template
        // button when restrictions are on.
        if (ESchoolApp.hasLmRestrictions && getIntent().getIntExtra("ActivityType", 23) == 23) {
            smsTemplate.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the item at index and moves to the previous page, clamped at 0. With three items,
     * deleting index 2 gives position 1 and the title "2 of 2"; deleting index 0 gives position 0
     * and "1 of 2". Deleting the only item leaves position -1 and the title "0 of 0".
     */
    void removeMediaAt(int index) {
        if (mediaList.size() > 0) {
            mediaList.remove(index);
            pagerAdapter.notifyDataSetChanged();
            int pos = mediaList.isEmpty() ? index - 1 : Math.max(index - 1, 0);
            viewPager.setCurrentItem(pos, true);
            updateTitleCount(pos);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.smsTemplate:
                loadSmsTemplates(true);
                break;
            case R.id.gallery: {
                // The view is disabled and then re-enabled after 200 ms, so a quick double tap
                // cannot start two permission checks or pickers.
                v.setClickable(false);
                // A true return means permission is already held and the picker opens at once;
                // otherwise the listener opens it only when the user grants the request.
                if(checkReadWritePermissions(new PermissionListener() {
                    @Override
                    public void onPermissionResult(boolean granted) {
                        if(granted){
                            requestGallery(mediaList);
                        }
                    }
                })) {
                    requestGallery(mediaList);
                }
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                }, 200);
            }
            break;
            case R.id.camera:
                v.setClickable(false);
                // Same pattern as the gallery case, for camera permission and the capture intent.
                if(checkCameraPermissions(new PermissionListener() {
                    @Override
                    public void onPermissionResult(boolean granted) {
                        if(granted){
                            takePictureIntent();
                        }
                    }
                })) {
                    takePictureIntent();
                }
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                }, 200);
                break;
            case R.id.ivAttach: {
                v.setClickable(false);
                // Same pattern as the gallery case, but it requests arbitrary file attachments.
                if(checkReadWritePermissions(new PermissionListener() {
                    @Override
                    public void onPermissionResult(boolean granted) {
                        if(granted){
                            requestFileAttach(mediaList);
                        }
                    }
                })) {
                    requestFileAttach(mediaList);
                }
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                }, 200);
            }
            break;
            case R.id.send:
                if (NetworkUtils.isConnected(mContext)) {
                    // Returning needs network access and at least one item; otherwise only a toast
                    // is shown and the activity stays open.
                    if (mediaList.size() > 0) {
                        v.setClickable(false);
                        Bundle args = new Bundle();
                        // The media list travels in a Bundle as a Serializable under "images", the
                        // same key used when the list is read in onCreate.
                        args.putSerializable("images", mediaList);
                        Intent intent = new Intent();
                        // Title and message are trimmed here, while onSaveInstanceState stores
                        // them untrimmed.
                        intent.putExtra("description", msgEditText.getText().toString().trim());
                        intent.putExtra("title", titleEditText.getText().toString().trim());
                        intent.putExtras(args);
                        setResult(RESULT_OK, intent);
                        // Closes the activity so the caller receives the RESULT_OK intent.
                        onBackPressed();
                    } else {
                        ToastUtils.showToast(mContext, R.string.please_select_atleast_one_image);
                    }
                } else {
                    ToastUtils.showToast(mContext, R.string.internet);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_for_news_letter);
        // Views must be looked up before the list and text are restored, because bindInputWatchers
        // and setupToolbar use them.
        setGUI();
        if (savedInstanceState != null) {
            mediaList = (ArrayList<LogMedia>) savedInstanceState.getSerializable("images");
            bindInputWatchers(savedInstanceState.getString("description"),
                    savedInstanceState.getString("title"));
        } else {
            mediaList = (ArrayList<LogMedia>) getIntent().getSerializableExtra("images");
            bindInputWatchers(getIntent().getStringExtra("description"),
                    getIntent().getStringExtra("title"));
        }
        // Needs mediaList to be set already, since the title uses its size.
        setupToolbar();
        // The adapter is attached from a posted runnable delayed by 10 ms, not inline, so the
        // pager has no adapter until then.
        sendButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAdapter();
            }
        }, 10);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.add_more_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            // Deletes whichever page is currently visible.
            int index = viewPager.getCurrentItem();
            removeMediaAt(index);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is saved together with the raw field text so onCreate can rebuild the screen
        // without the intent.
        outState.putSerializable("images", mediaList);
        outState.putString("description", msgEditText.getText().toString());
        outState.putString("title", titleEditText.getText().toString());
    }

    @Override
    public void onSelectedImageResult(LogMedia logMedia) {
        mediaList.add(logMedia);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(mediaList.size() - 1, true);
    }

    @Override
    public void onSelectedMedia(ArrayList<LogMedia> mediaList) {
        // When isAttachment is false, the picked items replace the current list; attachments are
        // appended instead.
        if (!isAttachment)
            this.mediaList.clear();
        this.mediaList.addAll(mediaList);
        pagerAdapter.notifyDataSetChanged();
        // Jumps to the last page so the newest item is shown, then refreshes the title, since
        // onPageSelected does not fire when that page is already current.
        viewPager.setCurrentItem(this.mediaList.size() - 1, true);
        updateTitleCount(this.mediaList.size() - 1);
    }

    public void showTemplateSheet() {

        // Prevents stacking a second sheet when the button is tapped while one is open.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            return;
        }
        bottomSheetDialog = new BottomSheetDialog(mContext);
        View contentView = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        bottomSheetDialog.setContentView(contentView);
        ListView smsTempListView = (ListView) contentView.findViewById(R.id.mBottomList);
        // Each row shows the string form of a template, in list order, so the click position
        // indexes straight into the same static list.
        smsTempListView.setAdapter(new ArrayAdapter(mContext, R.layout.bottomsheet_list_row, CreateNewsLetter.smsTemplates));
        MyTextView cancelButton = (MyTextView) contentView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        });
        smsTempListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
                // Setting the text fires the message watcher, which re-evaluates whether send may
                // be enabled. The cursor is then placed at the end of the inserted template.
                msgEditText.setText(CreateNewsLetter.smsTemplates.get(position));
                if (msgEditText.length() > 0) {
                    msgEditText.setSelection(msgEditText.length());
                }
            }
        });
        bottomSheetDialog.show();
    }


    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        // Assumes the pager starts at position 0. With an empty list this reads "1 of 0" until a
        // page change updates it.
        toolbar.setTitle("1 of " + mediaList.size());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * pos is zero-based, so position 2 in a five-item list shows "3 of 5".
     */
    void updateTitleCount(int pos) {
        toolbar.setTitle((pos + 1) + " of " + mediaList.size());
    }

    // Send is enabled only while both title and message contain non-blank text.
    private void bindInputWatchers(String description, String title) {
        // Both watchers check the same condition in either order: each field must have length
        // above zero and be non-blank after trimming. Text that is only spaces keeps send disabled
        // at half opacity.
        msgEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ((msgEditText.length() > 0 && msgEditText.getText().toString().trim().length() > 0) && (titleEditText.length() > 0 && titleEditText.getText().toString().trim().length() > 0)) {
                    sendButton.setAlpha(1f);
                    sendButton.setClickable(true);
                } else {
                    sendButton.setClickable(false);
                    sendButton.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ((titleEditText.length() > 0 && titleEditText.getText().toString().trim().length() > 0) && (msgEditText.length() > 0 && msgEditText.getText().toString().trim().length() > 0)) {
                    sendButton.setAlpha(1f);
                    sendButton.setClickable(true);
                } else {
                    sendButton.setClickable(false);
                    sendButton.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The watchers are registered before the text is set, so the restored or incoming values
        // decide the initial send state.
        msgEditText.setText(description);
        titleEditText.setText(title);
        // Puts the cursor after any existing title text.
        if (titleEditText.length() > 0) {
            titleEditText.setSelection(titleEditText.length());
        }
    }

    /**
     * Each page's key object is its own inflated view, which is why isViewFromObject compares by
     * identity and destroyItem removes the object as a view.
     */
    private class MediaPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mediaList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // Forces all pages to be recreated on notifyDataSetChanged.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        /**
         * Taps on items whose sequence is 1 do nothing. Titles starting with "https:" open as
         * URLs, passing whether scale is 1. Local items whose path still resolves through the
         * content resolver open through openUrl with the scale flag false, and all other items
         * open by path and file name.
         */
        private void openMedia(final LogMedia media, View v) {
            if (media.getSequence() != 1) {
                if (media.getTitle().startsWith("https:")) {
                    FileOpener.openUrl(mContext, media.getTitle(), media.getDescription(), media.sequence,
                            media.scale == 1);
                } else if (MediaUtils.exists(media.path, getContentResolver())) {
                    FileOpener.openUrl(mContext, media.getTitle(), media.getDescription(), media.sequence, false);
                } else {
                    FileOpener.openPath(mContext, media.path, media.fileName);
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh page is inflated for every position each time, since getItemPosition forces
            // all pages to be recreated.
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View page = inflater.inflate(R.layout.mdisplay_image_pager_row, container, false);
            ImageView imageView = (ImageView) page.findViewById(R.id.preview);
            ImageView ivPlay = (ImageView) page.findViewById(R.id.ivPlay);
            final LogMedia media = mediaList.get(position);
            // Files (4) and audio (2) get a placeholder icon instead of a preview.
            if (media.getSequence() == 4 || media.getSequence() == 2) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                int margin = getResources().getDimensionPixelSize(R.dimen.size_50);
                // The icon is inset by the size_50 dimension on every side so it is not stretched
                // to fill the page.
                lp.setMargins(margin, margin, margin, margin);
                // Glide is bound to the application context, so these loads are not tied to this
                // activity's lifecycle.
                Glide.with(mContext.getApplicationContext())
                        .load(media.getSequence() == 4 ? R.drawable.ic_file : R.drawable.ic_audio).
                        apply(new RequestOptions().fitCenter().dontAnimate()).into(imageView);
            } else {
                // The title is passed to Glide as the image source, and the decoded size is capped
                // at 768 by 1024 pixels.
                Glide.with(mContext.getApplicationContext()).load(media.getTitle()).
                        apply(new RequestOptions().fitCenter().dontAnimate().placeholder(R.drawable.image_placeholder).
                                override(768, 1024)).into(imageView);
                // Items with sequence 3 get the play overlay on top of their preview.
                if (media.sequence == 3)
                    ivPlay.setVisibility(View.VISIBLE);
            }
            // The click handler captures this page's media item, so a tap opens that item even
            // after the list shifts; the list shift itself rebuilds every page.
            page.setOnClickListener((v) -> {
                openMedia(media, v);
            });
            container.addView(page);

            return page;
        }


    }
}
