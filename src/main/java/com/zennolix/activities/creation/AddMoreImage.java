/*
 * Shows a list of media items in a swipeable pager, with a description field, buttons for camera,
 * gallery and file attach, a delete menu item and a send button. The mediaList field is the one
 * list that the pager adapter, the "n of N" toolbar title, the upload and the returned result all
 * read, and it is changed in place. Without a "log_id" extra, send returns the list and
 * description to the caller. With that extra, send builds an Almanac, starts EditDiaryService, and
 * waits on a local broadcast that reports progress and then success or failure.
 */
package com.zennolix.activities.creation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zennolix.activities.BaseActivity;
import com.zennolix.customViews.MyEditText;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Almanac;
import com.zennolix.models.LogMedia;
import com.zennolix.models.Specification;
import com.zennolix.networkOperations.EditDiaryService;

import network.NetworkUtils;

import storage.StorageLocation;

import app.util.FileOpener;
import app.util.Logger;
import app.util.PageChangeListener;
import app.util.ToastUtils;
import app.util.ViewUtils2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AddMoreImage extends BaseActivity implements View.OnClickListener {

    /**
     * Backs everything on screen. Items are added, removed or replaced in place, and the adapter
     * reads its size and items live, so every change must be followed by notifyDataSetChanged.
     */
    private ArrayList<LogMedia> mediaList;
    private ImagePagerAdapter pagerAdapter;
    private MyEditText descriptionInput;
    private ViewPager viewPager;
    private LinearLayout savingLayout;
    private MyTextView savingText;
    /**
     * Kept so a later upload can unregister the previous receiver before registering a new one,
     * and so onDestroy can unregister it.
     */
    private UploadingResult uploadingReceiver;
    private Toolbar toolbar;

    /**
     * Creates the adapter over mediaList and keeps the toolbar title in step with the page the
     * user swipes to.
     */
    private void setAdapter() {

        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePageTitle(position);
            }
        });
    }

    /**
     * Binds the views and sends all four buttons to onClick. Send is drawn white on an orange
     * circle; the other icons are tinted orange.
     */
    private void setGUI() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setElevation(BaseActivity.sizes.scaleInt(20));
        this.descriptionInput = (MyEditText) findViewById(R.id.msg);
        this.viewPager = findViewById(R.id.viewpager);
        this.savingLayout = (LinearLayout) findViewById(R.id.llSaving);
        this.savingText = (MyTextView) findViewById(R.id.tvSaving);

        final ImageView sendButton = findViewById(R.id.send);
        final ImageView cameraButton = findViewById(R.id.camera);
        final ImageView galleryButton = findViewById(R.id.gallery);
        final ImageView attachButton = findViewById(R.id.ivAttach);
        sendButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);
        attachButton.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(this.mContext, R.drawable.ic_attach, R.color.orange));
        sendButton.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(this.mContext, R.drawable.ic_menu_send, android.R.color.white));
        cameraButton.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(this.mContext, R.drawable.ic_menu_camera, R.color.orange));
        galleryButton.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(this.mContext, R.drawable.ic_menu_gallery, R.color.orange));
        ViewUtils2.setViewBackground(sendButton, ViewUtils2.tintDrawableFromColorRes(this.mContext, R.drawable.circle, R.color.orange));
    }

    /**
     * Unregistering first means repeated sends keep one receiver, so each broadcast is handled
     * once. Events stay disabled and the saving overlay stays visible until UploadingResult
     * reports failure or closes the screen.
     */
    private void uploadLog() {
        if (this.uploadingReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.uploadingReceiver);
        this.uploadingReceiver = new UploadingResult();
        LocalBroadcastManager.getInstance(this).registerReceiver(this.uploadingReceiver, new IntentFilter("com.zennolix.activities.creation"));
        disableEvents();
        this.savingLayout.setVisibility(View.VISIBLE);
        Almanac almanac = new Almanac();
        almanac.setPeriodIndex(-1);
        // The edited record's id comes from the "log_id" extra, and defaults to 0 when the extra
        // holds no int.
        almanac.schoolId = getIntent().getIntExtra("log_id", 0);
        // An empty field is sent as a single space. Other input is trimmed, so "  hi " becomes
        // "hi".
        almanac.setReference(this.descriptionInput.length() > 0 ? this.descriptionInput.getText().toString().trim() : " ");
        almanac.getMediaList().addAll(this.mediaList);
        // The current time is formatted as year-month-day hours:minutes:seconds on a 24-hour
        // clock. Locale.ENGLISH keeps the digits Western on any device locale.
        almanac.setDescription(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Long.valueOf(System.currentTimeMillis())));
        almanac.setSessionNumber(9);
        almanac.setPriority(new Specification().getTermYear());
        Bundle bundle = new Bundle();
        // The record travels to the service as a Serializable extra under "almanac", so Almanac
        // and the LogMedia items it holds must be Serializable.
        bundle.putSerializable("almanac", almanac);
        Intent logService = new Intent(this.mContext, EditDiaryService.class);
        logService.putExtras(bundle);
        startService(logService);
    }

    /**
     * Moves the cursor to the end of restored text so typing continues after it.
     */
    private void setDescription(String description) {
        this.descriptionInput.setText(description);
        if (descriptionInput.length() > 0)
            descriptionInput.setSelection(descriptionInput.length());
    }

    @Override
    public void onClick(final View view) {

        switch (view.getId()) {
            case R.id.camera:
                // The button is disabled, then re-enabled after 200 ms, so a double tap cannot
                // open the camera twice. If the check returns true the camera opens at once;
                // otherwise the callback opens it only when permission is granted.
                view.setClickable(false);
                if (checkCameraPermissions(new PermissionListener() {
                    @Override
                    public void onPermissionResult(boolean granted) {
                        if (granted)
                            takePictureIntent();
                    }
                }))
                    takePictureIntent();
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                }, 200);
                break;

            case R.id.gallery:
                // Same pattern as the camera case. The current list is passed along so the picker
                // works with the items already chosen.
                view.setClickable(false);
                if (checkReadWritePermissions(new PermissionListener() {
                    @Override
                    public void onPermissionResult(boolean granted) {
                        if (granted)
                            requestGallery(mediaList);
                    }
                }))
                    requestGallery(mediaList);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                }, 200);
                break;

            case R.id.ivAttach:
                // Same pattern, for attaching any file instead of gallery images.
                view.setClickable(false);
                if (checkReadWritePermissions(new PermissionListener() {
                    @Override
                    public void onPermissionResult(boolean granted) {
                        if (granted)
                            requestFileAttach(mediaList);
                    }
                }))
                    requestFileAttach(mediaList);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                }, 200);
                break;

            case R.id.send:
                // Send needs a connection and at least one item; each failed check shows its own
                // toast.
                if (NetworkUtils.isConnected(mContext)) {
                    if (mediaList.size() > 0) {
                        if (getIntent().hasExtra("log_id")) {
                            uploadLog();
                        } else {
                            // Send is not re-enabled here because the screen closes. The caller
                            // gets the list under "images" and the text under "description", with
                            // an empty field sent as a single space.
                            view.setClickable(false);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("images", mediaList);
                            Intent intent = new Intent();
                            intent.putExtra("description", this.descriptionInput.length() == 0 ? " " : this.descriptionInput.getText().toString().trim());
                            intent.putExtras(bundle);
                            setResult(Activity.RESULT_OK, intent);
                            onBackPressed();
                        }
                    } else
                        ToastUtils.showToast(this.mContext, R.string.please_select_atleast_one_image);
                } else
                    ToastUtils.showToast(mContext, R.string.internet);
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_more_page);
        Logger.log("AddMoreImage");
        setGUI();

        // Saved state wins over the intent extras, so after rotation the user keeps the items
        // added or deleted and the text edited since opening.
        if (savedInstanceState != null) {
            this.mediaList = (ArrayList<LogMedia>) savedInstanceState.getSerializable("images");
            setDescription(savedInstanceState.getString("description"));
        } else {
            this.mediaList = (ArrayList<LogMedia>) getIntent().getSerializableExtra("images");
            setDescription(getIntent().getStringExtra("description"));
        }
        // setupToolbar reads mediaList's size, so it must run after the list is loaded. The
        // adapter is attached last, once title and list are ready.
        setupToolbar();
        setAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_more_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Stops a pending upload from broadcasting into a destroyed activity.
        if (this.uploadingReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.uploadingReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.delete) {
            // Deletes the item on the page being shown.
            deleteImage(viewPager.getCurrentItem());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the list as it is now, so LogMedia must be Serializable.
        outState.putSerializable("images", this.mediaList);
        outState.putString("description", this.descriptionInput.getText().toString());
    }

    @Override
    public void onSelectedImageResult(LogMedia media) {
        // Appends one captured item and jumps to the new last page.
        this.mediaList.add(media);
        this.pagerAdapter.notifyDataSetChanged();
        this.viewPager.setCurrentItem(mediaList.size() - 1, true);
    }

    @Override
    public void onSelectedMedia(ArrayList<LogMedia> mediaList) {
        // When editing, locally added items are dropped and only those whose source is SERVER are
        // kept before the new selection is appended. For example, [server A, local B] plus [C, D]
        // gives [A, C, D].
        if (getIntent().hasExtra("log_id")) {
            ArrayList<LogMedia> _mediaList = new ArrayList<>();
            for (LogMedia media : this.mediaList)
                if (media.source == StorageLocation.SERVER)
                    _mediaList.add(media);

            this.mediaList.clear();
            this.mediaList.addAll(_mediaList);
        } else {
            // When creating, a new selection replaces the list unless isAttachment is set, in
            // which case it is appended.
            if (!isAttachment)
                this.mediaList.clear();
        }

        this.mediaList.addAll(mediaList);
        this.pagerAdapter.notifyDataSetChanged();
        this.viewPager.setCurrentItem(this.mediaList.size() - 1, true);
        // Set explicitly because ViewPager fires onPageSelected only when the page index changes,
        // which may not happen here.
        updatePageTitle(this.mediaList.size() - 1);
    }

    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        // The pager opens on its first page, so the title starts at 1.
        toolbar.setTitle("1 of " + this.mediaList.size());

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AddMoreImage.this.onBackPressed();
            }
        });
    }

    void deleteImage(int position) {
        // When editing, the last remaining item cannot be deleted. The size check stops remove
        // from throwing on an empty list.
        if (getIntent().hasExtra("log_id") && this.mediaList.size() == 1) {
            ToastUtils.showToast(this.mContext, R.string.atleast_one_attachment_required);
        } else {
            if (this.mediaList.size() > 0) {
                this.mediaList.remove(position);
                this.pagerAdapter.notifyDataSetChanged();
                // stay on the first page when the first image is removed
                int newPosition = position > 0 ? position - 1 : 0;
                this.viewPager.setCurrentItem(newPosition, true);
                updatePageTitle(newPosition);
            }
        }
    }

    void updatePageTitle(int pageNo) {
        // Pages are 0-based but the title is 1-based: page 0 of 3 items shows "1 of 3".
        AddMoreImage.this.toolbar.setTitle((pageNo + 1) + " of " + AddMoreImage.this.mediaList.size());
    }

    /**
     * Listens for EditDiaryService's local broadcasts. A broadcast with "percentage" updates the
     * overlay text. Otherwise "result" equal to 1 closes the screen with RESULT_OK, and any other
     * value restores the list from the "images" extra and hands control back to the user.
     */
    public class UploadingResult extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zennolix.activities.creation")) {
                if (intent.hasExtra("percentage")) {
                    // For example, a percentage of 45 shows "Saving.....45%".
                    AddMoreImage.this.savingText.setText("Saving....." + intent.getIntExtra("percentage", 0) + "%");
                } else if (intent.getExtras().getInt("result") == 1) {
                    AddMoreImage.this.setResult(Activity.RESULT_OK);
                    AddMoreImage.this.onBackPressed();
                } else {
                    AddMoreImage.this.savingLayout.setVisibility(View.GONE);
                    AddMoreImage.this.enableEvents();
                    AddMoreImage.this.mediaList.clear();
                    // The list is replaced in place, not reassigned, because the adapter reads
                    // this same list.
                    AddMoreImage.this.mediaList.addAll((ArrayList) intent.getSerializableExtra("images"));
                    AddMoreImage.this.pagerAdapter.notifyDataSetChanged();
                    AddMoreImage.this.updatePageTitle(AddMoreImage.this.viewPager.getCurrentItem());
                }
            }
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * instantiateItem returns the page view as its key, so that view is what gets removed
         * here.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public int getCount() {
            return AddMoreImage.this.mediaList.size();
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page. Without it,
         * pages would keep showing stale items after a delete or replace shifts positions.
         */
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Items with sequence 4 or 2 show their file name, inset by size_50 on every side, with
         * the ic_file drawable for 4 and ic_audio for 2. Other items load getTitle() as a bitmap,
         * capped at 768x1024, with a placeholder, and sequence 3 also shows the play overlay.
         * Glide is bound to the application context, not to this activity's lifecycle.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(AddMoreImage.this.mContext).inflate(R.layout.mdisplay_image_pager_row, container, false);
            final ImageView ivImage = (ImageView) view.findViewById(R.id.preview);
            ImageView ivPlay = view.findViewById(R.id.ivPlay);
            MyTextView tvFileName = (MyTextView) view.findViewById(R.id.tvFileName);
            LogMedia logMedia = AddMoreImage.this.mediaList.get(position);
            if (logMedia.getSequence() == 4 || logMedia.getSequence() == 2) {
                tvFileName.setText(logMedia.getFileName());
                tvFileName.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivImage.getLayoutParams();
                int margin = AddMoreImage.this.getResources().getDimensionPixelSize(R.dimen.size_50);
                params.setMargins(margin, margin, margin, margin);
                Glide.with(AddMoreImage.this.mContext.getApplicationContext()).load(logMedia.getSequence() == 4 ? R.drawable.ic_file : R.drawable.ic_audio).apply(new RequestOptions().fitCenter().dontAnimate()).into(ivImage);

            } else {
                Glide.with(AddMoreImage.this.mContext.getApplicationContext()).asBitmap().load(logMedia.getTitle()).apply(new RequestOptions().fitCenter().dontAnimate().override(768, 1024).placeholder(R.drawable.image_placeholder)).into(ivImage);
                if(logMedia.sequence == 3)
                    ivPlay.setVisibility(View.VISIBLE);
            }
            // Tapping does nothing for sequence 1. An "https:" title opens as a URL, passing
            // scale==1 as a flag. A title naming an existing file opens that file. Anything else
            // goes to openPath.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(logMedia.getSequence() != 1){
                        if (logMedia.getTitle().startsWith("https:")) {
                            FileOpener.openUrl(AddMoreImage.this.mContext, logMedia.getTitle(), logMedia.getDescription(),logMedia.sequence, logMedia.scale == 1);
                        } else if (new File(logMedia.getTitle()).exists()) {
                            FileOpener.openFile(AddMoreImage.this.mContext, new File(logMedia.getTitle()), logMedia.getDescription(), logMedia.sequence, false);
                        } else
                            FileOpener.openPath(AddMoreImage.this.mContext, logMedia.title, logMedia.description);
                    }
                }
            });
            // The page must be added to the container itself. The returned view is its own key,
            // which isViewFromObject checks by identity.
            container.addView(view);
            return view;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
