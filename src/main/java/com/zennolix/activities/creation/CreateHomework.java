/*
 * Screen for writing and listing homework or diary entries for one class. It fetches entries page
 * by page from the server, shows them in a RecyclerView, and posts new entries through
 * PostingService; an entry can carry text, attachments and an optional chosen paper. A new entry
 * gets periodIndex -1, is cached and handed to the service, then joins the list as 0 after 100 ms.
 * The UploadingResult receiver then finds it by schoolId and sets progress text, 1 on success or
 * -1 on failure. Deleting runs through DeleteClickHandler, DeleteConfirmHandler,
 * DeleteResponseHandler and SwipeOutAnimationListener, which reach back into almanacs and
 * homeworkAdapter.
 */
package com.zennolix.activities.creation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.zennolix.activities.BaseActivity;
import com.zennolix.activities.show_images.ShowImages;
import com.zennolix.adapters.AlmanacAdapter2;
import com.zennolix.customViews.MyEditText;
import com.zennolix.customViews.MyTextView;
import com.zennolix.fragments.diary.FragmentDiary;
import com.zennolix.ho.R;
import com.zennolix.models.Almanac;
import com.zennolix.models.LogMedia;
import com.zennolix.models.Paper;
import com.zennolix.models.Specification;
import com.zennolix.networkOperations.ApiRequest;
import com.zennolix.networkOperations.PostingService;

import schooldata.AlmanacParser;

import cache.AlmanacCache;

import app.chat.AttachmentCallbacks;

import app.util.MediaUtils;
import app.util.ToastUtils;
import app.util.ViewUtils2;

import network.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateHomework extends BaseActivity implements AttachmentCallbacks {

    /**
     * Created in setAdapter; the upload receiver and the delete handlers notify it after they
     * change almanacs.
     */
    AlmanacAdapter2 homeworkAdapter;
    private RecyclerView recyclerView;
    /**
     * Rows shown by the list. New sends are appended at the end and older pages are requested from
     * the top. It is public because SwipeOutAnimationListener removes deleted entries from it
     * directly.
     */
    public ArrayList<Almanac> almanacs = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private UploadingResult uploadReceiver;
    /**
     * Time the last loadHomeworks reply arrived; the scroll listener waits more than 100 ms after
     * it before paging again.
     */
    long lastLoadTime = System.currentTimeMillis();
    /**
     * Used to delay adding a just-sent entry to the list by 100 ms.
     */
    Handler handler = new Handler();
    private Specification specification;
    // 9 when opened for a diary entry, 3 otherwise
    int type = 3;
    /**
     * Attachments picked for the next entry. AddMoreImage's result replaces it, and it is cleared
     * once an entry is queued or the editor is cancelled.
     */
    private ArrayList<LogMedia> mediaList = new ArrayList<>();
    private MyEditText messageField;
    /**
     * Page count from the last load; paging is only tried when it is above 1.
     */
    private int pageCount = 0;
    private TextView subjectView;
    /**
     * Null until a papers request returns a non-empty list; after that loadPapers reuses it
     * instead of asking again.
     */
    private ArrayList<Paper> paperList;
    private BottomSheetDialog paperDialog;
    /**
     * Paper chosen in the picker; when non-null, its id and name are written into every entry sent
     * afterwards.
     */
    private Paper selectedPaper;
    /**
     * Clickable only while the message field holds non-blank text.
     */
    private ImageView sendButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_homework);
        // Only the presence of the FragmentDiary extra is tested; its value is not read.
        type = getIntent().hasExtra(FragmentDiary.class.getName()) ? 9 : 3;

        uploadReceiver = new UploadingResult();
        // Receives upload progress and results on this action; onReceive checks the same action
        // string again.
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("com.zennolix.activities.creation"));
        // Launches carry the picked class as the "specification" extra, a diary's too.
        // setupToolbar, sendAlmanac and loadHomeworks all dereference it.
        specification = getIntent().getParcelableExtra("specification");

        // setGUI binds the views that the text restore, setAdapter and loadHomeworks use, so it
        // must run first.
        setGUI();
        setupToolbar();

        // Restores the typed text saved by onSaveInstanceState; picked attachments are not saved
        // or restored.
        if (savedInstanceState != null) {
            messageField.setText(savedInstanceState.getString("description"));
        }
        setAdapter();
        // On an empty list, fetches the newest page and replaces the list contents.
        if (almanacs.size() < 1) {
            loadHomeworks(false);
        }
        scrollToBottom();

        // Fetches the papers without opening the picker, so a later tap on the subject can show
        // them at once.
        loadPapers(false);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
        // The in-memory list is kept when any entry has periodIndex -1, meaning it was just sent
        // and not yet shown, or its upload failed. Otherwise the list is emptied.
        boolean clear = true;
        for (int i = 0; i < almanacs.size(); i++) {
            if (almanacs.get(i).getPeriodIndex() == -1) {
                clear = false;
                break;
            }
        }
        if (clear) {
            almanacs.clear();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putString("description", messageField.getText().toString());
    }

    /**
     * Scans from the end and returns the index of the last entry whose schoolId equals logId, or
     * -1 if none match. For ids [5, 9, 5] and logId 5 it returns 2.
     */
    public static int indexOfAlmanac(ArrayList<Almanac> alamc, int logId) {
        for (int i = alamc.size() - 1; i >= 0; i--) {
            if (alamc.get(i).getSchoolId() == logId) return i;
        }
        return -1;
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public void addAlmanac(Almanac almanac) {
        // An entry without media opens nothing. Otherwise each LogMedia becomes a map in the
        // gallery extra: title as image_name, url as thumb_name, sequence as media_type and
        // description as mime_type.
        if (almanac.getMediaList().size() < 1) return;
        Bundle bundle = new Bundle();
        ArrayList<HashMap<String, String>> media = new ArrayList<>();
        for (int i = 0; i < almanac.getMediaList().size(); i++) {
            LogMedia entity = almanac.getMediaList().get(i);
            HashMap<String, String> map = new HashMap<>();
            map.put("image_name", entity.getTitle());
            map.put("thumb_name", entity.getUrl());
            map.put("media_type", "" + entity.getSequence());
            map.put("mime_type", entity.getDescription());
            media.add(map);
        }
        bundle.putSerializable("gallery", media);
        Intent intent = new Intent(mContext, ShowImages.class).putExtras(bundle);
        startActivity(intent);
    }

    public void scrollToBottom() {
        if (almanacs.size() > 0) {
            recyclerView.scrollToPosition(almanacs.size() - 1);
        }
    }

    public void scrollToPosition(int position) {
        if (almanacs.size() > 0) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public ArrayList<Almanac> getAlmanacs() {
        return almanacs;
    }

    @Override
    public void removeAlmanacAt(int position) {
        // Sends the entry at position through PostingService again instead of removing it. It
        // stops with a toast if any attachment file is gone or the device is offline.
        final Almanac almanac = almanacs.get(position);

        if (!allMediaExist(almanac.getMediaList())) {
            ToastUtils.showToast(CreateHomework.this, R.string.attachment_file_are_missing);
            return;
        }

        if (NetworkUtils.isConnected(mContext)) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("almanac", almanac);
            Intent uploadService = new Intent(mContext, PostingService.class);
            uploadService.putExtras(bundle);
            startService(uploadService);

            // Marks the entry as sending (0) so the row shows "Sending..." until the receiver
            // reports.
            almanac.setPeriodIndex(0);
            almanac.setSubject("Sending...");
            homeworkAdapter.notifyItemChanged(position);
        } else {
            ToastUtils.showToast(mContext, R.string.internet);
        }
    }

    /**
     * True for an empty list; false at the first media path that no longer resolves through the
     * content resolver.
     */
    private boolean allMediaExist(ArrayList<LogMedia> logMedias) {
        for (LogMedia media : logMedias) {
            if (!MediaUtils.exists(media.path, getContentResolver())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void attachFile(View view) {
        // The action runs at once when the check returns true, or later from the listener once
        // permission is granted; a denial does nothing. openCamera and openGallery follow the same
        // pattern.
        if (checkReadWritePermissions(new PermissionListener() {
            @Override
            public void onPermissionResult(boolean isGranted) {
                if (isGranted) {
                    requestFileAttach(mediaList);
                }
            }
        })) {
            requestFileAttach(mediaList);
        }
    }

    @Override
    public void onSelectedImageResult(LogMedia media) {
        // A single picked image is appended, while onSelectedMedia below replaces the whole list.
        // Either way the editor opens with every pending item.
        mediaList.add(media);
        openAddMoreImages();
    }

    @Override
    public void onSelectedMedia(ArrayList<LogMedia> medias) {
        mediaList.clear();
        mediaList.addAll(medias);
        openAddMoreImages();
    }

    @Override
    public void openCamera(View view) {
        if (checkCameraPermissions(new PermissionListener() {
            @Override
            public void onPermissionResult(boolean isGranted) {
                if (isGranted) {
                    takePictureIntent();
                }
            }
        })) {
            takePictureIntent();
        }
    }

    @Override
    public void openGallery(View view) {
        if (checkReadWritePermissions(new PermissionListener() {
            @Override
            public void onPermissionResult(boolean isGranted) {
                if (isGranted) {
                    requestGallery(mediaList);
                }
            }
        })) {
            requestGallery(mediaList);
        }
    }

    @Override
    public void sendButtonPressed(final View view) {
        if (NetworkUtils.isConnected(mContext)) {
            // Blocks double taps for 200 ms, then re-enables the button only if the field still
            // holds non-blank text. sendAlmanac clears the field after 100 ms, so the button
            // normally stays disabled.
            view.setClickable(false);
            sendAlmanac();
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setClickable(messageField.getText().toString().trim().length() > 0);
                }
            }, 200);
        } else {
            ToastUtils.showToast(mContext, R.string.internet);
        }
    }

    /**
     * AddMoreImage edits the picked media and text. Its result under request code ACTION_ADD_MORE is handled
     * in onActivityResult.
     */
    private void openAddMoreImages() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("images", mediaList);
        bundle.putString("description", messageField.getText() + "");
        Intent intent = new Intent(mContext, AddMoreImage.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, ACTION_ADD_MORE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ACTION_ADD_MORE && resultCode == RESULT_OK) {
            // The editor returns the possibly edited media and text, which are sent at once as a
            // new entry.
            mediaList = (ArrayList<LogMedia>) data.getSerializableExtra("images");
            messageField.setText(data.getStringExtra("description"));
            sendAlmanac();
        } else if (requestCode == ACTION_ADD_MORE && resultCode == RESULT_CANCELED) {
            // Cancelling the editor drops the picked media but keeps the typed text.
            mediaList.clear();
        }
    }

    public void sendAlmanac() {
        final Almanac entity = new Almanac();
        entity.setSubject("Sending...");
        entity.setPeriodIndex(-1);
        // An empty field gives a single space as reference; any other text is trimmed, so "  hi "
        // gives "hi".
        entity.setReference(messageField.length() > 0 ? messageField.getText().toString().trim() : " ");
        entity.getMediaList().addAll(mediaList);
        // Description holds the local send time, formatted with English digits.
        entity.setDescription(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(System.currentTimeMillis()));
        // sessionNumber carries the screen type, 3 or 9.
        entity.setSessionNumber(type);
        entity.setPriority(specification.getTermYear());

        if (selectedPaper != null) {
            entity.rank = selectedPaper.id;
            entity.tag = selectedPaper.name;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("almanac", entity);
        // The entry is cached under the user with periodIndex still -1 before the service starts.
        AlmanacCache.getInstance(mContext).insert(userInfo.getUserId(), entity);
        Intent uploadService = new Intent(mContext, PostingService.class);
        uploadService.putExtras(bundle);
        startService(uploadService);
        // After 100 ms the same object joins the list as sending (0), and the field and media are
        // cleared. Later broadcasts find it through indexOfAlmanac.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                entity.setPeriodIndex(0);
                almanacs.add(entity);
                homeworkAdapter.notifyItemInserted(almanacs.size() - 1);
                scrollToBottom();
                messageField.setText("");
                mediaList.clear();
            }
        }, 100);
    }

    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Diary mode uses a fixed title; other types show the specification's text.
        toolbar.setTitle(type == 9 ? "Create Diary" : specification.toString());
        toolbar.setElevation(BaseActivity.sizes.scaleInt(20));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateHomework.this.onBackPressed();
            }
        });
    }

    public void setAdapter() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        homeworkAdapter = new AlmanacAdapter2(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(homeworkAdapter);

        // When the list's bottom edge moves up, as when the soft keyboard opens, it jumps to the
        // last entry after 100 ms so the newest stays visible.
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollToBottom();
                        }
                    }, 100);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads older entries when the first row is fully visible, the server reported
                // more than one page, the progress bar is hidden, and more than 100 ms have passed
                // since the last reply.
                int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (position == 0 && pageCount > 1 && progressBar.getVisibility() == View.GONE &&
                        Math.abs(System.currentTimeMillis() - lastLoadTime) > 100) {
                    if (NetworkUtils.isConnected(mContext)) {
                        loadHomeworks(true);
                    } else {
                        ToastUtils.showToast(mContext, R.string.internet);
                    }
                }
            }
        });

        // Row actions go to DeleteClickHandler, which starts the delete flow.
        homeworkAdapter.setListener(new DeleteClickHandler(this));
    }

    public void setGUI() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        sendButton = (ImageView) findViewById(R.id.send);
        subjectView = (TextView) findViewById(R.id.tvSubject);
        subjectView.setVisibility(View.VISIBLE);
        // The send button starts disabled; the watcher below enables it for non-blank text.
        sendButton.setClickable(false);
        final ImageView cameraButton = (ImageView) findViewById(R.id.camera);
        final ImageView galleryButton = (ImageView) findViewById(R.id.gallery);
        ImageView fileButton = (ImageView) findViewById(R.id.ivAttach);

        fileButton.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.ic_attach, R.color.colorPrimary));
        sendButton.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.ic_menu_send, android.R.color.white));
        cameraButton.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.ic_menu_camera, R.color.colorPrimary));
        galleryButton.setImageDrawable(ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.ic_menu_gallery, R.color.colorPrimary));

        messageField = (MyEditText) findViewById(R.id.msg);
        messageField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty: a field holding "  " dims the button to
                // half opacity and disables it.
                if (s.length() > 0 && s.toString().trim().length() > 0) {
                    sendButton.setAlpha(1.0f);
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
        // Tapping the subject shows the paper picker, fetching the papers first when none are
        // cached.
        subjectView.setOnClickListener(this::onSubjectClicked);
    }

    private void onSubjectClicked(View view) {
        loadPapers(true);
    }

    private void onPaperListLoaded(boolean showDialog, boolean isOk, Object response) {
        // Re-enabled whatever the outcome, undoing the disable in loadPapers. A reply with an
        // empty result array leaves the previous paperList in place, and a parse error only prints
        // a stack trace.
        subjectView.setClickable(true);
        try {
            JSONObject object = new JSONObject((String) response);
            ArrayList<Paper> tmp = new Gson().fromJson(object.getJSONArray("result").toString(), new PaperListTypeToken(this).getType());
            if (tmp.size() > 0) {
                paperList = tmp;
                if (showDialog) {
                    showPaperPicker();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadHomeworks(boolean showProgress) {
        // With showProgress true it pages older entries, sending almanacs.get(0)'s endDate and
        // keeping the list. With false it sends an empty lastDate and clears the list on success.
        progressBar.setVisibility(View.VISIBLE);
        String lastDate = showProgress ? almanacs.get(0).endDate : "";
        ApiRequest.getHomeworks(mContext, type, userInfo, specification.getTermYear(), lastDate, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean isOk, Object response) {
                if (isOk) {
                    try {
                        JSONObject object = new JSONObject((String) response);
                        if (object.getBoolean("success")) {
                            JSONObject result = object.getJSONObject("result");
                            // The scroll listener reads pageCount to decide whether to page again.
                            pageCount = result.getInt("no_of_pages");
                            JSONArray array = result.getJSONArray("activity_lists");
                            if (!showProgress) {
                                almanacs.clear();
                            }
                            AlmanacParser.addAlmanacs(almanacs, array, result, true);
                            // Writes the whole merged list to the cache for this user, term year
                            // and type.
                            AlmanacCache.getInstance(mContext).insertAll(almanacs, userInfo.getUserId(), specification.getTermYear(), type);
                            if (showProgress) {
                                // Keeps the view near where the user was: with 8 rows on screen
                                // and 10 entries added, it scrolls to index 7 + 10 = 17.
                                int lastPosition = recyclerView.getChildCount() - 1;
                                (homeworkAdapter).notifyDataSetChanged();
                                scrollToPosition(lastPosition + array.length());
                            } else {
                                (homeworkAdapter).notifyDataSetChanged();
                                scrollToBottom();
                            }
                        } else {
                            // When success is false, the server's message is shown and the list
                            // stays as it was.
                            JSONObject messages = object.getJSONObject("messages");
                            String text = messages.getString("message");
                            ToastUtils.showToast(mContext, text);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after success and failure alike, so the 100 ms throttle and the
                // progress-bar check in the scroll listener are reset either way.
                lastLoadTime = System.currentTimeMillis();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public void loadPapers(final boolean showDialog) {
        // A cached non-empty list opens the picker whatever showDialog says.
        if (paperList != null && paperList.size() > 0) {
            showPaperPicker();
            return;
        }

        // Stays disabled until onPaperListLoaded runs, so repeated taps don't stack requests.
        subjectView.setClickable(false);

        ApiRequest.filterPaperList(this, userInfo, (isOk, response) -> onPaperListLoaded(showDialog, isOk, response));
    }

    private void showPaperPicker() {
        // Only one picker is shown at a time.
        if (paperDialog != null && paperDialog.isShowing()) {
            return;
        }

        View view = LayoutInflater.from(this).inflate(R.layout.bottomsheet_listview_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.mBottomList);
        listView.setAdapter(new ArrayAdapter(mContext, R.layout.bottomsheet_list_row, paperList));
        MyTextView cancel = (MyTextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (paperDialog != null && paperDialog.isShowing()) {
                    paperDialog.dismiss();
                }

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (paperDialog != null && paperDialog.isShowing()) {
                    paperDialog.dismiss();
                }

                // Offline, the dialog closes without changing the selection.
                if (!NetworkUtils.isConnected(mContext)) {
                    ToastUtils.showToast(mContext, R.string.internet);
                    return;
                }

                Paper paper = paperList.get(position);
                // Picking the already selected paper changes nothing. Any other pick becomes the
                // paper attached to later sends, and its name becomes the subject label.
                if (selectedPaper != paper) {
                    selectedPaper = paper;
                    subjectView.setText("" + paper.name);
                }
            }
        });

        paperDialog = new BottomSheetDialog(mContext);
        paperDialog.setContentView(view);
        paperDialog.show();
    }

    /**
     * Applies upload broadcasts to the matching list entry; broadcasts whose id is not in the list
     * are ignored.
     */
    public class UploadingResult extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zennolix.activities.creation")) {
                // log_id is matched against each entry's schoolId.
                int logId = intent.getExtras().getInt("log_id");
                int position = indexOfAlmanac(almanacs, logId);
                if (position > -1) {
                    // The cases are checked in order. A percentage extra updates the progress
                    // text, so 40 gives "Sending...40%". An S3_BUCKET_ID extra stores one uploaded
                    // attachment's ids and URLs. A result of 1 marks the entry sent; anything else
                    // marks it failed (-1), which also stops onDestroy from clearing the list.
                    if (intent.hasExtra("percentage")) {
                        almanacs.get(position).setSubject("Sending..." + intent.getIntExtra("percentage", 0) + "%");
                    } else if (intent.hasExtra("S3_BUCKET_ID")) {
                        // Here position is the attachment's index within the entry, 0 if absent.
                        // Afterwards change animations are turned off, so the row rebinds without
                        // a cross-fade.
                        int mediaPosition = intent.getIntExtra("position", 0);
                        almanacs.get(position).setPeriodIndex(0);
                        LogMedia entity = almanacs.get(position).getMediaList().get(mediaPosition);
                        entity.setDurationSeconds(intent.getIntExtra("S3_BUCKET_ID", 0));
                        entity.setThumbnailPath(intent.getStringExtra("s3_media_url"));
                        entity.setUrl(intent.getStringExtra("THUMB"));
                        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                    } else if (intent.getExtras().getInt("result") == 1) {
                        almanacs.get(position).setSubject("1 second ago");
                        almanacs.get(position).setPeriodIndex(1);
                    } else {
                        almanacs.get(position).setSubject("Failed");
                        almanacs.get(position).setPeriodIndex(-1);
                    }

                    (homeworkAdapter).notifyItemChanged(position);
                }
            }
        }
    }
}
