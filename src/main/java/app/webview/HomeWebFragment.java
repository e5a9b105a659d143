/*
 * Shows a server-provided web page in a WebView and answers the page's file inputs with a camera
 * photo or picked files. onViewAdded asks ApiRequest.getContentUrl for the address. setupWebView
 * then wires downloads, the "UDTeApp" JavaScript bridge, the file chooser client and a progress
 * bar before loading the page. A file input reaches FileChooserClient, which stores the page's
 * callback and calls openChooser; the chosen option checks permissions and starts the camera or a
 * picker, and onActivityResult answers the stored callback. filePathCallback, chooserPending,
 * photoFile and fileUri carry one request across these steps, and destroyed keeps late callbacks
 * off a torn-down view.
 */
package app.webview;

import android.annotation.SuppressLint;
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

public class HomeWebFragment extends BaseRecordFragment {

    /**
     * Request codes that tell onActivityResult whether a picker (10) or the camera (11) produced
     * the result.
     */
    private static final int REQUEST_CODE_FILE_PICKER = 10;
    private static final int REQUEST_CODE_CAMERA = 11;

    private WebView webView;
    /**
     * Full-size capture the camera app writes into; onActivityResult reads it back to make a
     * smaller copy.
     */
    private File photoFile;
    /**
     * Output URI handed to the camera. After a successful resize it is replaced by the copy's file
     * URI, and whichever value it holds is sent to the page.
     */
    private Uri fileUri;
    /**
     * True between onDestroyView and the next onViewAdded. Asynchronous callbacks check it so they
     * don't set up or use a view that is gone.
     */
    private boolean destroyed = false;
    /**
     * The page's pending file request. Every answering path calls onReceiveValue once and then
     * nulls it, so the WebView can ask again.
     */
    private ValueCallback<Uri[]> filePathCallback = null;
    /**
     * Marks the current request as taken over by a picked option, so the dialog's dismiss listener
     * leaves the answer to the permission or result path.
     */
    private boolean chooserPending = false;

    /**
     * Creates an empty JPEG in the public DCIM folder, or in StoragePaths.captureImagesDir when
     * DCIM can't be created. createTempFile inserts generated digits, giving a name like
     * "IMG_<yyyyMMdd_HHmmss>_<digits>.jpg".
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(System.currentTimeMillis());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // mkdirs can fail, so existence is checked again before falling back to the app's capture
        // folder.
        if (!storageDir.exists()) {
            storageDir = new File(StoragePaths.captureImagesDir);
            storageDir.mkdirs();
        }

        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Hands the URL to the application's downloader. It is skipped once the view is destroyed or
     * the fragment is detached, since a permission answer can arrive late.
     */
    private void downloadFile(String url) {
        if (!destroyed && !isDetached()){
            ESchoolApp app = (ESchoolApp) getHomeActivity().getApplication();
            app.downloadFile(url);
        }
    }

    /**
     * Sends each file input request to openChooser. Returning true tells the WebView that the app
     * will answer filePathCallback itself.
     */
    public class FileChooserClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {

            HomeWebFragment.this.filePathCallback = filePathCallback;
            openChooser(fileChooserParams);
            return true;
        }
    }

    /**
     * Shows a two-item dialog, with "Capture" at index 0 and "Gallery" for any other index. Each
     * item asks for its permissions first: a true return from the check launches at once, and
     * otherwise the given callback launches on grant or answers null on refusal.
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
                    // Cancels the page's request only when no picked option has claimed it.
                    // Without the chooserPending check, the launched picker's result would be
                    // answered twice.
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
            e.printStackTrace();
            launchGalleryPicker(fileChooserParams);
        }
    }

    private void launchGalleryPicker(WebChromeClient.FileChooserParams fileChooserParams) {
        chooserPending = true;
        try {
            // createIntent builds a picker intent from the input's accept types.
            // EXTRA_ALLOW_MULTIPLE is added only for inputs that allow several files.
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
        // A picker result holds either one URI in getData, which is passed through parseResult, or
        // several URIs in ClipData. Selecting three files gives a ClipData of three items and an
        // array of three URIs. A result with neither answers null.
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

    /**
     * Installs the settings, the download listener, the "UDTeApp" JavaScript bridge and both
     * clients before loadUrl, so the first page load already has them.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(ProgressBar progressBar, WebView webView, String url) {
        UDTWebview.configureWebSettings(webView);
        webView.setDownloadListener((url1, s1, s2, s3, l) -> {
            // Downloads wait for read/write permission. A true return downloads at once; otherwise
            // the callback downloads only on grant and does nothing on refusal.
            if (getHomeActivity().checkReadWritePermissions(granted -> {
                if (granted) downloadFile(url1);
            })) {
                downloadFile(url1);
            }
        });
        webView.addJavascriptInterface(getHomeActivity().new WebViewBridge(), "UDTeApp");
        webView.setWebChromeClient(new FileChooserClient());
        // Shows the progress bar while a page loads and hides it when loading finishes or fails.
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
        // Users without access get an empty layout instead of the web content layout.
        return inflater.inflate(UserInfo.getInstance(mContext).hasAccess() ? R.layout.fragment_search_conten : R.layout.empty_layout, container, false);
    }

    @Override
    public void onDestroyView() {
        destroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onViewAdded(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Reset here because the fragment can get a new view after onDestroyView.
        destroyed = false;
        final ProgressBar progressBar = view.findViewById(R.id.mProgressBar);
        webView = view.findViewById(R.id.mWebView);
        // The URL arrives asynchronously and is used only while the view still exists. A
        // non-content answer just hides the progress bar.
        ApiRequest.getContentUrl(mContext, (isContentUrl, url) -> {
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
