/*
 * Full-screen dialog that edits one student's fields and attachments and saves them to the server.
 * populateFields builds one EditText per field from the "StudentDetails" argument, and edits are
 * written straight into the StudentKeyValue objects. A horizontal attachment row is appended below
 * the fields. On Update, the dialog validates, uploads pending attachments one at a time, posts
 * all fields and attachments, then dismisses and passes the edited detail to the save listener.
 * The host set through setScreen handles the profile image dialogs, and a document picked for a
 * slot comes back through onActivityResult into selectedMedia; callbacks that arrive after the
 * view is gone are dropped through the destroyed flag.
 */
package app.studentlog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zennolix.activities.BaseActivity;
import com.zennolix.ho.R;
import com.zennolix.models.LogMedia;
import com.zennolix.models.StudentDetail;
import com.zennolix.models.StudentKeyValue;
import com.zennolix.models.StudentLogMedia;
import com.zennolix.networkOperations.ApiRequest;

import storage.StorageLocation;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ImageUtils;
import app.util.MediaUtils;
import utils.SpacingItemDecoration;
import app.util.ToastUtils;

public class StudentDetailDialog extends DialogFragment {

    private ImageView editImageButton;
    private ImageView photoView;
    private LinearLayout fieldsContainer;
    private ProgressBar progressBar, uploadProgressBar;
    private TextView updateButton;
    private StudentDetail studentDetail;
    /**
     * Starts true and changes only when the first_name text is edited, so a prefilled name that is
     * never touched passes.
     */
    private boolean firstNameValid = true;
    private RecyclerView attachmentRecyclerView;
    private AttachmentAdapter attachmentAdapter;
    /**
     * The attachment slot whose tap launched the document picker; onActivityResult fills this
     * item.
     */
    private StudentLogMedia selectedMedia;
    private DatePickerDialog datePickerDialog;
    private StudentListHost screen;
    private OnDetailSavedListener saveListener;
    private String[] mimeTypes = new String[]{
            "application/pdf",
            "text/plain",
            "application/rtf",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/msword",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "image/*"};

    /**
     * Receives the edited detail after the server confirms a save.
     */
    interface OnDetailSavedListener {
        void onDetailSaved(StudentDetail studentDetail);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppFullScreenDialog);
    }

    /**
     * Set in onDestroyView; the save and upload callbacks check it before touching any view,
     * because they can return after the view is gone.
     */
    private boolean destroyed = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update_student_details, container, false);
        uploadProgressBar = view.findViewById(R.id.uploadingBar);
        editImageButton = view.findViewById(R.id.ivEditImage);
        photoView = view.findViewById(R.id.ivImage);
        fieldsContainer = view.findViewById(R.id.llFields);
        progressBar = view.findViewById(R.id.progressBar);
        updateButton = view.findViewById(R.id.tvUpdate);
        view.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button disables itself so a quick second tap cannot dismiss twice, and
                // dismissAllowingStateLoss lets it close even after state is saved.
                v.setClickable(false);
                dismissAllowingStateLoss();
            }
        });
        editImageButton.setOnClickListener(v -> onEditImageClicked(v));
        // populateFields must run after the views above are looked up, because it writes into
        // fieldsContainer, photoView and editImageButton.
        populateFields();
        updateButton.setOnClickListener(v -> onUpdateClicked(v));
        return view;
    }

    @Override
    public void onDestroyView() {
        destroyed = true;
        // An open picker is closed here so no dialog stays attached while this view goes away.
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            datePickerDialog.dismiss();
        }
        datePickerDialog = null;
        super.onDestroyView();
    }

    /**
     * saveDetails calls this listener on every successful save, so it must be set before the user
     * can save.
     */
    public void setSaveListener(OnDetailSavedListener saveListener) {
        this.saveListener = saveListener;
    }

    /**
     * Does nothing when there are no attachment slots, which leaves attachmentRecyclerView and
     * attachmentAdapter null.
     */
    private void setupAttachments() {
        if (studentDetail.attachments == null || studentDetail.attachments.size() == 0) {
            return;
        }

        int spacing = getResources().getDimensionPixelSize(R.dimen.size_10);
        attachmentRecyclerView = new RecyclerView(getContext());
        attachmentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        attachmentAdapter = new AttachmentAdapter(studentDetail.attachments, new AttachmentAdapter.OnAttachmentClickListener() {
            @Override
            public void onAttachmentSelected(StudentLogMedia media) {
                selectedMedia = media;
                // ACTION_OPEN_DOCUMENT with EXTRA_MIME_TYPES lets the user pick any of the listed
                // types. The picker is started on the host activity, so its result goes to the
                // activity first, and selectedMedia records which slot it is for.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

                intent.setType("*/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_PACKAGE_NAME, requireContext().getPackageName());
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                requireActivity().startActivityForResult(intent, BaseActivity.ACTION_REQUEST_DOCUMENT);
            }
        });
        attachmentRecyclerView.addItemDecoration(new SpacingItemDecoration(spacing, true));
        attachmentRecyclerView.setAdapter(attachmentAdapter);
        // The row fills the width, with one spacing unit above it and two below it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = spacing;
        params.bottomMargin = spacing * 2;
        fieldsContainer.addView(attachmentRecyclerView, params);
    }

    /**
     * Saved server files carry parentId 1 from the list loader, and cleared slots have a null
     * logMedia, so neither counts as pending.
     */
    private boolean hasPendingUploads() {
        if (studentDetail.attachments != null) {
            for (StudentLogMedia media : studentDetail.attachments) {
                // An attachment that still has to be uploaded carries status -1.
                if (media.logMedia != null && media.logMedia.parentId == -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The result is inverted compared to validateRequiredFields: true means a required slot is
     * empty and the save must stop. Only the first empty required slot is reported.
     */
    private boolean validateAttachments() {
        if (studentDetail.attachments != null) {
            for (StudentLogMedia media : studentDetail.attachments) {
                if (media.isRequired == 1 && media.logMedia == null) {
                    ToastUtils.showToast(requireContext(), StudentUpdatesFragment.getFieldLabel(media.name) + " attachment is required");
                    // Scrolls the row so the empty required slot is visible next to its toast.
                    attachmentRecyclerView.smoothScrollToPosition(studentDetail.attachments.indexOf(media));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Undoes the dimmed, unclickable state used while an action is in flight.
     */
    private static void enableView(View view) {
        view.setAlpha(1);
        view.setClickable(true);
    }

    /**
     * Checks run in this order: required attachments, then first name, then the other required
     * fields. Only then is the button locked and the upload chain or the plain save started.
     */
    private void onUpdateClicked(View v) {
        if (validateAttachments()) {
            return;
        }
        if (firstNameValid) {
            if (validateRequiredFields()) {
                // The button stays locked until the save callback returns or an upload reports -1.
                v.setAlpha(0.5f);
                v.setClickable(false);
                progressBar.setVisibility(View.VISIBLE);
                if (hasPendingUploads()) {
                    uploadPendingMedia();
                } else {
                    saveDetails();
                }
            }
        } else {
            ToastUtils.showToast(getContext(), R.string.first_name_is_required);
        }
    }

    /**
     * Locks the edit icon for 150 ms to absorb double taps before asking the host for the image
     * source dialog.
     */
    private void onEditImageClicked(View v) {
        v.setAlpha(0.5f);
        v.setClickable(false);
        v.postDelayed(() -> enableView(v), 150L);
        screen.showImageSourceDialog();

    }

    /**
     * A field counts as required when startIndex and endIndex are both 1. The loop covers every
     * field, including those populateFields hides, and stops at the first empty one with a toast.
     */
    boolean validateRequiredFields() {
        for (StudentKeyValue keyValue : studentDetail.fields) {
            if (keyValue.startIndex == 1 && keyValue.endIndex == 1 && TextUtils.isEmpty(keyValue.value)) {
                ToastUtils.showToast(getContext(), StudentUpdatesFragment.getFieldLabel(keyValue.key) + " is required");
                return false;
            }
        }
        return true;
    }

    /**
     * The host gets the current image value and the view to refresh.
     */
    private void onImageFieldClicked(StudentKeyValue keyValue, View v) {
        screen.showProfileImageDialog(keyValue.value, photoView);
    }

    private void onDateFieldClicked(EditText editText, StudentKeyValue keyValue, View v) {
        showDatePicker(editText, keyValue);
    }

    /**
     * The container is cleared first so calling this again does not duplicate rows, and
     * studentDetail is re-read from the arguments each time.
     */
    private void populateFields() {
        fieldsContainer.removeAllViews();
        studentDetail = getArguments().getParcelable("StudentDetails");
        for (StudentKeyValue keyValue : studentDetail.fields) {
            // "id" is matched case-sensitively, the other two ignoring case. Skipped fields get no
            // row but stay in the list that is sent on save.
            if (keyValue.key.equals("id") || keyValue.key.equalsIgnoreCase("class_section") || keyValue.key.equalsIgnoreCase("application_downloaded")) {
                continue;
            }
            // The image field drives the header photo instead of a text row, and the edit icon
            // appears only when its startIndex is 1.
            if (keyValue.key.equals("image")) {
                ImageUtils.loadImage(photoView, keyValue.value);
                photoView.setOnClickListener(v -> onImageFieldClicked(keyValue, v));
                editImageButton.setVisibility((keyValue.startIndex == 1) ? View.VISIBLE : View.GONE);
                continue;
            }
            final EditText editText = new EditText(requireContext());
            editText.setTextColor(Color.BLACK);
            editText.setSingleLine(true);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_15));
            editText.setHint(StudentUpdatesFragment.getFieldLabel(keyValue.key));
            // Only mobile_no gets a numeric keyboard.
            editText.setInputType(keyValue.key.equals("mobile_no") ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);

            int smallMargin = getResources().getDimensionPixelSize(R.dimen.size_10);
            editText.setPadding(smallMargin / 2, smallMargin / 2, 0, smallMargin);
            // A "--" value (any case) is shown as an empty box with the hint, but keyValue.value
            // keeps "--" unless edited.
            if (!keyValue.value.equalsIgnoreCase("--")) {
                editText.setText(keyValue.value);
            }

            // startIndex 0 makes the row read-only: it cannot take focus by touch, and with no key
            // listener it cannot be typed into.
            if (keyValue.startIndex == 0) {
                editText.setFocusableInTouchMode(false);
                editText.setKeyListener(null);
            } else {
                // offset 1 marks a date field. It cannot be typed into, and a tap opens the
                // picker, which writes both the model and the text.
                if (keyValue.offset == 1) {
                    editText.setFocusableInTouchMode(false);
                    editText.setKeyListener(null);
                    editText.setOnClickListener(v -> onDateFieldClicked(editText, keyValue, v));
                } else {
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Every edit is copied into the shared model immediately; there is no
                            // separate commit step before saving.
                            keyValue.value = editText.getText().toString();
                            if (keyValue.key.equalsIgnoreCase("first_name")) {
                                firstNameValid = !TextUtils.isEmpty(keyValue.value);
                            }
                        }
                    });
                }
            }


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = smallMargin / 2;
            fieldsContainer.addView(editText, params);
        }
        // Attachments are added last so their row sits below all the fields.
        setupAttachments();
    }

    /**
     * Sends the whole field and attachment lists. The reply is expected to be a JSON object with
     * "success" and "message".
     */
    private void saveDetails() {
        ApiRequest.updateStudentDetail(getActivity(), studentDetail.fields, studentDetail.attachments, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object result) {
                // Skips all UI work if the view was destroyed or the dialog is being removed while
                // the request ran.
                if (destroyed || isRemoving()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                updateButton.setAlpha(1);
                updateButton.setClickable(true);

                if (success) {
                    try {
                        JSONObject jobj = new JSONObject(result.toString());
                        if (jobj.getBoolean("success")) {
                            ToastUtils.showToast(getContext(), jobj.getString("message"));
                            // The listener is told after dismiss, with the same studentDetail
                            // object whose fields were edited in place.
                            dismiss();
                            saveListener.onDetailSaved(studentDetail);
                        } else {
                            ToastUtils.showToast(getContext(), jobj.getString("message"));
                        }
                    } catch (JSONException e) {
                        // On malformed JSON the button is already re-enabled and the dialog stays
                        // open with no message.
                        e.printStackTrace();
                    }

                } else {
                    ToastUtils.showToast(getContext(), R.string.internet_error);
                }
            }
        });
    }

    /**
     * Uploads only the first pending attachment; its success callback calls this method again, so
     * files go up one after another and saveDetails runs once none remain.
     */
    private void uploadPendingMedia() {

        for (StudentLogMedia attachment : studentDetail.attachments) {
            if (attachment.logMedia != null && attachment.logMedia.parentId == -1) {
                // Marking the attachment 0 before the upload starts stops hasPendingUploads from
                // picking it again while it is in flight.
                attachment.logMedia.parentId = 0;
                ApiRequest.uploadMediaToS3(
                        requireContext(),
                        attachment.logMedia,
                        "StudentDocument",
                        new ApiRequest.UploadingListener() {
                            @Override
                            public void result(int status, int progress) {
                                if (destroyed || isRemoving()) {
                                    return;
                                }
                                // The latest upload status is stored in parentId, so a -1 failure
                                // makes the item pending again for the next Update tap.
                                attachment.logMedia.parentId = status;
                                // -1 resets the update button, 1 means this file is on the server.
                                if (status == -1) {
                                    progressBar.setVisibility(View.GONE);
                                    updateButton.setAlpha(1);
                                    updateButton.setClickable(true);
                                } else {
                                    if (status == 1) {
                                        // On success the uploaded location in thumbnailPath
                                        // becomes title and value, and the source is set to SERVER
                                        // so the saved value points to the server copy.
                                        attachment.logMedia.title = attachment.logMedia.thumbnailPath;
                                        attachment.logMedia.source = StorageLocation.SERVER;
                                        attachment.value = attachment.logMedia.title;
                                        if (hasPendingUploads()) {
                                            uploadPendingMedia();
                                        } else {
                                            saveDetails();
                                        }
                                    }
                                }
                            }
                        }
                );
                // Stops after starting one upload.
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uses the application context for content resolution and the permission grant.
        Context context = getActivity().getApplication();
        if (data != null && data.getData() != null) {
            LogMedia logMedia = MediaUtils.getLogMedia(data.getData(), context.getContentResolver());
            // Read permission on the picked URI is granted to this app's own package.
            context.grantUriPermission(context.getPackageName(), data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A pick with no matching slot, or a URI that MediaUtils cannot turn into a LogMedia,
            // is ignored.
            if (logMedia != null && selectedMedia != null) {
                selectedMedia.logMedia = logMedia;
                attachmentAdapter.notifyItemChanged(studentDetail.attachments.indexOf(selectedMedia));
            }
        }
    }

    public void setScreen(StudentListHost screen) {
        this.screen = screen;
    }

    /**
     * Lets the host show or hide the upload bar while it handles the profile photo.
     */
    public void setUploadProgressVisibility(int visibility) {
        uploadProgressBar.setVisibility(visibility);
    }

    /**
     * Closes any picker that is already open so only one is shown.
     */
    public void showDatePicker(EditText editText, StudentKeyValue keyValue) {
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            datePickerDialog.dismiss();
        }
        // The picker opens on, and allows no date after, 1 January two years back.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(calendar.get(Calendar.YEAR) - 2, Calendar.JANUARY, 1);
        int minYear = calendar.get(Calendar.YEAR);
        datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are 0-based, so the value is shifted before padding. For
                // example, picking 5 March 2020 gives month 2→3→"03" and day "05", stored as
                // "05-03-2020".
                monthOfYear++;
                String monthOfYear2;
                if (monthOfYear > 9) {
                    monthOfYear2 = monthOfYear + "";
                } else {
                    monthOfYear2 = "0" + monthOfYear;
                }
                monthOfYear = dayOfMonth;
                String dayOfMonth2;
                if (monthOfYear > 9) {
                    dayOfMonth2 = monthOfYear + "";
                } else {
                    dayOfMonth2 = "0" + monthOfYear;
                }
                keyValue.value = dayOfMonth2 + "-" + monthOfYear2 + "-" + year;
                editText.setText(keyValue.value);
            }
        }, minYear, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
    }

    /**
     * Shows a local file as a circular preview only; the "image" field is changed by updatePhoto.
     */
    public void showPhoto(File file) {
        Glide
                .with(photoView)
                .load(file)
                .apply(new RequestOptions().centerCrop().circleCrop())
                .into(photoView);
    }

    /**
     * Updates the first "image" field so the new path is sent on the next save.
     */
    public void updatePhoto(String imagePath) {
        ImageUtils.loadImage(photoView, imagePath);
        for (StudentKeyValue field : studentDetail.fields) {
            if (field.key.equals("image")) {
                field.value = imagePath;
                break;
            }
        }
    }

    /**
     * The dialog window is stretched to fill the screen each time it starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (null != dialog) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

}
