/*
 * Lets the user edit an existing Almanac received as the serializable extra "almanac", then hands
 * it to PostingService and waits for local broadcasts on "com.zennolix.activities.creation". Text
 * watchers copy each input into the almanac as the user types. Media picker callbacks replace or
 * extend a separate mediaList, which is copied into almanac.mediaList only when the user saves.
 * Which inputs are shown depends on sessionNumber and version, and which are editable depends on
 * the JSON list in deviceInfo. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.zennolix.activities.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.zennolix.activities.BaseActivity;
import com.zennolix.adapters.LogMediaAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Almanac;
import com.zennolix.models.LogMedia;
import com.zennolix.networkOperations.PostingService;

import java.util.ArrayList;

import org.json.JSONArray;

import app.util.GridSpacingItemDecoration;
import app.util.KeyboardUtils;
import app.util.ToastUtils;
import app.util.ViewUtils2;
import network.NetworkUtils;

public class EditAlmanacScreen extends BaseActivity {

    private RecyclerView attachmentView;
    /**
     * The same list instance is given to the adapter and to the gallery and file pickers, so every
     * change to it must be followed by notifyDataSetChanged.
     */
    private ArrayList<LogMedia> mediaList = new ArrayList<>();
    private LogMediaAdapter adapter;
    /**
     * Working object that the text watchers change in place; it is sent to the service exactly as
     * it stands when Update is pressed.
     */
    private Almanac almanac;
    private MyTextView updateButton;

    /**
     * Each input writes to its own almanac field: title to remarks, description to reference,
     * youtubeUrl to detailLine4, meetingId to createdBy and meetingPassword to updatedBy.
     */
    private EditText titleInput, descriptionInput, youtubeUrlInput, meetingIdInput, meetingPasswordInput;
    private TextInputLayout titleLayout, descriptionLayout, youtubeLayout, meetingLayout, meetingPassLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_almanac);
        //broadcasting receiver result
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadingResult, new IntentFilter("com.zennolix.activities.creation"));
        // Needs extras holding an Almanac under "almanac"; without them this line throws and the
        // screen never builds.
        almanac = (Almanac) getIntent().getExtras().getSerializable("almanac");
        // Copies the references into a separate list, so removing or adding attachments leaves
        // almanac.mediaList alone until save.
        mediaList.addAll(almanac.getMediaList());
        setGUI();
    }

    private void setGUI() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setElevation(sizes.scaleInt(20));
        toolbar.setTitle(almanac.getCategory());
        setSupportActionBar(toolbar);
        //for back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        adapter = new LogMediaAdapter(mediaList);
        attachmentView = (RecyclerView) findViewById(R.id.mAttachmentView);
        attachmentView.setLayoutManager(new GridLayoutManager(mContext, 2));
        // Two-column spacing that matches the two spans of the GridLayoutManager above.
        attachmentView.addItemDecoration(new GridSpacingItemDecoration(2, getResources().getDimensionPixelSize(R.dimen.size_3), true, 0));
        attachmentView.setAdapter(adapter);

        //attachment views
        findViewById(R.id.flCamera).setOnClickListener(clickListener);
        findViewById(R.id.flGallery).setOnClickListener(clickListener);
        findViewById(R.id.llDocument).setOnClickListener(clickListener);
        updateButton = (MyTextView) findViewById(R.id.tvUpdate);
        updateButton.setOnClickListener(clickListener);

        titleLayout = (TextInputLayout) findViewById(R.id.titleLay);
        descriptionLayout = (TextInputLayout) findViewById(R.id.descLay);
        youtubeLayout = (TextInputLayout) findViewById(R.id.youtubeLay);
        meetingLayout = (TextInputLayout) findViewById(R.id.meetingLay);
        meetingPassLayout = (TextInputLayout) findViewById(R.id.meetingPassLay);
        titleInput = (EditText) findViewById(R.id.title);
        descriptionInput = (EditText) findViewById(R.id.description);
        youtubeUrlInput = (EditText) findViewById(R.id.youtubeUrl);

        meetingIdInput = (EditText) findViewById(R.id.meetingId);
        meetingPasswordInput = (EditText) findViewById(R.id.meetingPassword);

        // These watchers are attached before the setText calls further down, so filling the inputs
        // fires them at once and writes trimmed values back; for example, a remarks value of "
        // Notes " is stored as "Notes" even if the user never touches the field.
        titleInput.addTextChangedListener(new ViewUtils2.EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                almanac.remarks=titleInput.getText().toString().trim();
            }
        });

        descriptionInput.addTextChangedListener(new ViewUtils2.EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                almanac.reference=descriptionInput.getText().toString().trim();
            }
        });

        youtubeUrlInput.addTextChangedListener(new ViewUtils2.EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                almanac.detailLine4=youtubeUrlInput.getText().toString().trim();
            }
        });

        meetingIdInput.addTextChangedListener(new ViewUtils2.EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                almanac.createdBy=meetingIdInput.getText().toString().trim();
            }
        });

        meetingPasswordInput.addTextChangedListener(new ViewUtils2.EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                almanac.updatedBy=meetingPasswordInput.getText().toString().trim();
            }
        });

        titleInput = (EditText) findViewById(R.id.title);
        descriptionInput = (EditText) findViewById(R.id.description);
        // Title and description start read-only to touch; only the names listed in deviceInfo
        // unlock them below. The Update check also reads this flag, so a locked field is never
        // checked for emptiness.
        titleInput.setFocusableInTouchMode(false);
        descriptionInput.setFocusableInTouchMode(false);
        youtubeUrlInput = (EditText) findViewById(R.id.youtubeUrl);
        meetingIdInput = (EditText) findViewById(R.id.meetingId);
        meetingPasswordInput = (EditText) findViewById(R.id.meetingPassword);
        updateButton = (MyTextView) findViewById(R.id.tvUpdate);

        try {
            titleInput.setText(almanac.remarks);
            descriptionInput.setText(almanac.reference);
            titleInput.setSelection(titleInput.length());
            descriptionInput.setSelection(descriptionInput.length());

            // Only session 15 shows the extra inputs: version 1 shows the YouTube URL alone, and
            // any other version shows meeting id and password instead. Every other session hides
            // all three.
            if (almanac.sessionNumber == 15) {
                if (almanac.version == 1) {
                    youtubeUrlInput.setText(almanac.detailLine4);
                    youtubeUrlInput.setSelection(youtubeUrlInput.length());
                    meetingLayout.setVisibility(View.GONE);
                    meetingPassLayout.setVisibility(View.GONE);
                } else {
                    meetingIdInput.setText(almanac.createdBy);
                    meetingIdInput.setSelection(meetingIdInput.length());

                    meetingPasswordInput.setText(almanac.updatedBy);
                    meetingPasswordInput.setSelection(meetingPasswordInput.length());

                    youtubeLayout.setVisibility(View.GONE);
                }
            } else {
                youtubeLayout.setVisibility(View.GONE);
                meetingLayout.setVisibility(View.GONE);
                meetingPassLayout.setVisibility(View.GONE);
            }

            //make the listed fields editable
            if (almanac.deviceInfo.length() > 3) {
                // The length check skips short values such as "[]" (length 2); a value like
                // ["title","description"] unlocks both inputs, and unknown names are ignored.
                JSONArray jsonArray = new JSONArray(almanac.deviceInfo);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String field = jsonArray.getString(i);
                    if (field.equals("title")) titleInput.setFocusableInTouchMode(true);
                    else if (field.equals("description")) descriptionInput.setFocusableInTouchMode(true);
                }
            }
        } catch (Exception e) {
            // Any failure here, such as a null deviceInfo or malformed JSON, is only logged; steps
            // already done stay as they are, and inputs not yet unlocked stay read-only.
            e.printStackTrace();
        }
    }

    @Override
    public void onSelectedMedia(ArrayList<LogMedia> dataList) {

        // The picker returns the full selection, so the list is replaced, not appended. The scroll
        // goes to the last item that existed before: with 3 old items it goes to position 2, and
        // from an empty list it goes to 0.
        int oldSize = mediaList.size();
        mediaList.clear();
        mediaList.addAll(dataList);
        adapter.notifyDataSetChanged();

        attachmentView.smoothScrollToPosition(oldSize > 0 ? oldSize - 1 : 0);
    }

    @Override
    public void onSelectedImageResult(LogMedia logMedia) {

        // A camera result is a single item, so it is appended to the current list.
        mediaList.add(logMedia);
        adapter.notifyDataSetChanged();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            Runnable runnable;
            switch (view.getId()) {
                case R.id.tvUpdate:

                    // Checks run in order (title, description, then connectivity). The first
                    // failure shows a toast and returns before any UI state changes.
                    if (titleInput.isFocusableInTouchMode() && (titleInput.length() < 1 || titleInput.getText().toString().trim().isEmpty())) {
                        ToastUtils.showToast(mContext, "Please enter title");
                        return;
                    } else if (descriptionInput.isFocusableInTouchMode() && (descriptionInput.length() < 1 || descriptionInput.getText().toString().trim().isEmpty())) {
                        ToastUtils.showToast(mContext, "Please enter description");
                        return;
                    } else if (!NetworkUtils.isConnected(mContext)) {
                        ToastUtils.showToast(mContext, R.string.internet);
                        return;
                    }

                    // Input stays disabled until the receiver gets a result other than success; on
                    // success the screen closes instead.
                    disableEvents();
                    updateButton.setText("Saving...");
                    updateButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.half_leave));
                    KeyboardUtils.hideKeyboard(mContext);

                    // The edited attachment list is copied into the almanac only now.
                    almanac.mediaList.clear();
                    almanac.mediaList.addAll(mediaList);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("almanac", almanac);
                    Intent intent = new Intent(mContext, PostingService.class);
                    intent.putExtras(bundle);
                    intent.putExtra("edit", true);
                    // The service reports progress and the outcome through the local broadcast
                    // that UploadingResult handles.
                    startService(intent);
                    return;

                case R.id.llDocument:

                    // Ignores repeat taps for 200 ms. If permission is already granted the picker
                    // opens at once; otherwise the listener opens it after the user grants
                    // permission. Clicks are re-enabled either way.
                    view.setClickable(false);
                    if (checkReadWritePermissions(new PermissionListener() {
                        @Override
                        public void onPermissionResult(boolean granted) {
                            if (granted) {
                                requestFileAttach(mediaList);
                            }
                        }
                    })) {
                        requestFileAttach(mediaList);
                    }

                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            view.setClickable(true);
                        }
                    };
                    view.postDelayed(runnable, 200);
                    return;

                case R.id.flGallery:

                    view.setClickable(false);
                    if (checkReadWritePermissions(new PermissionListener() {
                        @Override
                        public void onPermissionResult(boolean granted) {
                            if (granted) {
                                requestGallery(mediaList);
                            }
                        }
                    })) {
                        requestGallery(mediaList);
                    }

                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            view.setClickable(true);
                        }
                    };
                    view.postDelayed(runnable, 200);
                    return;

                case R.id.flCamera:

                    view.setClickable(false);
                    // Same double-tap guard as the other attachment buttons, but it checks camera
                    // permission and opens the camera instead of a picker.
                    if (checkCameraPermissions(new PermissionListener() {
                        @Override
                        public void onPermissionResult(boolean granted) {
                            if (granted) {
                                takePictureIntent();
                            }
                        }
                    })) {
                        takePictureIntent();
                    }

                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            view.setClickable(true);
                        }
                    };
                    view.postDelayed(runnable, 200);
                    return;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so no broadcast reaches this screen after it is
        // destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadingResult);
    }

    private UploadingResult uploadingResult = new UploadingResult();
    /**
     * A broadcast with "percentage" only updates the button text, for example "Saving.....40%".
     * Otherwise a "result" of 1 shows a toast, returns RESULT_OK with the broadcast intent and
     * closes the screen. Any other value, including a missing "result" read as 0, restores the
     * Update button and re-enables input so the user can retry.
     */
    public class UploadingResult extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.zennolix.activities.creation")) {
                if (intent.hasExtra("percentage")) {
                    updateButton.setText("Saving....." + intent.getIntExtra("percentage", 0) + "%");
                } else if (intent.getExtras().getInt("result") == 1) {
                    ToastUtils.showToast(mContext, "Updated successfully");
                    EditAlmanacScreen.this.setResult(RESULT_OK, intent);
                    onBackPressed();
                } else {
                    updateButton.setText(R.string.update);
                    updateButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.orange));
                    enableEvents();
                }
            }
        }
    }
}
