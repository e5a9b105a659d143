/*
 * Runs a chat-style feedback screen: a RecyclerView of FeedbackData messages above a compose bar
 * that sends text with at most one attachment through FeedbackController, which calls back into
 * this fragment through the FeedbackView methods. onViewAdded sets everything up in a fixed order:
 * it registers the local broadcast receiver, creates the controller, binds the views and the list,
 * then fetches the first page. Attachments from the camera, media picker or document picker come
 * back through onActivityResult and are turned into the single shared `attachment` field, which
 * the file strip and the send button read. On send, images are downscaled and re-encoded, uploaded
 * with progress, then saved through the controller. The recipient, subject and reply-target fields
 * decide what the getters hand the controller, and scrolling to the top loads older pages.
 */
package com.zennolix.activities.feedback;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fragments.BaseRecordFragment;
import app.uiscale.FontManager;
import feedback.ui.FeedbackView;

import com.zennolix.activities.BaseActivity;
import com.zennolix.activities.activity_details.DetailsScreen;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.FeedbackAdapter;
import com.zennolix.customViews.MyEditText;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.image_editing.EditPhotoActivity;
import com.zennolix.models.FeedbackData;
import com.zennolix.models.LogMedia;
import com.zennolix.models.Paper;
import com.zennolix.models.User;
import com.zennolix.networkOperations.ApiRequest;

import camera.CameraPickerBuilder;
import camera.BitmapUtils;
import picker.MediaPickerBuilder;
import network.NetworkUtils;
import user.UserInfo;
import app.util.AnimationEndAdapter;
import app.util.FileOpener;
import app.util.ImageUtils;
import app.util.MediaUtils;
import app.util.RequestInfo;
import app.util.ToastUtils;
import app.util.ViewUtils2;
import schooldata.StudentCache;
import storage.StorageLocation;
import storage.StoragePaths;
import util.paths.UriPathHelper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Implements FeedbackView so the controller can read the current recipient, subject and text and
 * can drive the list and progress UI. onRefresh is also called directly on start, on resume and
 * from the broadcast receiver.
 */
public class FeedbackFragment extends BaseRecordFragment implements FeedbackView ,
        SwipeRefreshLayout.OnRefreshListener {

    private UserInfo userInfo;
    /**
     * selectedUser is the chosen recipient. senderUser is only built for role 5 when the screen
     * has an "id" argument, and showEmptyView puts it back as the recipient after each reset.
     */
    private User senderUser, selectedUser;
    private CoordinatorLayout rootLayout;
    private LinearLayout selectionLayout, fileLayout, sendLayout;
    private RelativeLayout replyLayout;
    private MyEditText messageField;
    /**
     * Created in onViewAdded, so it is null until then; onDestroy and onDestroyView both check for
     * null before detaching it.
     */
    private FeedbackController presenter;
    private CardView cardView;
    private MyTextView userText, subjectText, createdByText, descriptionText, fileText;
    private View divider, rootView;
    private ImageView userIcon, sendIcon, removeFileIcon;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * The last index is treated as the newest message: scrollToLastItem and the receiver both
     * scroll to size - 1, and pushed items are appended at the end.
     */
    public ArrayList<FeedbackData> feedbacks = new ArrayList<>();
    /**
     * Used both as the IntentFilter action when the receiver is registered and as the action
     * onReceive checks for.
     */
    public static String ACTION = "FragmentFeedbackAction";
    /**
     * Non-null means reply mode; it then overrides the user and paper values in getSelectedId,
     * getSelectedPaperId, getFeedbackTitle and getReplyText.
     */
    private FeedbackData selectedFeedback;
    private Paper selectedPaper;
    /**
     * Set when the fragment object is built; the scroll listener ignores top-of-list events that
     * arrive within 100 ms of it.
     */
    long openedAt = System.currentTimeMillis();
    /**
     * Filled in by the controller through setTotalPage; older pages are only requested while it is
     * greater than 1.
     */
    private int totalPage = 0;
    /**
     * Built at field setup with this fragment, before any view exists; setAdapter attaches it to
     * the RecyclerView later.
     */
    private FeedbackAdapter adapter = new FeedbackAdapter(this);


    /**
     * Needs rootView and presenter to be set first, because it looks views up in rootView and
     * writes presenter.category and subCategory. onViewAdded calls it in that order.
     */
    private void bindViews() {
        cardView = rootView.findViewById(R.id.cvBox);
        rootLayout = rootView.findViewById(R.id.root);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);

        fileLayout = rootView.findViewById(R.id.llFile);
        fileText = rootView.findViewById(R.id.tvFile);
        removeFileIcon = rootView.findViewById(R.id.ivRemoveFile);
        // The file name label is capped at the screen width divided by 1.3; on a 1080 px wide
        // screen that is 1080 / 1.3 = 830.7, cast to 830 px.
        int maxWidth= getResources().getDisplayMetrics().widthPixels;
        fileText.setMaxWidth((int) (maxWidth/1.3));


        sendLayout = rootView.findViewById(R.id.llSend);
        divider = rootView.findViewById(R.id.divider);

        userText = rootView.findViewById(R.id.tvUser);
        subjectText = rootView.findViewById(R.id.tvSubject);
        replyLayout = rootView.findViewById(R.id.rlReply);
        createdByText = rootView.findViewById(R.id.tvCreatedBy);
        descriptionText = rootView.findViewById(R.id.tvDescription);

        userText.setCompoundDrawablesWithIntrinsicBounds(null, null, ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.ic_dropdown, R.color.colorPrimary), null);


        subjectText.setBackground(ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.gray_white_round_corner_rectangle, R.color.colorPrimary));
        subjectText.setCompoundDrawablesWithIntrinsicBounds(null, null, ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.ic_dropdown, android.R.color.white), null);

        recyclerView = rootView.findViewById(R.id.mRecyclerView);
        recyclerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.size_10), 0, 0);

        progressBar = rootView.findViewById(R.id.mProgressBar);
        sendIcon = rootView.findViewById(R.id.ivSend);
        messageField = rootView.findViewById(R.id.edtMsg);

        // Every edit re-checks whether the send icon should be enabled.
        messageField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSendButtonState();
            }
        });


        sendIcon.setOnClickListener(view -> {
            // The icon goes unclickable and comes back after 100 ms, so a second tap inside that
            // window does nothing.
            view.setClickable(false);

            view.postDelayed(() -> view.setClickable(true), 100);
            // Same rule as updateSendButtonState: the message must have non-blank text, or the
            // attachment must still exist according to MediaUtils.exists.
            if ((messageField.length() > 0 && messageField.getText().toString().trim().length() > 0) || (attachment != null && MediaUtils.exists(attachment.title, getActivityContext().getContentResolver()))) {


                // In upload-document mode the sender is asked to confirm first. This applies only
                // when the role is not 5 and no reply is open, and sendMessage runs only if OK is
                // pressed.
                if (getArguments() != null && getArguments().containsKey("id") && getArguments().getInt("is_upload_document") == 1 && userInfo.getRoleId() != 5 && replyLayout.getVisibility() != View.VISIBLE) {

                    new androidx.appcompat.app.AlertDialog.Builder(mContext)
                            .setTitle(R.string.confirm)
                            .setMessage("Attachment will be sent to all students")
                            .setNegativeButton(us.zoom.core.R.string.cancel, null)
                            .setPositiveButton(us.zoom.core.R.string.ok, (dialog, which) -> sendMessage(view))
                            .create().show();
                } else {
                    sendMessage(view);

                }

            }
        });

        // The subject chooser asks the controller for filter data with 2, while the user chooser
        // below passes 1.
        subjectText.setOnClickListener(this::onSubjectClicked);

        userText.setOnClickListener(this::onUserClicked);

        selectionLayout = rootView.findViewById(R.id.llSelection);
        userIcon = rootView.findViewById(R.id.ivUser);

        rootView.findViewById(R.id.ivAttach).setOnClickListener(this::onAttachClicked);

        userIcon.setOnClickListener(this::onUserIconClicked);

        rootView.findViewById(R.id.ivClose).setOnClickListener(this::onCloseReplyClicked);

        removeFileIcon.setOnClickListener(this::onRemoveFileClicked);

        // An "id" argument ties the screen to one category. The recipient icon is hidden, and the
        // controller's category and subCategory come from "id" and "session_id".
        if (getArguments() != null && getArguments().containsKey("id")) {
            // In upload-document mode the text field is turned off, so only an attachment can make
            // the send icon active.
            if (getArguments().containsKey("is_upload_document") && getArguments().getInt("is_upload_document") == 1) {
                messageField.setEnabled(false);
                messageField.setHint(R.string.attach_your_files);
            }
            userIcon.setVisibility(View.GONE);
            presenter.category = getArguments().getInt("id");
            presenter.subCategory = getArguments().getInt("session_id");

            // For role 5 the recipient is fixed to the sender named in the arguments, with the
            // session copied from subCategory.
            if (userInfo.getRoleId() == 5) {

                senderUser = new User();
                senderUser.id = getArguments().getInt("sender_id");
                senderUser.name = getArguments().getString("created_by");
                senderUser.session_id = presenter.subCategory;
                selectedUser = senderUser;
            }
        }
    }

    /**
     * clearInput drops the attachment and resets the file strip. The send state is then
     * recomputed, so the icon stays active only if text remains.
     */
    private void onRemoveFileClicked(View view) {
        ViewUtils2.disableTemporarily(view);
        clearInput();
        updateSendButtonState();
    }

    /**
     * Leaves reply mode: the recipient icon becomes usable again and the getters fall back to the
     * selected user and paper.
     */
    private void onCloseReplyClicked(View view) {
        ViewUtils2.disableTemporarily(view);
        userIcon.setAlpha(1f);
        userIcon.setClickable(true);
        selectedFeedback = null;
        replyLayout.setVisibility(View.GONE);
    }

    /**
     * Toggles the selection panel. The icon stays unclickable until the slide-in ends
     * (ClickableRestoreListener) or until hideSelection's end listener runs on the hide path.
     */
    private void onUserIconClicked(View view) {
        view.setClickable(false);
        if (selectionLayout.getVisibility() == View.GONE) {
            selectionLayout.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) selectionLayout.getLayoutParams()).bottomMargin = cardView.getHeight() + getResources().getDimensionPixelSize(R.dimen.size_20);
            // Slides back to 0 from the size_50 offset that hideSelection leaves behind.
            selectionLayout.animate()
                    .translationY(0)
                    .setDuration(300)
                    .setListener(new ClickableRestoreListener(view))
                    .start();
        } else {
            hideSelection(view);
        }
    }

    private void onAttachClicked(View view) {
        // The attach icon is dimmed and unclickable for 200 ms, then restoreClickable undoes both.
        view.setClickable(false);
        view.setAlpha(.5f);
        view.postDelayed(()-> restoreClickable(view), 200);
        // If the permission check returns true, the chooser opens at once. Otherwise
        // onPermissionResult opens it later, but only when the result reports granted.
        if (((BaseActivity) getActivity()).checkReadWritePermissions(this::onPermissionResult))
            showAttachmentChooser();
    }

    private static void restoreClickable(View view) {
        view.setAlpha(1f);
        view.setClickable(true);
    }

    private void onPermissionResult(boolean granted) {
        if (granted)
            showAttachmentChooser();
    }

    private void onUserClicked(View view) {
        presenter.loadFilterData(true, 1);
    }

    private void onSubjectClicked(View view) {
        presenter.loadFilterData(true, 2);
    }

    // Keeps the latest message visible when the list shrinks, e.g. when the keyboard opens.
    private void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a shrink of the bottom edge triggers a scroll. The 100 ms delay lets the new layout
        // settle before scrolling.
        if (bottom < oldBottom) {
            recyclerView.postDelayed(this::scrollToBottom, 100);
        }
    }

    /**
     * Wrapper so the delayed post can use a method reference.
     */
    private void scrollToBottom() {
        scrollToLastItem();

    }

    /**
     * Registered with LocalBroadcastManager in onViewAdded and unregistered in onDestroyView.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(ACTION)) {
                // An item is appended only when the list already has rows and the intent carries
                // "feedbackData". An empty list or a missing extra leads to a full onRefresh
                // instead.
                if (feedbacks.size() > 0 && intent.hasExtra("feedbackData")) {
                    FeedbackData data = intent.getParcelableExtra("feedbackData");
                    // An item whose feedbackId equals the current user's id is dropped: nothing is
                    // added and no refresh runs.
                    if (data.feedbackId == userInfo.getUserId())
                        return;
                    feedbacks.add(data);
                    adapter.notifyDataSetChanged();
                    // Posted so the scroll runs after the RecyclerView has laid out the appended
                    // row.
                    recyclerView.post(this::scrollToEnd);
                } else
                    onRefresh();
            }
        }

        private void scrollToEnd() {
            recyclerView.scrollToPosition(feedbacks.size() - 1);
        }
    };

    /**
     * The single pending attachment, or null when there is none. title holds either a file path or
     * a content URI string, and sequence 1 (MediaStore's image type) makes sendMessage re-encode
     * it.
     */
    LogMedia attachment;

    /**
     * Index 0 opens the camera with request code 1101, index 1 opens the in-app media picker with
     * one item at most, and index 2 opens a document picker. Each result arrives in
     * onActivityResult.
     */
    private void showAttachmentChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(new String[]{"Camera", "Image/Video", "Document"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    new CameraPickerBuilder(getActivity())
                            .setCropEnabled(false)
                            .setCompressEnabled(true)
                            .setSaveDir(StoragePaths.captureImagesDir)
                            .cameraOnly().start(1101);

                } else if (which == 1) {
                    MediaPickerBuilder.getInstance()
                            .setTheme(R.style.AcitionBarAppTheme)
                            .setMaxCount(1)
                            .enableCamera(false)
                            .showGifs(false)
                            .showFolders(true)
                            .enableImages(true)
                            .enableVideos(true)
                            .enableSelectAll(true)
                            .pickMedia(FeedbackFragment.this);
                } else {

                    // Storage Access Framework on newer devices, the in-app file picker otherwise
                    if (MediaUtils.isScopedStorage()) {
                        Intent intent;
                        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.setType("*/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_PACKAGE_NAME, getActivityContext().getPackageName());
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, BaseActivity.mimeTypes);
                        startActivityForResult(intent, 234);
                        // The return stops the in-app document picker below from also opening.
                        return;
                    }

                    // Adds an AUDIO category to the in-app document picker for these three
                    // extensions.
                    String[] audioTypes = {".mp3", ".m4a", ".wav"};
                    MediaPickerBuilder.getInstance()
                            .setTheme(R.style.AcitionBarAppTheme)
                            .setMaxCount(1)
                            .addFileType("AUDIO", audioTypes, R.drawable.ic_audio)
                            .pickDocument(FeedbackFragment.this);
                }
            }
        });

        Dialog dialog = builder.create();
        // Removes the title bar; the feature is requested before show().
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * Called when an upload starts. On DetailsScreen it also calls setBackDisabled(true).
     * disableSending reverses both when the upload ends.
     */
    private void enableSending() {
        sendLayout.setClickable(true);
        cardView.setClickable(true);
        if (requireActivity() instanceof DetailsScreen)
            ((DetailsScreen) requireActivity()).setBackDisabled(true);
    }

    private void disableSending() {
        sendLayout.setClickable(false);
        cardView.setClickable(false);
        if (requireActivity() instanceof DetailsScreen)
            ((DetailsScreen) requireActivity()).setBackDisabled(false);
    }

    /**
     * Checks in order: a recipient is needed unless a reply is open or an "id" argument exists.
     * Next the network must be up. Then an existing attachment goes through upload, and anything
     * else is saved as text only.
     */
    private void sendMessage(View view) {
        if (replyLayout.getVisibility() != View.VISIBLE && selectedUser == null && (getArguments() == null || !getArguments().containsKey("id"))) {
            // The recipient icon bounces to point the user at the missing choice.
            shakeUserIcon();
            ToastUtils.showMessage(rootLayout, "Please select sent to user");
        } else if (NetworkUtils.isConnected(mContext)) {
            // The attachment is used only if it is set and MediaUtils.exists still finds its
            // title; otherwise only the text is saved.
            if (attachment != null && MediaUtils.exists(attachment.title, getActivityContext().getContentResolver())) {
                // Images are downscaled and re-encoded before upload
                if (attachment.sequence == 1) {
                    // Both branches decode at about 768x1024 and write a JPEG at quality 85 into a
                    // new timestamped file in captureImagesDir. On any failure the send view is
                    // made clickable again and nothing is uploaded.
                    File dir = new File(StoragePaths.captureImagesDir);
                    dir.mkdirs();
                    File file2 = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                    // A title that exists as a file is decoded from disk. Otherwise it is treated
                    // as a content URI and read through the ContentResolver.
                    if (new File(attachment.title).exists()) {
                        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(new File(attachment.title).getAbsolutePath(), 768, 1024);
                        if (!BitmapUtils.saveBitmap(bitmap, file2, 85)) {
                            view.setClickable(true);
                            return;
                        }
                    } else {
                        try (InputStream inputStream = requireActivity().getContentResolver().openInputStream(Uri.parse(attachment.title))) {
                            Bitmap bitmap = MediaUtils.decodeStream(inputStream);
                            Bitmap bitmap1 = BitmapUtils.scale(bitmap, 768, 1024);
                            if (!BitmapUtils.saveBitmap(bitmap1, file2, 85)) {
                                view.setClickable(true);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            view.setClickable(true);
                            return;
                        }

                    }
                    // The attachment now points at the re-encoded copy, so the upload sends that
                    // file.
                    attachment.title = file2.getAbsolutePath();
                }
                uploadAttachment();
            } else {
                presenter.saveFeedback(null);
            }
            // Upload-document mode logs an "UploadDocument" analytics event after the send starts,
            // whether or not a file is attached.
            if (getArguments() != null && getArguments().containsKey("is_upload_document") && getArguments().getInt("is_upload_document") == 1) {
                ((BaseActivity) this.mContext).mFirebaseAnalytics.logEvent("UploadDocument", RequestInfo.getInstance(mContext).toBundle());
            }
        } else ToastUtils.showMessage(rootLayout, R.string.internet);
    }

    private void shakeUserIcon() {
        // Both axes grow from half size to full with a bounce. Each animator runs 500 ms and
        // repeats 5 times, so it plays 6 times for 3000 ms in all.
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(userIcon, "scaleX", 0.5f, 1f);
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(userIcon, "scaleY", 0.5f, 1f);
        objectAnimatorScaleX.setDuration(500);
        objectAnimatorScaleX.setRepeatCount(5);
        objectAnimatorScaleX.setInterpolator(new BounceInterpolator());
        objectAnimatorScaleY.setDuration(500);
        objectAnimatorScaleY.setRepeatCount(5);
        objectAnimatorScaleY.setInterpolator(new BounceInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimatorScaleX).with(objectAnimatorScaleY);
        animatorSet.start();
    }

    @Override
    public int getSpecificationId() {
        // With an "id" argument, the class section comes from "class_section_id". Otherwise it is
        // the current student's class section from StudentCache.
        return getArguments() != null && getArguments().containsKey("id") ? getArguments().getInt("class_section_id") : StudentCache.getInstance(userInfo).getCurrentStudent().getClassSectionId();
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootLayout;
    }

    @Override
    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public Context getActivityContext() {
        return requireActivity();
    }

    @Override
    public void showPaper(Paper paper) {
        this.selectedPaper = paper;
        subjectText.setText(paper.getName());
    }

    @Override
    public void showUser(User user) {
        this.selectedUser = user;
        userText.setText(user.name);
    }

    @Override
    public int getSelectedId() {
        // Precedence is reply target, then recipient, then 0. When replying with a user also
        // chosen, the feedback's feedbackId is returned.
        return selectedFeedback != null ? selectedFeedback.feedbackId : selectedUser != null ? selectedUser.id : 0;
    }

    @Override
    public int getLastItemRating() {
        // Rating of the newest (last) item, or 0 for an empty list.
        return feedbacks.size() > 0 ? feedbacks.get(feedbacks.size() - 1).rating : 0;
    }

    @Override
    public int getSelectedPaperId() {
        // 0 while replying or when no paper is chosen; otherwise the paper's id.
        return selectedFeedback != null ? 0 : selectedPaper != null ? selectedPaper.getId() : 0;
    }

    @Override
    public ArrayList<FeedbackData> getFeedbackList() {
        return feedbacks;
    }

    @Override
    public void setTotalPage(int i) {
        totalPage = i;
    }

    @Override
    public String getFeedbackTitle() {
        // Empty while replying or with no paper; otherwise the paper's name.
        return selectedFeedback != null ? "" : selectedPaper != null ? selectedPaper.getName() : "";
    }

    @Override
    public String getDescription() {
        return messageField.getText().toString();
    }

    @Override
    public String getReplyText() {
        // The reply target's subjectName, else the recipient's name, else an empty string.
        return selectedFeedback != null ? selectedFeedback.subjectName : selectedUser != null ? selectedUser.name : "";
    }

    @Override
    public boolean hasNextPage() {
        // Returns false in every case; the scroll listener gates paging on totalPage instead.
        return false;
    }

    @Override
    public void clearInput() {
        fileText.setText("");

        fileText.setTextColor(ContextCompat.getColor(mContext,R.color.gray_737373));
        fileText.setTypeface(FontManager.getInstance(mContext).regularFont);
        fileLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        attachment = null;
    }

    @Override
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    @Override
    public void setPageIndex(int count) {
        // The count older rows sit at the top of the list, positions 0 to count - 1.
        adapter.notifyItemRangeInserted(0, count);
        // Posted so the new rows have view holders before keepScrollAfterInsert measures one.
        recyclerView.post(() -> keepScrollAfterInsert(count));
    }

    // Scrolls up by the height of the last inserted row so older items loaded at the top come into view.
    private void keepScrollAfterInsert(int count) {
        try {
            // findViewHolderForAdapterPosition returns null for a row that is not laid out. The
            // resulting exception is caught, and then no scroll happens.
            View itemView = recyclerView.findViewHolderForAdapterPosition(count - 1).itemView;
            // A 150 px row scrolls the list up by 160 px. A zero height falls back to 200 px.
            recyclerView.scrollBy(0, itemView != null && itemView.getHeight() != 0 ? -(itemView.getHeight() + 10) : -200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Locks the compose bar before the upload starts: the field stops taking touch focus, the send
     * icon dims, removal is hidden and the label shows orange progress from 0%.
     */
    private void uploadAttachment() {
        messageField.setFocusableInTouchMode(false);
        sendIcon.setAlpha(0.3f);
        fileText.setText("Sending...0%");
        removeFileIcon.setVisibility(View.GONE);
        fileText.setTextColor(ContextCompat.getColor(mContext, R.color.orange));
        fileText.setTypeface(FontManager.getInstance(mContext).boldFont);
        enableSending();
        ApiRequest.uploadMediaToS3(mContext, attachment, "eFeedback", new ApiRequest.UploadingListener() {
            @Override
            public void result(int status, int percent) {
                // Status 1 means the upload finished: the controls unlock and the controller saves
                // the feedback with the uploaded attachment.
                if (status == 1) {
                    disableSending();
                    presenter.saveFeedback(attachment);
                    messageField.setFocusableInTouchMode(true);

                } else if (status == -1) {
                    removeFileIcon.setVisibility(View.VISIBLE);
                    messageField.setFocusableInTouchMode(true);
                    sendIcon.setAlpha(1f);
                    disableSending();

                    fileText.setTextColor(ContextCompat.getColor(mContext, R.color.gray_737373));
                    fileText.setTypeface(FontManager.getInstance(mContext).regularFont);
                    fileText.setText(attachment.fileName);
                    ToastUtils.showMessage(rootView, "Sending failed please try again.");
                } else {
                    // Any other status is progress, so the percent is shown; for example 40 reads
                    // "Sending...40%".
                    fileText.setText("Sending..." + percent + "%");

                }
            }
        });
    }


    @Override
    public void notityChangedAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the panel is already hidden. When the view is null, as from showAttachment
     * and showEmptyView, no clickable state is restored.
     */
    public void hideSelection(View view) {
        if (selectionLayout.getVisibility() == View.GONE)
            return;

        selectionLayout.animate()
                .translationY(getResources().getDimensionPixelSize(R.dimen.size_50))
                .setDuration(300)
                .setListener(new AnimationEndAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Only the labels are reset to their defaults; selectedUser and
                        // selectedPaper keep their values.
                        subjectText.setText(R.string.subject);
                        userText.setText(R.string.sent_to);
                        selectionLayout.setVisibility(View.GONE);
                        if (view != null)
                            view.setClickable(true);
                    }
                })
                .start();
    }

    @Override
    public void scrollToLastItem() {
        if (feedbacks.size() > 0)
            recyclerView.scrollToPosition(feedbacks.size() - 1);
    }

    @Override
    public void setTitleAndMessage(String title, String message) {
        // Any dialog still showing is dismissed first, so at most one is open.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = ViewUtils2.showProfileImageDialog(mContext, title, message);
    }

    /**
     * Connects the adapter and adds the layout-change listener that follows the keyboard. It also
     * adds the scroll listener that pages in older messages.
     */
    public void setAdapter() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnLayoutChangeListener(this::onLayoutChanged);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads older messages once the top of the list is reached
                if (!presenter.loading && layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && totalPage > 1 && progressBar.getVisibility() == View.GONE && Math.abs(System.currentTimeMillis() - openedAt) > 100) {
                    if (NetworkUtils.isConnected(mContext))
                        presenter.fetchFeedback(true, userInfo.getUserId(), 5);
                    else
                        ToastUtils.showMessage(rootLayout, R.string.internet);
                }
            }
        });

    }

    /**
     * The dialog from setTitleAndMessage, kept so the next call can dismiss it.
     */
    private Dialog dialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Camera result: the photo is downscaled, rotated if required, saved at quality 100 to a
        // new file, the capture deleted, and the copy sent to the editor under EDIT_PHOTO.
        if (requestCode == 1101 && resultCode == Activity.RESULT_OK) {
            // The camera result URI is read as a plain file path.
            File file1 = new File(intent.getData().getPath());
            Bitmap decodedImage = BitmapUtils.decodeSampledBitmap(file1.getAbsolutePath(), 768, 1024);
            Bitmap rotatedBitmap = ImageUtils.fixOrientation(file1.getAbsolutePath(), decodedImage);

            File dir = new File(StoragePaths.captureImagesDir);
            dir.mkdirs();
            File file2 = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");

            // If the copy cannot be saved, the method stops and the original capture is kept.
            if (!BitmapUtils.saveBitmap(rotatedBitmap, file2, 100))
                return;

            // The original capture is deleted only after the copy was written.
            if (file1.exists())
                file1.delete();
            Intent intent2 = new Intent(mContext, EditPhotoActivity.class).setDataAndType(Uri.fromFile(file2), "image/*");
            startActivityForResult(intent2, BaseActivity.EDIT_PHOTO);
            return;
        } else if (requestCode == 233 && resultCode == Activity.RESULT_OK && intent != null) {
            // Only the first URI in SELECTED_PHOTOS is used. If MediaUtils cannot build a LogMedia
            // from it, nothing changes.
            LogMedia attachment0 = MediaUtils.getLogMedia((Uri) intent.getParcelableArrayListExtra("SELECTED_PHOTOS").get(0), requireActivity().getContentResolver());
            if (attachment0 == null) return;

            // Non-images are attached at once. Images go to EditPhotoActivity first and come back
            // under EDIT_PHOTO.
            if (attachment0.sequence != 1) {
                attachment = attachment0;
                showAttachment();
                return;
            }
            Intent intent2 = new Intent(mContext, EditPhotoActivity.class).setDataAndType(Uri.parse(attachment0.getTitle()), "image/*");
            startActivityForResult(intent2, BaseActivity.EDIT_PHOTO);
            return;
        } else if (requestCode == 234 && resultCode == Activity.RESULT_OK && intent != null) {
            // With scoped storage the system picker's result is turned into LogMedia items and the
            // first one is kept. Otherwise the in-app picker's SELECTED_DOCS URIs go through
            // handleSelectedUris.
            if (MediaUtils.isScopedStorage()) {
                ArrayList<LogMedia> list = BaseActivity.getDocumentFiles(intent, requireActivity().getApplication());
                if (list.size() <= 0)
                    return;
                attachment = list.get(0);
                showAttachment();
            } else {
                ArrayList<Uri> uris = intent.getParcelableArrayListExtra("SELECTED_DOCS");
                handleSelectedUris(uris);
            }
        }else if (requestCode == BaseActivity.EDIT_PHOTO && resultCode == Activity.RESULT_OK && intent != null) {

            // If the editor reports no edit, its URI is handled like a picked file. Otherwise the
            // edited file is wrapped by setCapturedFile.
            boolean noEdit = intent.getBooleanExtra("NO_EDIT",false);
            if (!noEdit){
                File file = new File(intent.getData().getPath());
                setCapturedFile(file);
            }else{
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(intent.getData());
                handleSelectedUris(uris);
            }
        }
    }

    /**
     * Only the first URI is used. Any exception, such as an empty list, is printed and leaves no
     * attachment shown.
     */
    private void handleSelectedUris(ArrayList<Uri> uris) {
        try {
            if (MediaUtils.isScopedStorage()) {
               attachment = MediaUtils.getLogMedia(uris.get(0), requireActivity().getContentResolver());
                if (attachment == null) return;
            } else {

                // Without scoped storage the URI is turned into a file path and its media type is
                // looked up in MediaStore by that path.
                String selectedPath1 = UriPathHelper.getPath(getActivity(), uris.get(0));


                Cursor cursor;
                Uri queryUri = MediaStore.Files.getContentUri("external");

                String[] projection = {
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.MEDIA_TYPE
                };

                String selection = MediaStore.Files.FileColumns.DATA + "=?";
                String[] selectionArgs = {selectedPath1};

                cursor = mContext.getContentResolver().query(queryUri, projection,
                        selection, selectionArgs, null);

                if (cursor == null)
                    return;

                // Anything that is not an image, audio or video is treated as a document (4)
                int mediaType = 0;
                // With a MediaStore row, its type is used, and "none" or any other type becomes 4.
                // Without a row, only a ".jpg" path is taken as an image. For example, an
                // unindexed ".pdf" stays 0 and is rejected below.
                if (cursor.moveToFirst()) {
                    int typeColumnIndex =
                            cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE);
                    mediaType = cursor.getInt(typeColumnIndex);
                    if (mediaType != MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE &&
                            mediaType != MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO &&
                            mediaType != MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                        mediaType = 4;
                } else if (selectedPath1.toLowerCase().endsWith(".jpg"))
                    mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;

                // The cursor is closed before the type check, so the early return below does not
                // leave it open.
                cursor.close();

                if (mediaType == 0) {
                    ToastUtils.showMessage(rootView, "Please select valid file");
                    return;
                }

                // sequence stores the media type, so an image (1) is re-encoded in sendMessage.
                // The caption holds the extension, and the description holds the MIME type derived
                // from it.
                attachment = new LogMedia();
                attachment.setSource(StorageLocation.LOCAL);
                attachment.setSequence(mediaType);
                attachment.setTitle(selectedPath1);
                attachment.setCaption(FileOpener.getExtension(selectedPath1));
                attachment.setDescription(FileOpener.getMimeType(attachment.caption));
                attachment.setFileName(new File(selectedPath1).getName());
            }

            showAttachment();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both title and url hold the absolute path, and the MIME type is fixed to image/jpeg.
     */
    private void setCapturedFile(File file) {
        attachment = new LogMedia();
        attachment.setSource(StorageLocation.LOCAL);
        attachment.setDescription("image/jpeg");
        attachment.setTitle(file.getAbsolutePath());
        attachment.setUrl(file.getAbsolutePath());
        attachment.setFileName(file.getName());
        attachment.setCaption(FileOpener.getExtension(file.getAbsolutePath()));
        showAttachment();
    }

    /**
     * Shows the file strip, closes the selection panel without a view to restore, and re-evaluates
     * the send icon.
     */
    private void showAttachment() {
        fileText.setText(attachment.fileName);
        fileLayout.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        hideSelection(null);
        updateSendButtonState();
    }
    /**
     * Disabled means alpha 0.3 and not clickable. Text with only spaces does not count, but an
     * existing attachment does.
     */
    private void updateSendButtonState() {
        boolean enabled = false;

        if (messageField.length() > 0 && messageField.getText().toString().trim().length() > 0) {
            enabled = true;
        } else if (attachment != null && MediaUtils.exists(attachment.title, getActivityContext().getContentResolver())) {
            enabled = true;
        }

        sendIcon.setAlpha(enabled ? 1.0f : 0.3f);
        sendIcon.setClickable(enabled);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Users without access get empty_layout; everyone else gets the full compose screen.
        return inflater.inflate(!UserInfo.getInstance(mContext).hasAccess() ? R.layout.empty_layout : R.layout.activity_create_notification, container, false);
    }

    @Override
    public void onDestroy() {
        // The controller is detached here as well as in onDestroyView.
        if (presenter != null)
            presenter.detach();
        super.onDestroy();
    }

    /**
     * Timestamp taken when the view is added; onDestroyView reports it as "start" in the EFeedback
     * event.
     */
    public String analyticsStart = "";
    @Override
    public void onViewAdded(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters: presenter must exist before bindViews writes its category fields, and
        // setAdapter must run before onRefresh so fetched rows have a list to go into.
        analyticsStart= RequestInfo.getInstance(mContext).getTimestamp();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(uploadReceiver,
                new IntentFilter(ACTION));
        rootView = view;
        userInfo = UserInfo.getInstance(mContext);
        presenter = new FeedbackController(this);
        presenter.loadFilterData(false, 1);
        bindViews();
        setAdapter();
        onRefresh();
    }

    @Override
    public void showEmptyView() {
        hideSelection(null);
        selectedPaper = null;
        selectedUser = null;
        messageField.setText("");
        selectedFeedback = null;
        userIcon.setAlpha(1f);
        userIcon.setClickable(true);
        replyLayout.setVisibility(View.GONE);
        if (userInfo.getRoleId() == 5 && getArguments() != null && getArguments().containsKey("id"))
            selectedUser = senderUser;
    }

    @Override
    public void showFeedback(FeedbackData linkData) {
        selectedFeedback = linkData;
        replyLayout.setVisibility(View.VISIBLE);
        createdByText.setText(selectedFeedback.subjectName);
        userIcon.setAlpha(.4f);
        userIcon.setClickable(false);
        descriptionText.setText(selectedFeedback.parentName);
        selectionLayout.setVisibility(View.GONE);
        if (getActivity() instanceof HomeScreen)
            getHomeActivity().setAppBarExpanded(false);
    }

    /**
     * Time of the last fetch started by onRefresh, used by onResume.
     */
    private long lastRefreshTime = System.currentTimeMillis();

    @Override
    public void onDestroyView() {

        // Unregistering and detaching happen only if a controller was created.
        if (presenter != null) {
            LocalBroadcastManager.getInstance(this.mContext).unregisterReceiver(uploadReceiver);
            presenter.detach();

            try {

                // EFeedback is logged only when arguments exist and have no "is_upload_document"
                // key. Analytics exceptions are caught so super.onDestroyView still runs.
                if (getArguments() != null && !getArguments().containsKey("is_upload_document")) {
                    Bundle params = ((BaseActivity) this.mContext).mAnalyticDataUtils.toBundle();
                    params.putString("start", analyticsStart);
                    params.putString("end", ((BaseActivity) this.mContext).mAnalyticDataUtils.getTimestamp());
                    ((BaseActivity) this.mContext).mFirebaseAnalytics.logEvent("EFeedback", params);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Without a network only a toast is shown, and lastRefreshTime keeps its old value.
        if (NetworkUtils.isConnected(mContext)) {
            lastRefreshTime = System.currentTimeMillis();
            presenter.fetchFeedback(false, userInfo.getUserId(), 5);
        } else
            ToastUtils.showMessage(rootLayout, R.string.internet);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes when more than 10 * 60 * 1000 = 600000 ms have passed. A return after 11
        // minutes refetches, and one after 5 minutes does not.
        if (Math.abs(System.currentTimeMillis() - lastRefreshTime) > 10 * 60 * 1000)
            onRefresh();
    }

    @Override
    public void setAlphaValue(float v) {
        // Hides the remove-file icon and fades the send layout to the given alpha over 150 ms.
        removeFileIcon.setVisibility(View.GONE);
        sendLayout.animate().alpha(v).setDuration(150).start();
    }
}
