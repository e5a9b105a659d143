/*
 * Lists the user's documents and uploads new ones. The user picks a document type, and staff other
 * than roles 4 and 5 also pick a staff member. An attached file is re-encoded as a scaled JPEG and
 * handed to PostingService. onViewAdded creates the DocumentPresenter, registers UploadingResult
 * on the local broadcast action and wires the views, then loads documents directly for roles 4 and
 * 5 or loads staff first for other roles. The presenter and DocumentAdapter reach the three lists
 * through the getters, which return the same list objects the bottom sheets display and clear()
 * empties. A successful upload broadcast hands the returned media URL to presenter.saveDocument,
 * while a failure re-enables the home screen and hides the upload progress.
 */
package com.zennolix.fragments.edoc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zennolix.activities.BaseActivity;
import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.DocumentAdapter;
import com.zennolix.customViews.MyTextView;
import com.zennolix.fragments.edoc.models.DocumentType;
import com.zennolix.ho.R;
import com.zennolix.models.User;
import com.zennolix.networkOperations.PostingService;

import app.fragments.BaseRecordFragment;
import app.util.LineDividerDecoration;
import app.util.MediaUtils;
import app.util.ToastUtils;
import app.util.Logger;

import camera.BitmapUtils;
import network.NetworkUtils;
import user.UserInfo;
import storage.StoragePaths;
import util.paths.UriPathHelper;
import documents.DocumentFragment;
import documents.DocumentPresenter;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class FragmentEDoc extends BaseRecordFragment implements DocumentFragment {

    private ProgressBar loadingBar;
    private ProgressBar uploadingBar;
    private RecyclerView recyclerView;
    /**
     * docTypeView shows the chosen document type; staffView shows the chosen staff member and is
     * made visible only for roles other than 4 and 5.
     */
    private TextView docTypeView,staffView;
    private TextView attachDocView;
    /**
     * Holds either a filesystem path or a content URI string, depending on how onActivityResult
     * resolved the pick; empty means nothing is attached.
     */
    String attachmentPath = "";
    private LayoutInflater inflater;
    private UserInfo userInfo;
    /**
     * One dialog field is shared by both sheets, so the isShowing guards stop a second sheet
     * opening while either is up.
     */
    private BottomSheetDialog bottomSheetDialog;
    private ArrayList<DocumentType> documentTypes = new ArrayList<>();
    private ArrayList<HashMap<String, String>> documentRows = new ArrayList<>();
    private ArrayList<User> lstUsers = new ArrayList<>();
    private DocumentPresenter presenter;
    DocumentAdapter adapter;
    /**
     * Registered in onViewAdded and unregistered in onDestroyView.
     */
    private UploadingResult broadcastReceiver;
    /**
     * A doc type index of -1 means none is chosen; Save refuses that case, and
     * getSelectedDocumentType needs an index above -1 because get(-1) throws. The staff index
     * starts at 0, so the first staff entry is preselected, and showSelectedStaff and getUserID
     * need lstUsers to be non-empty.
     */
    private int selectedDocTypeIndex=-1,selectedStaffIndex=0;

    @Override
    public ArrayList<DocumentType> getDocumentTypes() {
        return documentTypes;
    }

    @Override
    public ArrayList<HashMap<String, String>> getDocumentRows() {
        return documentRows;
    }

    /**
     * Lists documentTypes in a bottom sheet, with each row showing the item's toString().
     */
    private void showDocTypeSheet() {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
            return;
        View view = this.inflater.inflate(R.layout.bottomsheet_listview_layout, null);
        ListView list = view.findViewById(R.id.mBottomList);
        ArrayAdapter arrayAdapter = new ArrayAdapter(this.mContext, R.layout.bottomsheet_list_row, this.documentTypes);
        list.setAdapter(arrayAdapter);
        ((MyTextView) view.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();
            }
        });

        list.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();
                // Re-picking the current position changes nothing; otherwise the index and label
                // are updated together, so the label always matches the index Save reads.
                if(selectedDocTypeIndex!=position) {
                    selectedDocTypeIndex=position;
                    docTypeView.setText(documentTypes.get(position).toString());
                }
            }
        });
        // A new dialog is built on each call and stored in the shared field so the guards above
        // see it.
        this.bottomSheetDialog = new BottomSheetDialog(mContext);
        this.bottomSheetDialog.setContentView(view);
        this.bottomSheetDialog.show();
    }

    /**
     * Same sheet pattern as the document type sheet, but listing lstUsers, and a change of
     * selection reloads the documents.
     */
    private void showStaffSheet() {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
            return;
        View view = this.inflater.inflate(R.layout.bottomsheet_listview_layout, null);
        ListView list = view.findViewById(R.id.mBottomList);
        ArrayAdapter arrayAdapter = new ArrayAdapter(this.mContext, R.layout.bottomsheet_list_row, this.lstUsers);
        list.setAdapter(arrayAdapter);
        ((MyTextView) view.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();
            }
        });

        list.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                    bottomSheetDialog.dismiss();
                if(selectedStaffIndex!=position) {
                    // The switch happens only when online; offline, the index and label stay on
                    // the previous staff member.
                    if(NetworkUtils.isConnected(getHomeScreen())) {
                        // Both documentTypes and documentRows are emptied and the adapter is
                        // refreshed before the index changes, so the list shows empty until
                        // loadDocuments delivers data for the new staff member.
                        clear();
                        refreshAdapter();
                        selectedStaffIndex = position;
                        showSelectedStaff();
                        presenter.loadDocuments();
                    }else
                        ToastUtils.showToast(getActivity(), R.string.internet);
                }
            }
        });
        this.bottomSheetDialog = new BottomSheetDialog(mContext);
        this.bottomSheetDialog.setContentView(view);
        this.bottomSheetDialog.show();
    }


    @Override
    public ArrayList<User> getUsers() {
        return lstUsers;
    }

    /**
     * Asks for confirmation first; only the positive button passes the id, URL and row progress
     * bar on to presenter.deleteDocument, while cancel just closes the dialog.
     */
    @Override
    public void confirmDelete(int id, String s3_media_url, ProgressBar pbLoading) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_title);
        builder.setMessage(R.string.do_you_want_to_delete);
        builder.setNegativeButton(us.zoom.core.R.string.cancel, null);
        builder.setPositiveButton(R.string.delete, (dialog, which) -> {
            dialog.dismiss();
            presenter.deleteDocument(id, s3_media_url, pbLoading);
        });
        builder.create().show();
    }

    @Override
    public void showSelectedStaff(){
        // Reads lstUsers at selectedStaffIndex, so the staff list must already hold that position.
        staffView.setText(lstUsers.get(selectedStaffIndex).toString());
    }

    @Override
    public void clear() {
        // lstUsers is kept, so the staff choice survives a reload.
        documentTypes.clear();
        documentRows.clear();
    }

    @Override
    public DocumentType getSelectedDocumentType() {
        return documentTypes.get(selectedDocTypeIndex);
    }

    @Override
    public HomeScreen getHomeScreen() {
        return (HomeScreen) getActivity();
    }

    @Override
    public String getUserID() {
        // Roles 4 and 5 act on their own documents and use their own user id; any other role uses
        // the id of the selected staff member.
        UserInfo userInfo = UserInfo.getInstance(getActivity());
        String userID = "";
        if (userInfo.getRoleId() == 4 || userInfo.getRoleId() == 5) {
            // Appending to the empty string turns the id into a String whatever its type.
            userID+=userInfo.getUserId();
        } else
            userID+= lstUsers.get(selectedStaffIndex).id;
        return userID;
    }

    @Override
    public void resetAttachment() {
        // Also clears the type selection, so the next upload needs both a new type and a new file.
        attachmentPath = "";
        selectedDocTypeIndex = -1;
        attachDocView.setText(R.string.attach_document);
        docTypeView.setText("");
    }


    /**
     * Receives upload results on the same action used at registration.
     */
    public class UploadingResult extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents carrying "percentage" are skipped, so only a final result is handled here.
            if (intent.getAction().equals("com.zennolix.activities.attendance") && !intent.hasExtra("percentage")) {
                // A missing "result" extra defaults to -1 and is treated as a failure.
                if (intent.getIntExtra("result", -1) == 1) {
                    Logger.log(intent.getStringExtra("s3_media_url"));
                    presenter.saveDocument(intent.getStringExtra("s3_media_url"));
                } else {
                    // On failure the screen is unlocked and the progress bar hidden, undoing what
                    // Save did before starting the service.
                    getHomeScreen().enableEvents();
                    setUploadingVisibility(View.GONE);
                    ToastUtils.showToast(mContext, "Document uploading failed");
                }
            }
        }
    }

    /**
     * Allows exactly one item, with no camera and no GIFs.
     */
    void openFilePicker(){
        picker.MediaPickerBuilder.getInstance()
                .setTheme(R.style.AcitionBarAppTheme)
                .setMaxCount(1)
                .enableCamera(false)
                .showGifs(false)
                .showFolders(true)
                .enableSelectAll(true)
                .pickMedia(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == picker.MediaPickerBuilder.REQUEST_MEDIA) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    // Under scoped storage the picked Uri is kept as a string; otherwise it is
                    // resolved to a file path. Save handles both forms. Any exception leaves the
                    // previous attachmentPath unchanged.
                    attachmentPath = MediaUtils.isScopedStorage() ? data.getParcelableArrayListExtra("SELECTED_PHOTOS").get(0).toString() : UriPathHelper.getPath(getActivity(), data.<Uri>getParcelableArrayListExtra("SELECTED_PHOTOS").get(0));
                    attachDocView.setText(attachmentPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so the bottom sheets can inflate their layouts later.
        this.inflater = inflater;
        // Users without access get the empty layout instead of the document screen.
        return inflater.inflate(!UserInfo.getInstance(mContext).hasAccess() ? R.layout.empty_layout : R.layout.fragment_edoc, container, false);
    }

    @Override
    public void onDestroyView() {
       // The presenter is null when onViewAdded never ran; in that case nothing was registered, so
       // nothing is unregistered.
       if (presenter != null) {
            presenter.onDestroy();
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewAdded(View view, @Nullable Bundle savedInstanceState) {
        // The presenter and receiver must exist before registration, and setGUI must run before
        // setAdapter because it looks up recyclerView.
        presenter = new DocumentPresenter(this);
        broadcastReceiver = new UploadingResult();
        this.userInfo = getHomeScreen().userInfo;
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("com.zennolix.activities.attendance"));
        setGUI(view);
        setAdapter();
        int nRole = userInfo.getRoleId();
        // Roles 4 and 5 load their own documents at once; other roles load staff first, and a
        // staff pick then loads documents through the staff sheet.
        if(nRole==4||nRole==5){
            if (NetworkUtils.isConnected(getHomeScreen())) {
                presenter.loadDocuments();
            } else
                ToastUtils.showToast(getActivity(), R.string.internet);
        }else {
            staffView.setVisibility(View.VISIBLE);
            if(NetworkUtils.isConnected(getHomeScreen()))
                presenter.loadStaff();
            else
                ToastUtils.showToast(getActivity(), R.string.internet);
        }
    }

    public void setAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new DocumentAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LineDividerDecoration(mContext));
        recyclerView.setAdapter(adapter);
    }

    public void setGUI(View view) {

        loadingBar = view.findViewById(R.id.pbLoading);
        uploadingBar = view.findViewById(R.id.pbUploading);
        staffView = view.findViewById(R.id.tvStaff);
        docTypeView = view.findViewById(R.id.tvDocType);
        attachDocView = view.findViewById(R.id.tvAttachDoc);
        recyclerView = view.findViewById(R.id.mRecyclerView);

        docTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDocTypeSheet();
            }
        });

        staffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStaffSheet();
            }
        });

        attachDocView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getHomeScreen().checkReadWritePermissions(new BaseActivity.PermissionListener() {
                    @Override
                    public void onPermissionResult(boolean isPermissionGranted) {
                        if (isPermissionGranted)
                            openFilePicker();
                    }
                }))
                    openFilePicker();
            }
        });

        view.findViewById(R.id.tvSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled to stop a double tap; every early return and the final
                // line turn it back on.
                view.setClickable(false);
                if(selectedDocTypeIndex>-1){
                    File file=new File(attachmentPath);
                    // MediaUtils.exists is given the content resolver, so it can check both a
                    // plain path and a content URI.
                    if(!TextUtils.isEmpty(attachmentPath)&&MediaUtils.exists(attachmentPath,requireActivity().getContentResolver())) {
                        if (NetworkUtils.isConnected(getHomeScreen())) {
                            File photoDir = new File(StoragePaths.captureImagesDir);
                            photoDir.mkdirs();
                            // The timestamp in the name gives each upload its own output file, for
                            // example IMG_ followed by the milliseconds and .jpg.
                            File output = new File(photoDir,"IMG_" + System.currentTimeMillis() + ".jpg");           //Prepare File
                            Bitmap bitmap;
                            // A real file is decoded with sampling to fit 768 by 1024. Otherwise
                            // the path is treated as a content URI and streamed, then scaled to
                            // the same bounds. Both paths save the image at JPEG quality 85.
                            if(file.exists()){
                                bitmap=BitmapUtils.decodeSampledBitmap(file.getAbsolutePath(), 768, 1024); //File to Bitmap
                                if(!BitmapUtils.saveBitmap(bitmap,output,85)) { //Bitmap to File
                                    view.setClickable(true);
                                    return;
                                }
                            }else{
                                try (InputStream inputStream = requireActivity().getContentResolver().openInputStream(Uri.parse(attachmentPath))) {
                                    bitmap= BitmapUtils.scale(MediaUtils.decodeStream(inputStream), 768, 1024);
                                    if(!BitmapUtils.saveBitmap(bitmap,output,85)) { //Bitmap to File
                                        view.setClickable(true);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    view.setClickable(true);
                                    return;
                                }
                            }
                            // Home screen events stay disabled and the progress bar visible until
                            // UploadingResult reports back.
                            getHomeScreen().disableEvents();
                            setUploadingVisibility(View.VISIBLE);
                            // The service gets the compressed JPEG under "path" and the original
                            // attachment path under this class's name as the key.
                            getHomeActivity().startService(new Intent(mContext, PostingService.class)
                                    .putExtra("path", output.getAbsolutePath())
                                    .putExtra(FragmentEDoc.class.getName(), attachmentPath));
                        } else
                            ToastUtils.showToast(getActivity(), R.string.internet);
                    }else
                        ToastUtils.showToast(getActivity(), R.string.please_attach_document);
                }else
                    ToastUtils.showToast(getActivity(), R.string.please_select_document_type);
                view.setClickable(true);
            }
        });

    }

    @Override
    public void refreshAdapter() {
      // Redraws all rows from the shared documentRows list.
      adapter.notifyDataSetChanged();
    }

    @Override
    public void setUploadingVisibility(int visibility) {
        uploadingBar.setVisibility(visibility);
    }

    @Override
    public void setLoadingVisibility(int visibility) {
        loadingBar.setVisibility(visibility);
    }
}
