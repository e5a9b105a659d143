/*
 * Base activity that the app's screens extend to share startup state, runtime permission prompts,
 * media and document picking, and logout. onCreate fills the shared context, font, user, analytics
 * and scaling fields, onStart stamps startDate, and onResume runs an update check and an analytics
 * event once each time ESchoolApp.inForeground is found set. Each permission check stores one
 * PermissionListener and asks the system for any missing permissions under its own request code;
 * onRequestPermissionsResult then routes the answer back to that listener by code. Camera, video,
 * photo-picker and document-picker results arrive in onActivityResult, become LogMedia items, and
 * go to the empty hooks onSelectedImageResult or onSelectedMedia, which subclasses override.
 */
package com.zennolix.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zennolix.activities.feedback.FeedbackController;
import com.zennolix.activities.login.Login;
import com.zennolix.activities.taking_attendace.MyAttendance;
import com.zennolix.activities.updation.UpdateActivity;
import com.zennolix.activities.webview.UDTWebview;
import com.zennolix.common.ESchoolApp;
import com.zennolix.fragments.visitor.AddVisitorDetail;
import com.zennolix.ho.R;
import com.zennolix.models.LogMedia;
import com.zennolix.networkOperations.ApiRequest;
import com.zennolix.notification.BirthdayReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.uiscale.DisplayScaler;
import app.uiscale.FontManager;

import app.util.FileOpener;
import app.util.ImageUtils;
import app.util.KeyboardUtils;
import app.util.Logger;
import app.util.MediaUtils;
import app.util.RequestInfo;
import app.util.S3Storage;
import app.util.ToastUtils;

import util.paths.UriPathHelper;
import camera.BitmapUtils;
import camera.CameraPickerBuilder;
import network.NetworkUtils;
import user.UserInfo;
import schooldata.SpecificationCache;
import schooldata.StudentCache;
import storage.StorageLocation;
import storage.StoragePaths;

/**
 * Abstract base for screens; subclasses receive picked media by overriding onSelectedImageResult
 * and onSelectedMedia, and pass their own PermissionListener to the check methods.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Request codes shared with subclasses. onActivityResult and onRequestPermissionsResult tell
     * results apart only by these values and by the literals 233 and 234, so two features that
     * share a value would get each other's results.
     */
    public static final int EDIT_PHOTO = 10112;
    public static final int JOIN_ONLINE_EXAM = 10111;
    public static final int PERMISSIONS_CAMERA_WITH_WRITE = 9999;
    public static final int ACTION_VIEW_UPDATE = 2227;
    public static final int ACTION_DETAIL = 2228;
    public static final int ACTION_SELECT_PARENT = 2226;
    public static final int ACTION_REQUEST_CHAT = 2225;
    public static final int ACTION_REQUEST_FULLVIEW_STREAMING = 2224;
    public static final int ACTION_REQUEST_VIDEO = 2223;
    public static final int ACTION_REQUEST_CAMERA = 2222;
    public static final int ACTION_REQUEST_GALLERY = 1111;
    public static final int ACTION_REQUEST_DOCUMENT = 9992;
    public static final int PERMISSIONS_REQUEST_AUDIO = 5555;
    public static final int PERMISSIONS_REQUEST_READ_WRITE = 4444;
    public static final int PERMISSIONS_REQUEST_CAMERA = 3333;
    public static final int PERMISSIONS_CALENDER = 9991;
    public static final int ACTION_ADD_MORE = 6666;
    public static final int ACTION_ADD_VISITOR = 6667;

    public static String jwtToken = "";
    public static String zoom_app_key = "";
    public static String zoom_app_secret = "";

    public static final String[] mimeTypes = {
        "application/pdf",
        "text/plain",
        "application/rtf",
        "application/vnd.ms-powerpoint",
        "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "application/msword",
        "application/vnd.ms-excel",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "audio/mp3"};
    /**
     * Static, so it is built once per process from the display metrics of the first activity that
     * runs onCreate, and every later activity reuses it.
     */
    public static DisplayScaler sizes;
    public RequestInfo mAnalyticDataUtils;
    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set to this activity in onCreate; other methods and the WebViewBridge use it as the context
     * for intents, toasts and the keyboard.
     */
    public Context mContext;
    public UserInfo userInfo;
    public FontManager mCustomTypeFace;
    /**
     * Overwritten with a fresh timestamp on every onStart, so it holds the time of the latest
     * start, not the first one.
     */
    public String startDate = "";
    /**
     * Set to true when the system document picker is launched and to false when the gallery picker
     * is launched; this class never reads it.
     */
    public boolean isAttachment = false;
    /**
     * Byte limit for recorded video: 100 * 1024 * 1024 = 104,857,600 bytes, which the size toast
     * shows as 104,857,600 / 1,048,576 = 100.
     */
    public static int FILE_MAX_SIZE = 100 * 1024 * 1024;
    public static final int RESOLUTION_REQUIRED_REQUEST = 8888;
    private static final int PHONE_CALL_REQUEST = 101010;
    /**
     * Static, so one update request in flight blocks further checks from every activity until its
     * callback clears the flag.
     */
    private static boolean isLoading = false;
    private static final int LOCATION_PERMISSIONS_REQUEST = 7777;
    /**
     * One slot for all permission kinds: each check method overwrites it, and the next permission
     * result goes to whichever listener was stored last.
     */
    private PermissionListener permissionListener;

    /**
     * Asks the server whether this user must see the update screen. It does nothing without a
     * logged-in user and role, while a request is already pending, or when offline.
     */
    private void checkUpdate() {
        UserInfo oUserInfo = UserInfo.getInstance(this);
        // A user or role id of 0 is taken to mean nobody is logged in, so no request is sent.
        if (oUserInfo.getUserId() == 0 || oUserInfo.getRoleId() == 0) {
            return;
        }
        if (isLoading) {
            return;
        }
        if (!NetworkUtils.isConnected(BaseActivity.this)) {
            return;
        }
        // Set before the asynchronous call and cleared first in the callback, whether the call
        // succeeded or failed, so a failed request does not block later checks.
        isLoading = true;

        ApiRequest.checkUpdate(BaseActivity.this, oUserInfo, (status, response) -> {
            isLoading = false;
            if (status) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    int errorCode = jsonObject.getInt("error_code");
                    JSONObject result = jsonObject.optJSONObject("result");

                    // Only these error codes open UpdateActivity; any other code, including a
                    // success, leaves the user on the current screen.
                    if (errorCode == 101 || errorCode == 100 || errorCode == 114 || errorCode == 113 ||
                            errorCode == 111 || errorCode == 112 || errorCode == 115 || errorCode == 116) {
                        // "title" is read with getString, so a response without it throws a
                        // JSONException, which is caught and no screen opens. Image path and url
                        // fall back to "" when "result" is missing.
                        startActivity(new Intent(mContext, UpdateActivity.class).putExtra("error_code", errorCode).
                                putExtra("title", jsonObject.getString("title")).
                                putExtra("message", jsonObject.optString("message", "")).
                                putExtra("IMAGE_PATH", result != null ? result.optString("img_path") : "").
                                putExtra("url", result != null ? result.optString("url") : ""));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Turns a document-picker result into LogMedia items. A multi-select result carries ClipData,
     * which is walked item by item; a single pick carries only getData. Items for which MediaUtils
     * returns null are dropped, and an empty list is returned when the intent has neither.
     */
    public static ArrayList<LogMedia> getDocumentFiles(Intent data, Application application) {
        ArrayList<LogMedia> despatchDocumentUris = new ArrayList<>();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                // Each item has its own try, so one unreadable URI is skipped and the rest of the
                // selection is kept.
                try {
                    Uri obj = data.getClipData().getItemAt(i).getUri();
                    application.grantUriPermission(application.getPackageName(), obj, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    LogMedia oDespatchDocument = MediaUtils.getLogMedia(obj, application.getContentResolver());
                    if (oDespatchDocument != null) {
                        despatchDocumentUris.add(oDespatchDocument);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (data.getData() != null) {
            LogMedia oDespatchDocument = MediaUtils.getLogMedia(data.getData(), application.getContentResolver());
            application.grantUriPermission(application.getPackageName(), data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (oDespatchDocument != null) {
                despatchDocumentUris.add(oDespatchDocument);
            }
        }
        return despatchDocumentUris;
    }

    /**
     * Builds LogMedia items from picker URIs and passes them to onSelectedMedia. With scoped
     * storage, MediaUtils reads each URI through the content resolver. Without it, each URI is
     * turned into a file path and looked up by that path in the MediaStore files table to get the
     * media type and MIME type.
     */
    private void getMedia(ArrayList<Uri> mPaths) {
        try {
            ArrayList<LogMedia> despatchDocumentUris = new ArrayList<>();

            for (Uri obj : mPaths) {
                if (MediaUtils.isScopedStorage()) {
                    LogMedia oDespatchDocument = MediaUtils.getLogMedia(obj, getContentResolver());
                    if (oDespatchDocument != null) {
                        despatchDocumentUris.add(oDespatchDocument);
                    }

                } else {
                    // The path becomes the title, the path's extension becomes the caption, the
                    // MediaStore media type becomes the sequence, and the MIME type becomes the
                    // description.
                    String filePath = UriPathHelper.getPath(BaseActivity.this, obj);
                    Uri queryUri = MediaStore.Files.getContentUri("external");
                    String[] projection = {
                            MediaStore.Files.FileColumns.DATA,
                            MediaStore.Files.FileColumns.DISPLAY_NAME,
                            MediaStore.Files.FileColumns.MEDIA_TYPE,
                            MediaStore.Files.FileColumns.MIME_TYPE
                    };
                    Cursor cursor = getContentResolver().query(
                            queryUri, projection,
                            MediaStore.Files.FileColumns.DATA + "=?",
                            new String[]{filePath},
                            null);

                    // A null cursor skips only this URI; the loop goes on with the next one.
                    if (cursor == null) {
                        continue;
                    }

                    if (cursor.moveToFirst()) {
                        LogMedia oDespatchDocument = new LogMedia();
                        oDespatchDocument.setTitle(filePath);//This is your Path
                        oDespatchDocument.setSequence(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE)));
                        oDespatchDocument.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)));
                        oDespatchDocument.setCaption(FileOpener.getExtension(filePath));
                        // Files whose path has no extension are dropped. The cursor is closed here
                        // because continue skips the close at the end of the loop body.
                        if (TextUtils.isEmpty(oDespatchDocument.getCaption())) {
                            cursor.close();
                            continue;
                        }

                        oDespatchDocument.setFileName(new File(filePath).getName());
                        // anything other than image, video or audio is marked as type 4
                        if (!(oDespatchDocument.getSequence() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE || oDespatchDocument.getSequence() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO || oDespatchDocument.getSequence() == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO)) {
                            oDespatchDocument.setSequence(4);
                        }
                        despatchDocumentUris.add(oDespatchDocument);
                    }
                    // Also reached when the lookup finds no row for the path, so the cursor is
                    // closed in that case as well.
                    cursor.close();
                }
            }
            // An empty result does not call the hook, so subclasses never receive an empty list
            // from here.
            if (despatchDocumentUris.size() > 0) {
                onSelectedMedia(despatchDocumentUris);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True only when the array is non-empty and every entry is PERMISSION_GRANTED. For example,
     * {GRANTED, DENIED} gives false.
     */
    private boolean isGrant(int[] permissionResults) {
        boolean isGrant = true;
        // The system delivers an empty result array when the request is interrupted, so an empty
        // array counts as not granted.
        if (permissionResults.length == 0) {
            return false;
        }
        for (int each : permissionResults) {
            if (each != PackageManager.PERMISSION_GRANTED) {
                isGrant = false;
                break;
            }
        }
        return isGrant;
    }

    /**
     * Shows the message and, on OK, opens this app's system settings page, where the user can
     * grant permissions that were refused.
     */
    private void showPermissionAlert(String msg) {
        new AlertDialog.Builder(BaseActivity.this).setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + BaseActivity.this.getPackageName()));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Starts settings only if some activity resolves the intent; otherwise
                        // startActivity would throw ActivityNotFoundException.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                }).setNegativeButton("Cancel", null).
                create().show();
    }

    /**
     * Clears the session: cached storage and feedback data, saved login, user info and school
     * caches, then opens Login as the only task and finishes this activity.
     */
    public void appLogout() {
        S3Storage.reset();
        FeedbackController.teachers.clear();
        FeedbackController.papers.clear();
        // The role is read here, before userInfo.clear() runs below, to decide whether the
        // birthday alarm must be cancelled.
        if (userInfo.getRoleId() == 5) {
            BirthdayReceiver.cancel(getApplicationContext());
        }
        if (userInfo.hasSavedLogin()) {
            userInfo.clearSavedLogin();
        }
        userInfo.clear();
        StudentCache.reset();
        SpecificationCache.reset();
        // CLEAR_TASK together with NEW_TASK removes every activity of the task, so Back cannot
        // return to a screen of the logged-out user.
        startActivity(new Intent(mContext, Login.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }

    /**
     * On API 23 and up this returns false in every case. When both calendar permissions are
     * already held it calls the listener with true at once; otherwise the answer comes later
     * through onRequestPermissionsResult. Below API 23 it returns true and the listener is never
     * called.
     */
    public boolean checkCalenderPermissions(PermissionListener permissionListener) {

        if (Build.VERSION.SDK_INT >= 23) {
            this.permissionListener = permissionListener;
            if (checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                // Only the missing permissions are requested, so the result array has one or two
                // entries; the PERMISSIONS_CALENDER branch of onRequestPermissionsResult handles
                // both lengths.
                List<String> permissionsNeeded = new ArrayList<>();
                final String[] permissions = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
                for (String s : permissions) {
                    if (checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(s);
                    }
                }
                if (!permissionsNeeded.isEmpty()) {
                    requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), PERMISSIONS_CALENDER);
                    return false;
                }
            }
            this.permissionListener.onPermissionResult(true);
            return false;
        }
        return true;

    }

    /**
     * Returns true when nothing needs asking: all permissions are already held, or the API level
     * is below 23. Then the listener is not called and the caller goes ahead. A return of false
     * means a system prompt is showing and the answer will reach the listener.
     */
    public boolean checkCameraPermissions(@NonNull PermissionListener permissionListener) {
        // From API 33 on, media access is checked as the separate image, video and audio read
        // permissions in place of storage permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.permissionListener = permissionListener;
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_MEDIA_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                List<String> permissionsNeeded = new ArrayList<>();
                final String[] permissions = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.READ_MEDIA_AUDIO};
                for (String s : permissions) {
                    if (checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(s);
                    }
                }
                if (!permissionsNeeded.isEmpty()) {
                    requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), PERMISSIONS_REQUEST_CAMERA);
                    return false;
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API 23 to 32 use the older storage permission, WRITE_EXTERNAL_STORAGE, together with
            // camera and audio.
            this.permissionListener = permissionListener;
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                List<String> permissionsNeeded = new ArrayList<>();
                final String[] permissions = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                for (String s : permissions) {
                    if (checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(s);
                    }
                }
                if (!permissionsNeeded.isEmpty()) {
                    requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), PERMISSIONS_REQUEST_CAMERA);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns true if CALL_PHONE is held or the API level is below 23, and the listener is not
     * called. Otherwise it prompts and returns false, and the answer arrives under
     * PHONE_CALL_REQUEST.
     */
    public boolean checkCallPermissions(PermissionListener permissionListener) {

        if (Build.VERSION.SDK_INT >= 23) {
            this.permissionListener = permissionListener;
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PHONE_CALL_REQUEST);
                return false;
            }
        }
        return true;
    }

    /**
     * On API 33 and up, and below 23, it returns true when nothing needs asking, without calling
     * the listener. On API 23 to 32, when camera and storage are already held, it calls the
     * listener with true and returns false. Callers must therefore act in the listener as well as
     * on a true return.
     */
    public boolean checkCameraWithWritePermissions(@NonNull PermissionListener permissionListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.permissionListener = permissionListener;
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_MEDIA_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                List<String> permissionsNeeded = new ArrayList<>();
                final String[] permissions = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.READ_MEDIA_AUDIO};
                for (String s : permissions) {
                    if (checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(s);
                    }
                }
                if (!permissionsNeeded.isEmpty()) {
                    requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), PERMISSIONS_CAMERA_WITH_WRITE);
                    return false;
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.permissionListener = permissionListener;
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                List<String> permissionsNeeded = new ArrayList<>();
                final String[] permissions = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                for (String s : permissions) {
                    if (checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(s);
                    }
                }
                if (!permissionsNeeded.isEmpty()) {
                    requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), PERMISSIONS_CAMERA_WITH_WRITE);
                    return false;
                }
            }
            // Only the API 23 to 32 path reaches here, after finding nothing to request.
            this.permissionListener.onPermissionResult(true);
            return false;
        }

        return true;
    }

    /**
     * Same contract as checkCallPermissions, for ACCESS_FINE_LOCATION under
     * LOCATION_PERMISSIONS_REQUEST.
     */
    public boolean checkLocationPermissions(PermissionListener permissionListener) {
        if (Build.VERSION.SDK_INT >= 23) {
            this.permissionListener = permissionListener;
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSIONS_REQUEST);
                return false;
            }
        }
        return true;
    }

    /**
     * Same return pattern as checkCameraWithWritePermissions: true without calling the listener on
     * API 33+ or below 23 when nothing is missing, and a listener call with true plus a return of
     * false on API 23 to 32 when storage is already granted.
     */
    public boolean checkReadWritePermissions(@NonNull PermissionListener permissionListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.permissionListener = permissionListener;
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                List<String> permissionsNeeded = new ArrayList<>();
                final String[] permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.READ_MEDIA_AUDIO};
                for (String s : permissions) {
                    if (checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(s);
                    }
                }
                if (!permissionsNeeded.isEmpty()) {
                    requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), PERMISSIONS_REQUEST_READ_WRITE);
                    return false;
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.permissionListener = permissionListener;
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                List<String> permissionsNeeded = new ArrayList<>();
                final String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                for (String s : permissions) {
                    if (checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                        permissionsNeeded.add(s);
                    }
                }
                if (!permissionsNeeded.isEmpty()) {
                    requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), PERMISSIONS_REQUEST_READ_WRITE);
                    return false;
                }
            }
            this.permissionListener.onPermissionResult(true);
            return false;
        }
        return true;
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore all touches until enableEvents clears it, so
     * every call must be paired with enableEvents, or the screen stays unresponsive.
     */
    public void disableEvents() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void enableEvents() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Logs the close and then runs the normal task removal.
     */
    @Override
    public void finishAndRemoveTask() {
        Logger.log("close App");
        super.finishAndRemoveTask();
    }

    /**
     * Turns camera, video and picker results into LogMedia items for the subclass hooks. Cancelled
     * results and results with null data are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These two screens get only the super call, and none of the handling below runs for them.
        if (this instanceof AddVisitorDetail || this instanceof MyAttendance)
            return;
        // The captured file is read from the result URI's path, decoded and orientation-corrected,
        // then re-saved as a JPEG in imagesDir; the original file is deleted only after the new
        // one is written.
        if (requestCode == ACTION_REQUEST_CAMERA && resultCode == Activity.RESULT_OK && data != null) {

            File fileFrom = new File(data.getData().getPath());
            Bitmap bitMap = BitmapUtils.decodeSampledBitmap(fileFrom.getAbsolutePath(), 768, 1024);
            bitMap = ImageUtils.fixOrientation(fileFrom.getAbsolutePath(),
                    bitMap);
            long time_stamp = System.currentTimeMillis();
            // Makes sure the target directory exists; saveBitmap below reports failure through its
            // return value, which skips the hook.
            File newDirectory = new File(StoragePaths.imagesDir);
            newDirectory.mkdirs();
            // File name is "IMG_" plus the current time in milliseconds plus ".jpg", so two saves
            // in the same millisecond would use the same name.
            File fileTo = new File(newDirectory, "IMG_" + time_stamp + ".jpg");
            boolean isCreated = BitmapUtils.saveBitmap(bitMap, fileTo, 100);

            // On a failed save the original is kept and onSelectedImageResult is not called.
            if (isCreated) {
                if (fileFrom.exists()) {
                    fileFrom.delete();
                }

                LogMedia oItem = new LogMedia();

                oItem.setSource(StorageLocation.LOCAL);
                oItem.setDescription("image/jpeg");
                oItem.setTitle(fileTo.getAbsolutePath());
                oItem.setUrl(fileTo.getAbsolutePath());
                oItem.setFileName(fileTo.getName());

                oItem.setCaption(FileOpener.getExtension(fileTo.getAbsolutePath()));
                onSelectedImageResult(oItem);

            }
        } else if (requestCode == ACTION_REQUEST_VIDEO && resultCode == Activity.RESULT_OK && data != null) {

            // The recorded video stays where it is; only its path, name, extension and MIME type
            // are recorded, and its sequence is marked as video.
            File fileFrom = new File(data.getData().getPath());

            // Files larger than FILE_MAX_SIZE are refused with a toast, and the hook is not
            // called.
            if (fileFrom.length() > FILE_MAX_SIZE) {
                ToastUtils.showToast(BaseActivity.this, "More than " + (FILE_MAX_SIZE / (1024 * 1024)) + " file is not allowed");
                return;
            }

            LogMedia oItem = new LogMedia();
            oItem.setSource(StorageLocation.LOCAL);
            // The MIME type is taken from the result intent's type and may be null if the intent
            // carries none.
            oItem.setDescription(data.getType());
            oItem.setSequence(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            oItem.setTitle(fileFrom.getAbsolutePath());
            oItem.setFileName(fileFrom.getName());
            oItem.setCaption(FileOpener.getExtension(fileFrom.getAbsolutePath()));
            onSelectedImageResult(oItem);


        } else if (requestCode == 233 && resultCode == Activity.RESULT_OK && data != null) {
            // result of the photo picker
            ArrayList<Uri> mPaths = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
            // getMedia delivers the items through onSelectedMedia, and only if at least one is
            // usable.
            getMedia(mPaths);
        } else if (requestCode == 234 && resultCode == RESULT_OK && data != null) {
            // result of the document picker
            if (MediaUtils.isScopedStorage()) {
                // Request code 234 is the one requestFileAttach uses for ACTION_OPEN_DOCUMENT on
                // scoped storage, so those results are read from ClipData or getData.
                ArrayList<LogMedia> despatchDocumentUris = getDocumentFiles(data, getApplication());
                if (despatchDocumentUris.size() > 0) {
                    onSelectedMedia(despatchDocumentUris);
                }

            } else {
                // Without scoped storage the result carries a URI list under "SELECTED_DOCS",
                // which goes through the same path as photo picks.
                ArrayList<Uri> mPaths = data.getParcelableArrayListExtra("SELECTED_DOCS");
                getMedia(mPaths);
            }
        }
    }

    /**
     * Sets the shared fields every subclass relies on, so subclasses must call super.onCreate
     * before using mContext, userInfo or the analytics fields.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = BaseActivity.this;
        mCustomTypeFace = FontManager.getInstance(BaseActivity.this);
        userInfo = UserInfo.getInstance(this);
        // Only the first activity in the process creates the static scaler; later activities skip
        // this.
        if (sizes == null) {
            sizes = new DisplayScaler(getResources().getDisplayMetrics());
        }
        //firebase analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mAnalyticDataUtils = RequestInfo.getInstance(BaseActivity.this);
    }

    /**
     * Sends a permission answer to the stored listener according to the request code. Requests
     * made before any listener was stored, and codes not listed here, are ignored. On refusal the
     * listener gets false and a dialog offers the settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionListener == null)
            return;

        // The three media codes share a handling path: every requested permission must be granted,
        // checked by isGrant.
        if (requestCode == PERMISSIONS_REQUEST_CAMERA || requestCode == PERMISSIONS_REQUEST_READ_WRITE || requestCode == PERMISSIONS_CAMERA_WITH_WRITE) {
            if (isGrant(grantResults)) {
                permissionListener.onPermissionResult(true);
            } else {
                permissionListener.onPermissionResult(false);
                String msg = getString(R.string.media_file_access_denied);
                showPermissionAlert(msg);
            }

            return;
        }

        if (requestCode == LOCATION_PERMISSIONS_REQUEST) {
            String message = "Location permission is required for accessing this feature.";
            // Only one permission is requested under this code, so the first entry decides.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionListener.onPermissionResult(true);
            } else {
                permissionListener.onPermissionResult(false);
                showPermissionAlert(message);
            }
            return;
        }
        if (requestCode == PHONE_CALL_REQUEST) {
            String message = "Phone call permission is required for accessing this feature.";
            // An empty array means the request was interrupted; it counts as a refusal but shows a
            // different message.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionListener.onPermissionResult(true);
                } else {
                    permissionListener.onPermissionResult(false);
                    showPermissionAlert(message);
                }
            } else {
                permissionListener.onPermissionResult(false);
                message = "Phone call is required for accessing this feature.";
                showPermissionAlert(message);
            }

            return;
        }
        if (requestCode == PERMISSIONS_CALENDER) {
            String msg = "Schedule reminder access denied.";
            // Grouped as (two entries, both granted) or (one entry, granted). For example, if only
            // WRITE_CALENDAR was missing, one entry is requested, and {GRANTED} gives true;
            // {GRANTED, DENIED} gives false.
            if (grantResults.length > 0 && (grantResults.length == 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    || (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                permissionListener.onPermissionResult(true);
            } else {
                permissionListener.onPermissionResult(false);
                showPermissionAlert(msg);
            }

            return;
        }
    }

    /**
     * The flag is cleared before the work, so only the first activity to resume after it is set
     * runs the update check and the "ActiveUser" event.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ESchoolApp.inForeground) {
            ESchoolApp.inForeground = false;

            // Failures here are swallowed so that a broken check or analytics call cannot stop the
            // screen from resuming.
            try {
                checkUpdate();
                mFirebaseAnalytics.logEvent("ActiveUser", mAnalyticDataUtils.toBundle());
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Called with one item for a captured photo or a recorded video; empty here, so subclasses
     * override it to receive the item.
     */
    public void onSelectedImageResult(LogMedia imagePath) {

    }

    /**
     * Called with a non-empty list from the photo and document pickers; empty here, so subclasses
     * override it.
     */
    public void onSelectedMedia(ArrayList<LogMedia> selectedPath) {
    }

    /**
     * Requires mAnalyticDataUtils, which onCreate sets, because onStart always runs after
     * onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
        startDate = mAnalyticDataUtils.getTimestamp();
    }

    /**
     * Activity.onTouchEvent only receives touches that no view consumed, so tapping empty space
     * hides the soft keyboard.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        KeyboardUtils.hideKeyboard(mContext);
        return super.onTouchEvent(event);
    }

    /**
     * On scoped storage it opens the system document picker for several files of the mimeTypes
     * list, and the result returns under code 234. Otherwise it opens the library document picker,
     * limited to 10 items, with an extra audio file type.
     */
    public void requestFileAttach(@NonNull ArrayList<LogMedia> arrayList) {
        if (MediaUtils.isScopedStorage()) {
            isAttachment = true;
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_PACKAGE_NAME, getPackageName());
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            startActivityForResult(intent, 234);

        } else {
            ArrayList<Uri> selectedPath = new ArrayList<>();
            for (LogMedia oImageItem : arrayList) {
                // The URIs come from each item's toString and are handed to the picker builder.
                selectedPath.add(Uri.parse(oImageItem.toString()));

            }
            String[] extensions = new String[]{".mp3", ".m4a", ".wav"};
            picker.MediaPickerBuilder.getInstance()
                    .setTheme(R.style.AcitionBarAppTheme)
                    .setMaxCount(10)
                    .n(selectedPath)
                    .addFileType("AUDIO", extensions, R.drawable.ic_audio)
                    .pickDocument(this);
        }
    }

    /**
     * Opens the library media picker for up to 10 photos or videos, with the camera and GIFs
     * turned off and folders and select-all turned on; photo results are handled under code 233 in
     * onActivityResult.
     */
    public void requestGallery(@NonNull ArrayList<LogMedia> arrayList) {
        this.isAttachment = false;
        ArrayList<Uri> selectedPath = new ArrayList<>();
        for (LogMedia imageList : arrayList) {
            selectedPath.add(Uri.parse(imageList.toString()));
        }
        picker.MediaPickerBuilder.getInstance()
                .setTheme(R.style.AcitionBarAppTheme)
                .setMaxCount(10)
                .enableVideos(true)
                .n(selectedPath)
                .enableCamera(false)
                .showGifs(false)
                .showFolders(true)
                .enableSelectAll(true)
                .pickMedia(this);

    }

    /**
     * Refuses to start when offline, with a toast. Otherwise it asks whether to take an image or a
     * video and starts the camera picker, whose result comes back under ACTION_REQUEST_CAMERA or
     * ACTION_REQUEST_VIDEO.
     */
    public void takePictureIntent() {
        if (!NetworkUtils.isConnected(mContext)) {
            ToastUtils.showToast(mContext, R.string.internet);
            return;
        }
        new com.afollestad.materialdialogs.MaterialDialog.Builder(BaseActivity.this)
                .title(R.string.select_option)
                .items(new String[]{"Image", "Video"})
                .itemsColor(Color.BLACK)
                .itemsCallback(new com.afollestad.materialdialogs.MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View view, int i, CharSequence charSequence) {
                        // Index 0 is "Image" and index 1 is "Video", in the order of the items
                        // array; images are saved to imagesDir and videos to videosDir.
                        if (i == 0) {

                            new CameraPickerBuilder(BaseActivity.this).setCropEnabled(false).setCompressEnabled(true).setSaveDir(StoragePaths.imagesDir).cameraOnly().start(BaseActivity.ACTION_REQUEST_CAMERA);
                        } else {

                            new CameraPickerBuilder(BaseActivity.this).setCropEnabled(false).setCompressEnabled(true).recordVideo(30).setSaveDir(StoragePaths.videosDir).setMaxVideoSizeKb(24000).setVideoBitRate(840000).start(BaseActivity.ACTION_REQUEST_VIDEO);
                        }
                    }
                }).show();

    }

    /**
     * Callback that receives a permission answer. It may be called synchronously from a check
     * method or later from onRequestPermissionsResult.
     */
    public interface PermissionListener {

        void onPermissionResult(boolean status);
    }

    public class WebViewBridge {
        @JavascriptInterface
        public void openWebView(String url) {
            // Opens the given URL in UDTWebview with an empty title and IS_OPEN_URL set to true.
            startActivity(new Intent(mContext, UDTWebview.class).putExtra("title", "").putExtra("IS_OPEN_URL", true).putExtra("service_url", url));
        }
    }

}
