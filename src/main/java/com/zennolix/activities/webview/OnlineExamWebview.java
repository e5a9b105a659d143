/*
 * Hosts a web page, with its URL and toolbar title taken from extras, and bridges the page's file
 * inputs and downloads to Android. When the page asks for files, the chrome client stores its
 * callback and shows a Capture/Gallery dialog; after a permission check the choice starts the
 * camera (request 11) or a picker (request 10), and onActivityResult returns the chosen Uris and
 * clears the callback. pendingFileChooser and filePathCallback carry state across these steps so
 * that a cancel, a denial or a failure answers the page with null. Downloads are queued in
 * DownloadManager after a storage permission check, and back navigates web history before leaving.
 */
package com.zennolix.activities.webview;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.zennolix.activities.BaseActivity;
import com.zennolix.common.ESchoolApp;
import com.zennolix.ho.R;

import com.afollestad.materialdialogs.MaterialDialog;

import camera.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import storage.StoragePaths;

import app.util.FileOpener;
import app.util.ImageUtils;
import app.util.Logger;
import app.util.ToastUtils;

public class OnlineExamWebview extends BaseActivity {

    /**
     * Assigned in setGUI and read by onBackPressed to walk web history.
     */
    private WebView webView;

    /**
     * Returning true tells the WebView that the app owns the request and will answer
     * filePathCallback later; a new request overwrites any stored callback.
     */
    public class FileChooserChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            OnlineExamWebview.this.filePathCallback = filePathCallback;

            showChooserDialog(fileChooserParams);

            return true;
        }
    }

    private void launchCamera(FileChooserParams fileChooserParams) {
        // Set first so that the dialog's cancel listener, which may fire after an item is chosen,
        // does not clear the callback.
        pendingFileChooser = true;
        try {
          photoFile = createImageFile();

          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
              photoUri = FileProvider.getUriForFile(this, "com.zennolix.ho", photoFile);
          } else {
              photoUri = Uri.fromFile(photoFile);
          }
          Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
          startActivityForResult(intent, 11);
      } catch (Exception e){
          e.printStackTrace();
          // Any failure creating the file or starting the camera falls back to the gallery picker.
          launchGalleryPicker(fileChooserParams);
      }
    }

    private File photoFile;

    private Uri photoUri;

    private void launchGalleryPicker(FileChooserParams fileChooserParams) {
        pendingFileChooser = true;
        try {
            Intent intent = fileChooserParams.createIntent();

            // When the page's input accepts several files, EXTRA_ALLOW_MULTIPLE is added, so the
            // picker may return ClipData, which onActivityResult handles.
            if(fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE)
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

            startActivityForResult(intent, 10);
        } catch (Exception e) {
            // On failure the page is answered with null so its file input is not left waiting.
            ToastUtils.showToast(mContext,"Your device is not compatible for this feature.");
            if(filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }

    private void startDownload(String url) {
       try {
           ((ESchoolApp) getApplication()).registerDownloadReceiver();
           Uri source = Uri.parse(url);
           DownloadManager.Request request = new DownloadManager.Request(source);
           request.allowScanningByMediaScanner();
           request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

           // The file name is derived from the URL and written under the public Downloads
           // directory; the notification stays visible once the download completes.
           String fileName = FileOpener.getFileName(url);

           request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

           DownloadManager downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);

           downloadManager.enqueue(request);
       } catch (Exception e){
           e.printStackTrace();
       }
   }

    private void setGUI(){
        FrameLayout progressLayout = findViewById(R.id.flProgress);

        webView = findViewById(R.id.paymentWebView);

        UDTWebview.configureWebSettings(webView);

        webView.setWebChromeClient(new FileChooserChromeClient());

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                progressLayout.setVisibility(View.GONE);
            }
        });

        webView.setDownloadListener(this::onDownloadRequested);
        webView.getSettings().setSupportZoom(true);

        webView.loadUrl(getIntent().getStringExtra("url"));

    }

    // Set once the user picked an option, so cancelling the dialog does not reset the callback
    private boolean pendingFileChooser = false;

    /**
     * Holds the callback from the latest page request and is set to null after each answer.
     */
    private ValueCallback<Uri[]> filePathCallback = null;

    private File createImageFile() throws IOException {
        // The name is "IMG_" plus a second-precision timestamp and "_"; createTempFile appends a
        // unique number and ".jpg".
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(System.currentTimeMillis());
        String imageFileName = "IMG_"+timeStamp+"_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        if (!storageDir.exists()){
            storageDir.mkdirs();
        }

        // Checked again because mkdirs may fail; the app's own capture directory is then used
        // instead of DCIM.
        if(!storageDir.exists()) {
            storageDir = new File(StoragePaths.captureImagesDir);
            storageDir.mkdirs();
        }
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 10 && resultCode == RESULT_OK){

            Logger.log(data.toString());
            // A single pick arrives in getData and multiple picks in ClipData; picking three
            // images gives a ClipData with three items and a Uri array of length three.
            if(data.getData() != null){
                filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
            } else if(data.getClipData() != null){
                ClipData clipData = data.getClipData();
                Uri[]uris = new Uri[clipData.getItemCount()];
                for(int i = 0; i<clipData.getItemCount(); i++){
                    Uri currURI = clipData.getItemAt(i).getUri();
                    uris[i] = currURI;
                }

                filePathCallback.onReceiveValue(uris);
            } else filePathCallback.onReceiveValue(null);
            filePathCallback = null;

        } else if(requestCode == 11 && resultCode == RESULT_OK){
            // Downscale and re-orient the captured photo before handing it to the page
            try {
                // The photo is decoded with 768 by 1024 as sampling bounds, re-oriented and saved
                // at quality 100 to a new file; photoUri is replaced only when that save succeeds,
                // otherwise the camera's own Uri is sent.
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(photoFile.getAbsolutePath(), 768, 1024);
                bitmap = ImageUtils.fixOrientation(photoFile.getAbsolutePath(), bitmap);
                File dir =  new File(StoragePaths.captureImagesDir);
                dir.mkdirs();
                File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                if(BitmapUtils.saveBitmap(bitmap, file, 100))
                    photoUri = Uri.fromFile(file);
            } catch (Exception e){
                e.printStackTrace();
            }
            filePathCallback.onReceiveValue(new Uri[]{photoUri});
            filePathCallback = null;
        } else {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    private void onChooserOptionSelected(final FileChooserParams fileChooserParams, MaterialDialog dialog, View view, int which, CharSequence text) {
        // Index 0 is "Capture" and any other index is "Gallery", matching the item order in
        // showChooserDialog.
        if(which == 0){
            // When the check returns true the camera opens at once; otherwise the lambda handles
            // the grant or denial later.
            if(checkCameraWithWritePermissions(granted -> onCameraPermissionResult(fileChooserParams, granted)))
                launchCamera(fileChooserParams);
        } else {
            if(checkReadWritePermissions(granted -> onGalleryPermissionResult(fileChooserParams, granted)))
                launchGalleryPicker(fileChooserParams);
        }

    }

    private void onChooserCancelled(DialogInterface dialog) {
        // Answers null only when no option was chosen, since a chosen option answers through its
        // own result path.
        if (!pendingFileChooser) {
            if(filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }

    private void onDownloadPermissionResult(String url, boolean granted) {
        if(granted){
            startDownload(url);
        }
    }

    private void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Downloads start at once when storage permission is already held, otherwise only after it
        // is granted; a denial drops the download silently.
        if(checkReadWritePermissions(granted -> onDownloadPermissionResult(url, granted)))
            startDownload(url);
    }

    private void showChooserDialog(FileChooserParams fileChooserParams) {
        // Reset for each dialog so a choice made for an earlier request does not suppress this
        // dialog's cancel handling.
        pendingFileChooser = false;

        new MaterialDialog.Builder(mContext)
                .title(R.string.select_option)
                .items(new String[]{"Capture", "Gallery"})
                .itemsColor(Color.BLACK)
                .itemsCallback((dialog, view, which, text) -> onChooserOptionSelected(fileChooserParams, dialog, view, which, text))
                .cancelListener(this::onChooserCancelled)
                .show();
    }

    @Override
    public void onBackPressed() {
        // Walks back through the page history first and leaves the activity only when no history
        // remains.
        if(webView.canGoBack())
            webView.goBack();
        else super.onBackPressed();
    }

    private void onBackNavClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_payment);

        setGUI();
        setupToolbar();
    }

    private void onCameraPermissionResult(FileChooserParams fileChooserParams, boolean granted) {
        if(granted){
            launchCamera(fileChooserParams);
        } else if(filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    private void onGalleryPermissionResult(FileChooserParams fileChooserParams, boolean granted) {
        if(granted){
            launchGalleryPicker(fileChooserParams);
        } else if(filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    public void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);

        // The elevation is scaled from 20 by BaseActivity.sizes.
        toolbar.setElevation(BaseActivity.sizes.scaleInt(20));

        toolbar.setTitle(getIntent().getStringExtra("title"));

        setSupportActionBar(toolbar);

        // The up arrow finishes the activity directly through onBackNavClick, skipping the web
        // history that the back key walks.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(this::onBackNavClick);
    }
}
