/*
 * Shows a web page in a WebView and answers its file inputs with a camera photo or with files
 * picked on the device. onViewAdded asks ApiRequest for the page URL, and setupWebView then wires
 * settings, progress-bar updates, downloads and FileChooserChromeClient. When the page asks for a
 * file, the WebView's callback is stored in filePathCallback and a Capture/Gallery dialog opens.
 * The chosen option passes a permission check, launches the camera or a picker, and
 * onActivityResult hands the URIs back. The destroyed and chooserPending flags decide whether a
 * late reply or a dialog dismissal may still act.
 */
package app.rentalix;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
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
import android.webkit.WebChromeClient.FileChooserParams;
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
import user.UserInfo;
import storage.StoragePaths;

public class LmsWebFragment extends BaseRecordFragment {

    /**
     * Passed to the camera app as EXTRA_OUTPUT. After a capture it may be replaced by the URI of a
     * resized copy, and its final value is what the page receives.
     */
    private Uri cameraImageUri;
    /**
     * File behind the first cameraImageUri, read back in onActivityResult to build the resized
     * copy.
     */
    private File cameraImageFile;

    private WebView webView;
    /**
     * Set in onDestroyView and cleared in onViewAdded, so URL or permission replies that arrive
     * after the view is gone do nothing.
     */
    private boolean destroyed = false;

    /**
     * Held from onShowFileChooser until one answer is sent. Every path that answers sets it back
     * to null, and onChooserDismissed checks for null so it does not answer a second time.
     */
    private ValueCallback<Uri[]> filePathCallback = null;
    /**
     * True once an option was picked, so the dismissal that follows the pick does not answer the
     * page with null.
     */
    private boolean chooserPending = false;

    /**
     * Builds a name of "IMG_", a yyyyMMdd_HHmmss timestamp and "_", and createTempFile adds unique
     * digits and ".jpg". The file goes in the public DCIM folder, or in
     * StoragePaths.captureImagesDir when that folder cannot be created.
     */
    private File createImageFile() throws IOException {
        String imageFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(System.currentTimeMillis()) + "_";

        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        // Checked again after mkdirs, because mkdirs can fail without throwing.
        if (!storageDir.exists()) {
            storageDir = new File(StoragePaths.captureImagesDir);
            storageDir.mkdirs();
        }

        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        boolean isLMFeeEnabled = UserInfo.getInstance(mContext).hasAccess();
        // Users without access get the empty layout instead of the web page layout.
        View v = inflater.inflate(!isLMFeeEnabled ? R.layout.empty_layout : R.layout.fragment_search_conten, container, false);
        return v;
    }

    @Override
    public void onDestroyView() {
        this.destroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onViewAdded(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Cleared here because the fragment can get a new view after an earlier onDestroyView set
        // the flag.
        destroyed = false;

        ProgressBar mProgressBar = view.findViewById(R.id.mProgressBar);
        webView = view.findViewById(R.id.mWebView);

        // The URL reply is asynchronous, so it is dropped if the view was destroyed or the
        // fragment detached meanwhile. A failed reply only hides the progress bar.
        ApiRequest.getLMFeeUrl(mContext, (success, url) -> {
            if (destroyed || isDetached())
                return;

            if (success)
                setupWebView(mProgressBar, webView, (String) url);
            else
                mProgressBar.setVisibility(View.GONE);
        });

    }

    private void setupWebView(ProgressBar mProgressBar, WebView webView, String url) {
        webView.getSettings();

        UDTWebview.configureWebSettings(webView);

        webView.setWebChromeClient(new FileChooserChromeClient());

        // checkReadWritePermissions returning true starts the download at once. Otherwise the
        // lambda runs later with the result, and startDownloadIfGranted downloads only on a grant.
        webView.setDownloadListener((url1, userAgent, contentDisposition, mimetype, contentLength) -> {
            final BaseActivity activity = getHomeActivity();
            if (activity.checkReadWritePermissions(granted -> startDownloadIfGranted(url1, granted)))
                startDownload(url1);
        });

        // The progress bar shows while a page loads and hides when it finishes or when a load
        // error is reported.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webview, String url) {
                super.onPageFinished(webview, url);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                mProgressBar.setVisibility(View.GONE);
            }
        });

        webView.loadUrl(url);
    }

    private void startDownloadIfGranted(String url, boolean granted) {
        if (granted)
            startDownload(url);
    }

    /**
     * Runs after a possibly late permission reply, so it re-checks that the view still exists. It
     * then passes the URL to the application's downloadFile.
     */
    private void startDownload(String url) {
        if (destroyed || isDetached())
            return;

        ESchoolApp application = (ESchoolApp) getHomeActivity().getApplication();
        application.downloadFile(url);
    }

    /**
     * Returning true from onShowFileChooser tells the WebView the app will answer filePath itself.
     */
    public class FileChooserChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
            filePathCallback = filePath;

            showChooser(fileChooserParams);

            return true;
        }

    }

    private void showChooser(FileChooserParams fileChooserParams) {
        // Resetting this for each new chooser means that closing the dialog without picking an
        // option answers the WebView with null. Picking an option sets it to true before a
        // permission screen or a launcher leaves the app, so the dismissal that follows leaves
        // the callback open for the permission result or onActivityResult.
        chooserPending = false;

        // Item order matters: index 0 is "Capture" and index 1 is "Gallery", as
        // onChooserOptionSelected expects.
        new MaterialDialog.Builder(mContext)
                .title(R.string.select_option)
                .items(new String[]{"Capture", "Gallery"})
                .itemsColor(Color.BLACK)
                .itemsCallback((dialog, view, which, text) -> onChooserOptionSelected(fileChooserParams, dialog, view, which, text))
                .dismissListener(dialog -> onChooserDismissed(dialog))
                .show();
    }

    /**
     * Index 0 takes the camera path and any other index the gallery path. A true result from the
     * permission check launches at once; otherwise the matching on…PermissionResult method runs
     * with the later answer.
     */
    private void onChooserOptionSelected(FileChooserParams fileChooserParams, MaterialDialog dialog, View view, int optionIndex, CharSequence text) {
        BaseActivity activity = getHomeActivity();
        chooserPending = true;

        if (optionIndex == 0) {
            if (activity.checkCameraWithWritePermissions(granted -> onCameraPermissionResult(fileChooserParams, granted)))
                launchCamera(fileChooserParams);
        } else {
            if (activity.checkReadWritePermissions(granted -> onStoragePermissionResult(fileChooserParams, granted)))
                launchFilePicker(fileChooserParams);
        }
    }

    private void onCameraPermissionResult(FileChooserParams fileChooserParams, boolean granted) {
        if (granted)
            launchCamera(fileChooserParams);
        else
            answerRefused();
    }

    private void onStoragePermissionResult(FileChooserParams fileChooserParams, boolean granted) {
        if (granted)
            launchFilePicker(fileChooserParams);
        else
            answerRefused();
    }

    // A refused permission answers the page null so that its file input works again.
    private void answerRefused() {
        filePathCallback.onReceiveValue(null);
        filePathCallback = null;
    }

    private void onChooserDismissed(DialogInterface dialogInterface) {
        // chooserPending tells a plain dismissal apart from a dismissal after the camera or picker was launched
        if (!chooserPending && filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * createIntent builds the picker intent from the page's accept settings, and
     * EXTRA_ALLOW_MULTIPLE is added only in multiple mode. Request code 10 is matched in
     * onActivityResult. If building or starting the intent throws, the user sees a toast and the
     * page gets null.
     */
    private void launchFilePicker(FileChooserParams fileChooserParams) {
        chooserPending = true;

        try {
            Intent intent = fileChooserParams.createIntent();

            if(fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            startActivityForResult(intent, 10);
        } catch (Exception err) {
            ToastUtils.showToast(mContext, "Your device is not compatible for this feature.");
            answerRefused();
        }
    }

    /**
     * Request code 11 is matched in onActivityResult. If the image file cannot be created, the
     * gallery picker opens instead.
     */
    private void launchCamera(FileChooserParams fileChooserParams) {
        chooserPending = true;

        try {
            cameraImageFile = createImageFile();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cameraImageUri = FileProvider.getUriForFile(requireActivity(), "com.zennolix.ho", cameraImageFile);
            } else {
                cameraImageUri = Uri.fromFile(cameraImageFile);
            }

            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

            startActivityForResult(captureIntent, 11);

        } catch (IOException e) {
            e.printStackTrace();
            launchFilePicker(fileChooserParams);
        }
    }

    /**
     * Code 10 with RESULT_OK answers with the single data URI, or with every ClipData item (three
     * picked files give an array of length 3), or with null. Code 11 with RESULT_OK answers with
     * the photo URI. A cancel or any other request code answers null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            Logger.log(data.toString());
            if (data.getData() != null) {
                Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                filePathCallback.onReceiveValue(results);
            }
            else if(data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                Uri[] uris = new Uri[clipData.getItemCount()];
                for(int i = 0; i < clipData.getItemCount(); i++) {
                    uris[i] = clipData.getItemAt(i).getUri();
                }
                filePathCallback.onReceiveValue(uris);
            } else {
                filePathCallback.onReceiveValue(null);
            }

            filePathCallback = null;
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {

            try {
                // Decodes a downsampled bitmap of the capture with the limits 768 and 1024, then
                // rotates it by the orientation recorded in the file.
                Bitmap imageBitmap1 = BitmapUtils.decodeSampledBitmap(cameraImageFile.getAbsolutePath(), 768, 1024);
                imageBitmap1 = ImageUtils.fixOrientation(cameraImageFile.getAbsolutePath(), imageBitmap1);

                File file = new File(StoragePaths.captureImagesDir);
                file.mkdirs();
                // This local hides the cameraImageFile field, so the field still names the
                // original capture. The timestamp in milliseconds gives the copy its own name.
                File cameraImageFile = new File(file, "IMG_" + System.currentTimeMillis() + ".jpg");
                if (BitmapUtils.saveBitmap(imageBitmap1, cameraImageFile, 100)) {
                    cameraImageUri = Uri.fromFile(cameraImageFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If decoding or saving failed, cameraImageUri is still the capture URI set in
            // launchCamera, so the page gets the full-size photo.
            filePathCallback.onReceiveValue(new Uri[]{cameraImageUri});
            filePathCallback = null;

        } else {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }

    }
}
