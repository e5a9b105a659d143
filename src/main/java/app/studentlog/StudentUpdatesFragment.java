/*
 * Shows a searchable list of students for a chosen class-section Specification and lets the user
 * change a student's photo. onViewAdded wires views through setGUI and setAdapter, then picks the
 * Specification source by role id before the first onRefresh. StudentListLoader fills the shared
 * studentDetails list and reads searchText and getSelectedSectionId back through the
 * StudentListHost methods. A photo edit opens a StudentDetailDialog. The camera or gallery result
 * is scaled to 400×400, saved as a JPEG, uploaded with ApiRequest.uploadToS3, and the result is
 * passed back to that dialog. A separate full-photo Dialog opens and closes with a circular reveal
 * animation.
 */
package app.studentlog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zennolix.activities.BaseActivity;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.StudentAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Specification;
import com.zennolix.models.StudentDetail;
import com.zennolix.networkOperations.ApiRequest;

import app.fragments.BaseRecordFragment;
import app.util.ImageUtils;
import app.util.MediaUtils;
import app.util.ToastUtils;
import camera.CameraPickerBuilder;
import com.afollestad.materialdialogs.MaterialDialog;
import camera.BitmapUtils;
import picker.MediaPickerBuilder;
import user.UserInfo;
import schooldata.SpecificationCache;
import schooldata.StudentCache;
import storage.StoragePaths;
import util.paths.UriPathHelper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class StudentUpdatesFragment extends BaseRecordFragment
        implements StudentListHost, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Maps student field keys to display labels. It is public and static, so AttachedDocsAdapter
     * uses the same labels through getFieldLabel.
     */
    public static HashMap<String, String> FIELD_LABELS = new HashMap<>();

    static
    {
        FIELD_LABELS.put("roll_no", "Roll No.");
        FIELD_LABELS.put("first_name", "First Name");
        FIELD_LABELS.put("last_name", "Last Name");
        FIELD_LABELS.put("f_first_name", "Father First Name");
        FIELD_LABELS.put("f_last_name", "Father Last Name");
        FIELD_LABELS.put("m_first_name", "Mother First Name");
        FIELD_LABELS.put("m_last_name", "Mother Last Name");
        FIELD_LABELS.put("mobile_no", "Mobile No.");
        FIELD_LABELS.put("DOB", "DOB");
        FIELD_LABELS.put("contact_address", "Contact Address");
        FIELD_LABELS.put("permanent_address", "Permanent Address");
        FIELD_LABELS.put("registration_number", "Registration No.");
        FIELD_LABELS.put("gender", "Gender");
        FIELD_LABELS.put("application_downloaded", "Application Downloaded");

        FIELD_LABELS.put("aadhar_no", "Aadhar No");
        FIELD_LABELS.put("f_aadhar_no", "F Aadhar No");
        FIELD_LABELS.put("m_aadhar_no", "M Aadhar No");
        FIELD_LABELS.put("m_image", "M Image");
        FIELD_LABELS.put("f_image", "F Image");
        FIELD_LABELS.put("image", "Image");
    }

    /**
     * The single list instance the presenter fills and the StudentAdapter shows. It is only
     * cleared or edited in place, never replaced, so both always see the same data.
     */
    private ArrayList<StudentDetail> studentDetails = new ArrayList<>();
    private Specification selectedSpecification;
    private ArrayList<Specification> specifications;
    /**
     * Created in onViewAdded and detached in both onDestroy and onDestroyView. The null checks
     * there cover a fragment whose view never reached onViewAdded.
     */
    private StudentListLoader presenter;
    private RecyclerView updatesList;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private StudentAdapter adapter;
    private String searchText = "";
    private TextView filterView;
    private View rootView;
    /**
     * Row of the filter sheet that was last chosen. It starts at 0, so tapping row 0 before any
     * other choice only closes the sheet.
     */
    private int selectedIndex = 0;
    private BottomSheetDialog filterSheet;
    /**
     * Set by editStudentPhoto and then used by uploadProfileImage and the document result path, so
     * photo uploads only proceed after a photo edit has been opened.
     */
    private StudentDetailDialog photoDialog;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Users without access get empty_layout instead of the student list layout.
        return inflater.inflate(UserInfo.getInstance(mContext).hasAccess() ? R.layout.fragment_almanac_updates : R.layout.empty_layout,
                container, false);
    }

    private void openCamera()
    {
        // 91: camera capture request code, handled in onActivityResult
        new CameraPickerBuilder(getActivity())
                .cameraOnly()
                .setSaveDir(StoragePaths.captureImagesDir)
                .setCompressEnabled(true)
                .start(91);
    }

    /**
     * Returns the mapped label, or the key with every underscore replaced by a space; for example
     * "bus_route" becomes "bus route". A null key gives a null lookup and then throws
     * NullPointerException at key.replace.
     */
    public static String getFieldLabel(String key)
    {
        String label = FIELD_LABELS.get(key);
        return label == null ? key.replace("_", " ") : label;
    }

    /**
     * Called by the photo dialog's save listener. It swaps in the saved detail at the row the edit
     * started from and redraws only that row.
     */
    private void replaceStudentDetail(int position, StudentDetail detail)
    {
       studentDetails.set(position, detail);
       adapter.notifyItemChanged(position);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void animateReveal(View menu, boolean show, ImageView anchor)
    {
        // The end radius is the diagonal of the menu, so the circle covers the whole view; for
        // example 300×400 gives 500.
        int radius = (int) Math.hypot(menu.getWidth(), menu.getHeight());

        // The circle is centred horizontally on the anchor. Vertically it sits 100 px below the
        // anchor's bottom edge, for example anchor y 40 and height 60 give y = 200.
        int x = (int) (anchor.getX() + anchor.getWidth() / 2);
        int y = (int) anchor.getY() + anchor.getHeight() + 100;

        Animator animator = null;
        if(show)
        {
            animator = ViewAnimationUtils.createCircularReveal(menu, x, y, 0, radius);
            menu.setVisibility(View.VISIBLE);
        }
        else
        {
            // Hiding runs the circle from full radius to 0. The view becomes invisible and the
            // full-photo dialog is dismissed only when the animation ends, so the dialog stays
            // open for the full 700 ms.
            animator = ViewAnimationUtils.createCircularReveal(menu, x, y, radius, 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    menu.setVisibility(View.INVISIBLE);

                    if(profileDialog != null && profileDialog.isShowing())
                        profileDialog.dismiss();
                }
            });
        }

        animator.setDuration(700);
        animator.start();
    }

    private void openGallery()
    {
        // 92: gallery pick request code, handled in onActivityResult
        MediaPickerBuilder.getInstance()
                .setTheme(R.style.AcitionBarAppTheme).setMaxCount(1)
                .enableVideos(false).showGifs(false).enableCamera(false)
                .showFolders(true).enableImages(true).pickMedia(getActivity(), 92);
    }

    /**
     * Shows the selected Specification as the filter label, makes the label open the filter sheet,
     * and reloads the list for that Specification.
     */
    private void applyFilter()
    {
        filterView.setVisibility(View.VISIBLE);
        filterView.setText(selectedSpecification.toString());

        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterSheet();
            }
        });

        onRefresh();
    }

    /**
     * Full-photo dialog built by showProfileImageDialog. animateReveal dismisses it once the hide
     * animation ends.
     */
    private Dialog profileDialog;

    private void uploadProfileImage(File file)
    {
        // Nothing happens unless the image file exists and a photo dialog has been opened.
        if(file.exists() && photoDialog != null)
        {
            // Home activity events are disabled for the whole upload and enabled again in the
            // result callback, whether the upload succeeded or failed.
            getHomeActivity().disableEvents();
            photoDialog.showPhoto(file);
            photoDialog.setUploadProgressVisibility(View.VISIBLE);
            ApiRequest.uploadToS3(mContext, file, false, new ApiRequest.ApiRequestListener() {
                @Override
                public void result(boolean isSuccess, Object object) {

                    getHomeActivity().enableEvents();
                    photoDialog.setUploadProgressVisibility(View.GONE);

                    // The local copy is deleted after every upload result, so a failed upload
                    // leaves no file behind.
                    if(file.exists())
                        file.delete();

                    // On success the returned object is cast to String and handed to the photo
                    // dialog.
                    if(isSuccess)
                        photoDialog.updatePhoto((String) object);
                }
            });
        }
    }

    @Override
    public void showProfileImageDialog(String photoUrl, ImageView sourceView)
    {
        // Only one full-photo dialog is kept; an open one is dismissed before a new one is built.
        if(profileDialog != null && profileDialog.isShowing())
            profileDialog.dismiss();

        final View v = View.inflate(mContext, R.layout.dialog_change_profile_image, null);
        // Minimum width is three quarters of the screen width; for example a 1080 px wide screen
        // gives 810 px.
        v.setMinimumWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.75));

        profileDialog = new Dialog(mContext);
        profileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        profileDialog.setContentView(v);
        profileDialog.setCanceledOnTouchOutside(false);

        FrameLayout profileContainer = profileDialog.findViewById(R.id.flProfile);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) profileContainer.getLayoutParams();
        // The bottom margin is set equal to the top margin, and the photo frame becomes a square
        // of the size_240 dimension, which is also the size the image is loaded at.
        params.bottomMargin = params.topMargin;

        params.width = params.height = getResources().getDimensionPixelSize(R.dimen.size_240);

        ImageView profilePic = profileDialog.findViewById(R.id.profilePic);
        ImageUtils.loadImage(profilePic, photoUrl, params.width);

        View actionButton = profileDialog.findViewById(R.id.ivClose);

        profileDialog.findViewById(R.id.tvUserName).setVisibility(View.GONE);
        profileDialog.findViewById(R.id.ivEditImage).setVisibility(View.GONE);

        // The reveal starts only once the dialog is shown, because the circular reveal needs the
        // view's laid-out width and height.
        profileDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog)
            {
                animateReveal(v , true, sourceView);
            }
        });

        profileDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed and plays the hide animation instead of closing at once; the
                // dialog closes when the animation ends.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    animateReveal(v, false, sourceView);
                    return true;
                }

                return false;
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The close button is dimmed and made unclickable so it cannot start a second hide
                // animation while the first one runs.
                view.setAlpha(0.5f);
                view.setClickable(false);

                animateReveal(v, false, sourceView);
            }
        });

        // The window background is transparent so only the inflated content shows around the
        // revealed circle.
        profileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        profileDialog.show();
    }

    @Override
    public ArrayList<StudentDetail> getStudentDetails() {
        return studentDetails;
    }

    @Override
    public String getSearchText() {
        return searchText;
    }

    @Override
    public void setLoading(boolean isShowMore) {
        // Passes the show-more flag to the adapter and redraws all rows.
        adapter.setShowMore(isShowMore);
        adapter.notifyDataSetChanged();
    }

    public void showFilterSheet() {


        // Returns early while the sheet is open, so repeated taps on the filter label do not stack
        // sheets.
        if (filterSheet != null && filterSheet.isShowing()) {
            return;
        }

        View v = getLayoutInflater().inflate(R.layout.bottomsheet_listview_layout, null);
        ListView listView = v.findViewById(R.id.mBottomList);

        // This local adapter shadows the StudentAdapter field; the item listener below reaches the
        // field through StudentUpdatesFragment.this.adapter.
        ArrayAdapter<Specification> adapter = new ArrayAdapter(mContext, R.layout.bottomsheet_list_row,
                specifications);
        listView.setAdapter(adapter);

        MyTextView tvClose = v.findViewById(R.id.cancel);

        tvClose.setOnClickListener(view -> {
            if (filterSheet != null && filterSheet.isShowing()) {
                filterSheet.dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                if (filterSheet != null && filterSheet.isShowing()) {
                    filterSheet.dismiss();
                }

                // The sheet is dismissed first in every case. Picking the row already selected
                // changes nothing and causes no reload.
                if (selectedIndex == position)
                {
                    return;
                }

                selectedIndex = position;
                selectedSpecification = specifications.get(selectedIndex);
                filterView.setText(selectedSpecification.toString());

                // The old rows are cleared and redrawn right away, so students of the previous
                // Specification are not shown while the new list loads.
                studentDetails.clear();

                if(StudentUpdatesFragment.this.adapter != null)
                {
                    StudentUpdatesFragment.this.adapter.notifyDataSetChanged();
                }

                onRefresh();
            }
        });

        filterSheet = new BottomSheetDialog(mContext);
        filterSheet.setContentView(v);
        filterSheet.show();
    }

    @Override
    public void editStudentPhoto(StudentDetail studentDetail, int studentPosition)
    {
        // A new dialog is made for each edit. Its save listener keeps studentPosition, so the
        // saved detail replaces the row the edit started from.
        photoDialog = new StudentDetailDialog();
        photoDialog.setScreen(this);

        photoDialog.setSaveListener(studentDetail1 -> replaceStudentDetail(studentPosition, studentDetail1));

        Bundle b = new Bundle();
        b.putParcelable("StudentDetails", studentDetail.clone());
        photoDialog.setArguments(b);
        photoDialog.show(getActivity().getSupportFragmentManager(), StudentDetailDialog.class.getName());
    }

    @Override
    public void onViewAdded(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        rootView = view;
        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_more_light));
        // The presenter, views and adapter must exist before any branch below calls onRefresh or
        // applyFilter, since both use them.
        presenter = new StudentListLoader(this);
        setGUI(view);
        setAdapter();

        UserInfo userInfo = getHomeActivity().userInfo;

        // Role id 5 hides the filter and loads at once; getSelectedSectionId then uses the cached
        // current student's class section id instead of a Specification.
        if(userInfo.getRoleId() == 5)
        {
            filterView.setVisibility(View.GONE);
            onRefresh();
        }
        else if(userInfo.getRoleId() != 4)
        {
            // For other roles except 4, the cached Specifications are used if any exist. Otherwise
            // they are fetched from the server and the cache is reset and rebuilt from the
            // response before the filter is applied.
            SpecificationCache specificationCache = SpecificationCache.getInstanceWithMode("[]", true);
            specifications = specificationCache.getSpecifications();

            if(specifications.size() < 1)
            {
                refreshLayout.setEnabled(true);
                ApiRequest.getClassSections(mContext, userInfo.getServerUrl(), 1000, new ApiRequest.ApiRequestListener() {
                    @Override
                    public void result(boolean isSuccess, Object object)
                    {
                        if(isSuccess)
                        {
                            SpecificationCache.reset();
                            SpecificationCache specificationCache = SpecificationCache.getInstanceWithMode((String) object, true);
                            specifications = specificationCache.getSpecifications();
                            selectedSpecification = specificationCache.getCurrentSpecification();
                            applyFilter();
                        }
                        else
                            refreshLayout.setEnabled(false);
                    }
                });
            }
            else
            {
                selectedSpecification = specificationCache.getCurrentSpecification();
                applyFilter();
            }
        }
        else if(userInfo.getRoleId() == 4)
        {
            // Role id 4 builds its Specifications from the class-sections JSON held in UserInfo.
            SpecificationCache contactCache = SpecificationCache.getInstance(userInfo.getClassSectionsJson());
            specifications = contactCache.getSpecifications();

            if(specifications.size() < 1)
            {
                // With no class sections a message is shown and the method returns, so the search
                // card below stays hidden for this case.
                ToastUtils.showMessage(rootView, R.string.class_section_list_not_found);
                return;
            }

            selectedSpecification = contactCache.getCurrentSpecification();
            applyFilter();
        }

        // Every role except 5 gets the search card, unless the role 4 branch returned early above.
        if(userInfo.getRoleId() != 5)
            rootView.findViewById(R.id.cvSearch).setVisibility(View.VISIBLE);
    }

    public void setAdapter() {
        adapter = new StudentAdapter(this);
        // setGUI must run first, because this uses updatesList found there.
        updatesList.setLayoutManager(new LinearLayoutManager(getHomeScreen()));
        updatesList.setAdapter(adapter);
    }

    public void setGUI(View view) {
        updatesList = view.findViewById(R.id.updates);
        refreshLayout = view.findViewById(R.id.swiperefersh);
        emptyView = view.findViewById(R.id.llEmptyView);
        refreshLayout.setOnRefreshListener(this);

        TextView tvNoRecord = view.findViewById(R.id.tvNoRecord);
        tvNoRecord.setText(R.string.student_record_not_found);

        filterView = view.findViewById(R.id.tvFilter);

        EditText searchField = view.findViewById(R.id.edtSearch);
        searchField.setHint(R.string.search_by_student_name);
        searchField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                ContextCompat.getDrawable(mContext, R.drawable.ic_search), null);

        filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown, 0);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The trimmed text is compared with the current search text ignoring case, so a
                // reload happens only on a real change. For example, "Ram" becoming "ram " keeps
                // searchText and does not reload.
                if (!searchText.equalsIgnoreCase(searchField.getText().toString().trim()))
                {
                    searchText = searchField.getText().toString().trim();
                    onRefresh();
                }
            }
        });
    }

    @Override
    public HomeScreen getHomeScreen() {
        return getHomeActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request codes 92 and 91 come from openGallery and openCamera, and
        // ACTION_REQUEST_DOCUMENT is forwarded to the photo dialog.
        super.onActivityResult(requestCode, resultCode, data);

        // 92: gallery pick
        if(requestCode == 92 && resultCode == Activity.RESULT_OK && data != null)
        {
            try
            {
                // Under scoped storage the first picked Uri is read through the ContentResolver,
                // decoded and then scaled to 400×400. Otherwise the Uri is turned into a file path
                // and decoded straight at sampled size.
                if(MediaUtils.isScopedStorage())
                {
                    ArrayList<Uri> uris = data.getParcelableArrayListExtra("SELECTED_PHOTOS");

                    Uri firstImageUri = uris.get(0);

                    ContentResolver resolver = requireActivity().getContentResolver();
                    Bitmap imageBitmap;
                    try (InputStream inputStream = resolver.openInputStream(firstImageUri))
                    {
                        imageBitmap = MediaUtils.decodeStream(inputStream);
                    }
                    imageBitmap = BitmapUtils.scale(imageBitmap, 400, 400);

                    // Orientation is corrected after scaling so the uploaded image shows upright.
                    imageBitmap =  ImageUtils.fixOrientation(firstImageUri.toString(), imageBitmap);

                    File dir = new File(StoragePaths.sentDir);
                    dir.mkdirs();

                    // The file name uses the current time in milliseconds to give each saved image
                    // a distinct name in sentDir.
                    File imageFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");

                    // When saving fails the method returns and nothing is uploaded.
                    if(!BitmapUtils.saveBitmap(imageBitmap, imageFile, 100))
                        return;

                    uploadProfileImage(imageFile);
                }
                else
                {
                    ArrayList<Uri> uris = data.getParcelableArrayListExtra("SELECTED_PHOTOS");

                    String path = UriPathHelper.getPath(getActivity(), uris.get(0));
                    File f = new File(path);

                    Bitmap imageBitmap = BitmapUtils.decodeSampledBitmap(f.getAbsolutePath(), 400, 400);

                    imageBitmap =  ImageUtils.fixOrientation(f.getAbsolutePath(), imageBitmap);

                    File dir = new File(StoragePaths.sentDir);
                    dir.mkdirs();

                    File imageFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");

                    if(!BitmapUtils.saveBitmap(imageBitmap, imageFile, 100))
                        return;

                    uploadProfileImage(imageFile);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 91: camera capture
        else if(requestCode == 91 && resultCode == Activity.RESULT_OK)
        {
            // The camera result gives the captured file's path through the Intent's data Uri.
            File imageFile = new File(data.getData().getPath());

            Bitmap imageBitmap = BitmapUtils.decodeSampledBitmap(imageFile.getAbsolutePath(), 400, 400);

            imageBitmap =  ImageUtils.fixOrientation(imageFile.getAbsolutePath(), imageBitmap);

            File dir = new File(StoragePaths.captureImagesDir);
            dir.mkdirs();

            // The processed image is saved as a new timestamped file in captureImagesDir and
            // uploaded from there. The raw capture is then deleted, and the upload deletes its own
            // copy when it finishes.
            File savedFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");

            if(!BitmapUtils.saveBitmap(imageBitmap, savedFile, 100))
                return;

            uploadProfileImage(savedFile);

            if(imageFile.exists())
                imageFile.delete();
        }
        // 9992: result meant for the photo dialog
        else if(requestCode == BaseActivity.ACTION_REQUEST_DOCUMENT && resultCode == Activity.RESULT_OK)
        {
            photoDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public void setNoRecordVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return updatesList;
    }

    @Override
    public void showImageSourceDialog()
    {
        new MaterialDialog.Builder(mContext)
                .title(R.string.select_option)
                .items(new String[]{"Capture", "Gallery"})
                .itemsColor(Color.BLACK)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text)
                    {
                        // Both choices check permission first. Opening happens either right away
                        // when permission is already held, or in the listener once the user grants
                        // it.
                        BaseActivity baseActivity = getHomeScreen();

                        if(position == 0)
                        {
                            boolean hasPermissions = baseActivity.checkCameraPermissions(new BaseActivity.PermissionListener() {
                                @Override
                                public void onPermissionResult(boolean success) {
                                    if(success)
                                        openCamera();
                                }
                            });

                            if(hasPermissions)
                                openCamera();
                        }
                        else
                        {
                            boolean hasPermissions = baseActivity.checkReadWritePermissions(new BaseActivity.PermissionListener() {
                                @Override
                                public void onPermissionResult(boolean success) {
                                    if(success)
                                        openGallery();
                                }
                            });

                            if(hasPermissions)
                                openGallery();
                        }
                    }
                })
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null)
            presenter.detach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (presenter != null)
            presenter.detach();
    }

    @Override
    public void onRefresh() {
        // Each refresh starts from an empty list and hides the show-more row before the presenter
        // loads again. The presenter reads the current search text and section id.
        getStudentDetails().clear();
        setLoading(false);
        presenter.loadStudents();
    }

    @Override
    public int getSelectedSectionId() {
        UserInfo userInfo = getHomeActivity().userInfo;
        // Role id 5 uses the cached current student's class section id. Every other role returns
        // getTermYear of the selected Specification, which applyFilter or the filter sheet must
        // have set first.
        return userInfo.getRoleId() == 5 ? StudentCache.getInstance(getHomeActivity().userInfo).getCurrentStudent().getClassSectionId() :
                selectedSpecification.getTermYear();
    }
}
