/*
 * Fetches a URL through ApiRequest and shows it in a WebView. onViewAdded starts the request, and
 * onUrlLoaded loads the page on success or hides the progress bar on failure. loadWebPage sets up
 * the WebView's settings, a JavaScript bridge and a client that shows the progress bar while a
 * page loads. Page downloads pass through the home activity's permission check before the
 * application downloads the URL. The destroyed flag stops late callbacks from using a torn-down
 * view.
 */
package app.attendance2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennolix.activities.webview.UDTWebview;
import com.zennolix.common.ESchoolApp;
import com.zennolix.ho.R;
import com.zennolix.networkOperations.ApiRequest;

import app.fragments.BaseRecordFragment;
import user.UserInfo;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class VcAttendanceFragment extends BaseRecordFragment {

    /**
     * Set in onDestroyView and cleared in onCreateView. Async callbacks check it before using views or the
     * activity.
     */
    private boolean destroyed = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cleared for the new view so the URL callback for it is accepted.
        destroyed = false;
        int layout = R.layout.fragment_search_conten;
        UserInfo userInfo = UserInfo.getInstance(mContext);
        // Users without access get the empty layout.
        if(!userInfo.hasAccess()) {
            layout = R.layout.empty_layout;
        }
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onDestroyView() {
        destroyed = true;
        super.onDestroyView();
    }


    @Override
    public void onViewAdded(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ProgressBar progressBar = view.findViewById(R.id.mProgressBar);
        WebView webView = view.findViewById(R.id.mWebView);

        // The progress bar and WebView of this view are captured so the callback works on the
        // views that started the request.
        ApiRequest.getVCAttendanceUrl(mContext, (success, response) -> onUrlLoaded(progressBar, webView, success, response));
    }

    private void onUrlLoaded(ProgressBar progressBar, WebView webView, boolean success, Object response) {
        // A URL arriving after the view is gone or the fragment is detached is dropped.
        if (destroyed || isDetached()) {
            return;
        }
        if (success) {
            // On success the response is expected to be the page URL as a String.
            loadWebPage(progressBar, webView, (String)response);
            return;
        }
        progressBar.setVisibility(View.GONE);
    }

    private void loadWebPage(ProgressBar progressBar, WebView mWebView, String url) {
        mWebView.setWebChromeClient(new WebChromeClient());
        UDTWebview.configureWebSettings(mWebView);
        // Page scripts reach the home activity's WebViewBridge under the name "UDTeApp".
        mWebView.addJavascriptInterface(getHomeActivity().new WebViewBridge(), "UDTeApp");

        // Only the URL is used further on; the other download details are passed along but
        // ignored.
        mWebView.setDownloadListener((url1, userAgent, contentDisposition, mimetype, contentLength) -> onDownloadRequested(url1, userAgent, contentDisposition, mimetype, contentLength));

        // The progress bar is shown when each page load starts and hidden when it finishes or an
        // error is reported.
        mWebView.setWebViewClient(new WebViewClient(){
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

        mWebView.loadUrl(url);
    }


    private void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // A true return downloads at once. Otherwise the download waits for the permission
        // callback and runs only if permission is granted.
        boolean allowed = getHomeActivity().checkReadWritePermissions(granted -> onPermissionResult(url, granted));
        if (allowed) {
            showMessage(url);
        }
    }

    private void onPermissionResult(String url, boolean granted) {
        if (granted) {
            showMessage(url);
        }
    }

    private void showMessage(String url) {
        // Rechecked here because the permission result can arrive after the view is destroyed.
        if (destroyed || isDetached()) {
            return;
        }
        ESchoolApp app = (ESchoolApp) getHomeActivity().getApplication();
        app.downloadFile(url);
    }

}
