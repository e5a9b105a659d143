/*
 * Shows a web page for a menu entry in a WebView and lets the page's file inputs take a camera
 * photo or picked files. onViewAdded reads "menu_id" from the arguments and asks
 * ApiRequest.getWebViewUrl for the address. setupWebView then attaches the chooser client,
 * download handling, the "UDTeApp" JavaScript bridge and progress tracking before loading the
 * page. A file input goes through FileChooserClient to openChooser, whose chosen option checks
 * permissions and starts the camera or a picker; onActivityResult then answers the page.
 * filePathCallback, chooserPending, photoFile and fileUri hold one request through these steps,
 * and destroyed stops late callbacks from touching a discarded view.
 */
package app.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.zennolix.activities.BaseActivity;
import com.zennolix.activities.webview.UDTWebview;
import com.zennolix.common.ESchoolApp;
import com.zennolix.ho.R;
import com.zennolix.networkOperations.ApiRequest;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.util.ImageUtils;
import app.util.ToastUtils;
import app.util.Logger;

import app.fragments.BaseRecordFragment;

import camera.BitmapUtils;
import storage.StoragePaths;
import user.UserInfo;

public class WebViewFragment extends BaseRecordFragment {

    /**
     * Distinguishes picker results (10) from camera results (11) when onActivityResult runs.
     */
    private static final int REQUEST_CODE_FILE_PICKER = 10;
    private static final int REQUEST_CODE_CAMERA = 11;

    private WebView webView;
    /**
     * File the camera app fills with the full-size photo; it is decoded again after capture.
     */
    private File photoFile;
    /**
     * Starts as the URI given to the camera. It becomes the resized copy's file URI only when
     * saving succeeds, and is what the page receives for a photo.
     */
    private Uri fileUri;
    /**
     * Set in onDestroyView and cleared in onViewAdded. The URL and download callbacks test it
     * before acting.
     */
    private boolean destroyed = false;
    /**
     * Callback for the page's open file request. Each path that answers it nulls it right after,
     * so one request is answered once.
     */
    private ValueCallback<Uri[]> filePathCallback = null;
    /**
     * Set once the user picks an option. The dismiss listener then skips its null answer.
     */
    private boolean chooserPending = false;

    /**
     * Makes an empty JPEG in the public DCIM folder, or in StoragePaths.captureImagesDir if DCIM
     * still doesn't exist after mkdirs. The result is named like
     * "IMG_<yyyyMMdd_HHmmss>_<digits>.jpg", where createTempFile supplies the digits.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(System.currentTimeMillis());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // Checked again because mkdirs may not succeed.
        if (!storageDir.exists()) {
            storageDir = new File(StoragePaths.captureImagesDir);
            storageDir.mkdirs();
        }

        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Passes the URL to the application's downloader, but only while the view is alive and the
     * fragment is attached, because the permission result can come after teardown.
     */
    private void downloadFile(String url) {
        if (!destroyed && !isDetached()) {
            ESchoolApp app = (ESchoolApp) getHomeActivity().getApplication();
            app.downloadFile(url);
        }
    }

    /**
     * Routes the page's file requests to openChooser. The true return keeps the WebView waiting
     * for filePathCallback.
     */
    public class FileChooserClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {

            WebViewFragment.this.filePathCallback = filePathCallback;
            openChooser(fileChooserParams);
            return true;
        }
    }

    /**
     * Offers "Capture" (index 0) and "Gallery" (any other index). Each option checks its
     * permissions; an immediate true launches directly, while the passed callback launches on
     * grant or answers null when refused.
     */
    private void openChooser(WebChromeClient.FileChooserParams fileChooserParams) {
        // Each new request starts unclaimed. Picking an option claims it before a permission
        // screen or a launcher leaves the app.
        chooserPending = false;
        new MaterialDialog.Builder(mContext).title(R.string.select_option)
                .items(new String[]{"Capture", "Gallery"}).itemsColor(Color.BLACK)
                .itemsCallback((materialDialog, view, i, charSequence) -> {
                    BaseActivity activity = getHomeActivity();
                    chooserPending = true;
                    if (i == 0) {
                        if (activity.checkCameraWithWritePermissions(granted -> {
                            if (granted) launchCamera(fileChooserParams);
                            else answerRefused();
                        })) {
                            launchCamera(fileChooserParams);
                        }
                    } else {
                        if (activity.checkReadWritePermissions(granted -> {
                            if (granted) launchGalleryPicker(fileChooserParams);
                            else answerRefused();
                        })) {
                            launchGalleryPicker(fileChooserParams);
                        }
                    }
                }).dismissListener(dialogInterface -> {
                    // Cancels only an unclaimed request. A claimed one is answered later on a
                    // refused permission or in onActivityResult.
                    if (!chooserPending && filePathCallback != null){
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                }).show();
    }

    // A refused permission answers the page null so that its file input works again.
    private void answerRefused() {
        filePathCallback.onReceiveValue(null);
        filePathCallback = null;
    }

    private void launchCamera(WebChromeClient.FileChooserParams fileChooserParams) {
        chooserPending = true;
        try {
            photoFile = createImageFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri photoURI = FileProvider.getUriForFile(requireActivity(),
                        "com.zennolix.ho", photoFile);
                fileUri = photoURI;
            } else {
                fileUri = Uri.fromFile(photoFile);
            }
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            requireActivity().startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
        } catch (IOException e) {
            // If no image file can be created, the gallery picker opens instead so the request is
            // still answered.
            e.printStackTrace();
            launchGalleryPicker(fileChooserParams);
        }
    }

    private void launchGalleryPicker(WebChromeClient.FileChooserParams fileChooserParams) {
        chooserPending = true;
        try {
            // The intent follows the input's accept types; multiple selection is enabled only when
            // the input's mode allows it.
            Intent intent = fileChooserParams.createIntent();
            if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            requireActivity().startActivityForResult(intent, REQUEST_CODE_FILE_PICKER);
        } catch (Exception e) {
            ToastUtils.showToast(mContext, "Your device is not compatible for this feature.");
            answerRefused();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // One picked file arrives in getData and goes through parseResult. Several arrive in
        // ClipData and are copied in order, so two items give a two-element array. A result with
        // neither answers null.
        if (requestCode == REQUEST_CODE_FILE_PICKER && resultCode == Activity.RESULT_OK) {
            Logger.log(data.toString());
            if (data.getData() != null) {
                // Handle a single file case
                filePathCallback.onReceiveValue(
                        WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            } else if (data.getClipData() != null) {
                // Handle a multi file case
                ClipData clipData = data.getClipData();
                Uri[] uris = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris[i] = clipData.getItemAt(i).getUri();
                }
                filePathCallback.onReceiveValue(uris);
            } else {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = null;
        } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            try {
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(photoFile.getAbsolutePath(), 768, 1024);
                bitmap = ImageUtils.fixOrientation(photoFile.getAbsolutePath(), bitmap);
                File finalImagePath = new File(StoragePaths.captureImagesDir);
                finalImagePath.mkdirs();
                final File imageFile = new File(finalImagePath, "IMG_" + System.currentTimeMillis() + ".jpg");
                boolean saved = BitmapUtils.saveBitmap(bitmap, imageFile, 100);
                if (saved) {
                    fileUri = Uri.fromFile(imageFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            filePathCallback.onReceiveValue(new Uri[]{fileUri});
            filePathCallback = null;
        } else {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    private void setupWebView(ProgressBar progressBar, WebView webView, String url) {
        // The chooser client, settings, download listener, "UDTeApp" bridge and view client are
        // all in place before loadUrl starts the first load.
        webView.setWebChromeClient(new FileChooserClient());
        UDTWebview.configureWebSettings(webView);
        webView.setDownloadListener((url1, s1, s2, s3, l) -> {
            // A download starts at once when read/write permission is already held, or later from
            // the callback only if it is granted.
            if (getHomeActivity().checkReadWritePermissions(granted -> {
                if (granted) downloadFile(url1);
            })) {
                downloadFile(url1);
            }
        });
        webView.addJavascriptInterface(getHomeActivity().new WebViewBridge(), "UDTeApp");
        // Keeps the progress bar visible from page start until the page finishes or an error is
        // reported.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without access, the fragment inflates an empty layout instead of the web view layout.
        return inflater.inflate(UserInfo.getInstance(mContext).hasAccess() ? R.layout.fragment_webview : R.layout.empty_layout, container, false);
    }

    @Override
    public void onDestroyView() {
        destroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onViewAdded(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Cleared because a new view may follow an earlier onDestroyView.
        destroyed = false;
        final ProgressBar progressBar = view.findViewById(R.id.mProgressBar);
        webView = view.findViewById(R.id.mWebView);
        // The arguments bundle must be present; a missing "menu_id" key falls back to 43.
        int menuId = getArguments().getInt("menu_id", 43);
        // The URL comes back asynchronously and is applied only if the view still exists. A
        // non-content answer just hides the progress bar.
        ApiRequest.getWebViewUrl(mContext, menuId, (isContentUrl, url) -> {
            if (!destroyed && !isDetached()) {
                if (isContentUrl) {
                    setupWebView(progressBar, webView, (String) url);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }
}
