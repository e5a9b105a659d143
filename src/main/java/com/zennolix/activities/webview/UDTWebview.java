/*
 * Shows web content inside the activity's layout and hands file downloads to the system
 * DownloadManager. onCreate inflates the layout, then setGUI finds and configures the WebView.
 * Only after that does loadContentFromIntent read the intent extras, pick the title and the
 * content, and install the toolbar as the action bar. The WebViewClient shows the progress overlay
 * when a page starts and hides it when the page finishes or fails. A download request passes the
 * read/write permission check and reaches startDownload either at once or from the permission
 * callback.
 */
package com.zennolix.activities.webview;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zennolix.activities.BaseActivity;
import com.zennolix.common.ESchoolApp;
import com.zennolix.ho.R;

import app.util.FileOpener;

public class UDTWebview extends BaseActivity
{
    private FrameLayout progressLayout;
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_make_payment);

        // Order matters: loadContentFromIntent uses webView, which stays null until setGUI assigns
        // it.
        setGUI();
        loadContentFromIntent();
    }

    public void loadContentFromIntent()
    {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setElevation(sizes.scaleInt(20));

        // Key of the extra to load. It stays "url" in the first branch and becomes "service_url"
        // in every other branch.
        String whatToLoad = "url";

        // An "url" extra wins over every flag. The page gets zoom controls, and the title is
        // "About Us" when an "about" extra exists (its value is not read), otherwise "Detail".
        if(getIntent().hasExtra("url"))
        {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);

            final String pageTitle = getIntent().hasExtra("about") ? "About Us" : "Detail";
            toolbar.setTitle(pageTitle);

            webView.loadUrl(getIntent().getStringExtra(whatToLoad));
        }
        else
        {
            whatToLoad = "service_url";

            if (getIntent().getBooleanExtra("is_virtual_class", false))
            {
                toolbar.setTitle(R.string.virtual_class);

                // For a virtual class the extra holds markup rather than an address, so it is
                // rendered as HTML with a null base URL instead of being fetched.
                webView.loadDataWithBaseURL(null, getIntent().getStringExtra(whatToLoad), "text/html", "UTF-8", null);
            }
            else if (getIntent().getBooleanExtra("is_receipt", false))
            {
                toolbar.setTitle(R.string.receipt);
                webView.loadUrl(getIntent().getStringExtra(whatToLoad));
            }
            else
            {
                // With IS_OPEN_URL true the caller supplies the title and zoom is left as
                // configured; otherwise zoom is turned on and the vehicle-tracking title is used.
                if (getIntent().getBooleanExtra("IS_OPEN_URL", false))
                {
                    final String pageTitle = getIntent().getStringExtra("title");
                    toolbar.setTitle(pageTitle);
                }
                else
                {
                    webView.getSettings().setSupportZoom(true);
                    webView.getSettings().setBuiltInZoomControls(true);
                    toolbar.setTitle(R.string.your_vehicle_tracking);
                }

                webView.loadUrl(getIntent().getStringExtra(whatToLoad));
            }
        }

        // The toolbar is installed as the action bar first, so the next call sets the up button on
        // this toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    private void onNavigationClick(final View view)
    {
        this.onBackPressed();
    }

    /**
     * Handles a permission result that arrives later through the callback; the download starts
     * only when the result is true.
     */
    private void onDownloadPermissionResult(final String url, final boolean result)
    {
        if(result) this.startDownload(url);
    }

    /**
     * Only the URL is used; the agent, disposition, MIME type and length are ignored.
     */
    private void onDownloadRequested(final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength)
    {
        // Both the flag returned here and the callback passed in can lead to startDownload.
        final boolean result = this.checkReadWritePermissions(res -> this.onDownloadPermissionResult(url, res));
        if(result) this.startDownload(url);
    }

    private void startDownload(final String url)
    {
        try
        {
            // A callback that arrives after the activity has begun closing is dropped.
            if(this.isFinishing() || this.isDestroyed()) return;

            ((ESchoolApp) this.getApplication()).registerDownloadReceiver();
            // DownloadManager.Request throws IllegalArgumentException for a scheme other than http
            // or https; the catch below logs it instead of crashing.
            final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file goes to the public Downloads directory under the name
            // FileOpener.getFileName derives from the URL.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, FileOpener.getFileName(url));
            final DownloadManager manager = (DownloadManager)this.getSystemService(DOWNLOAD_SERVICE);
            manager.enqueue(request);
        }
        catch(final Exception ec)
        {
            ec.printStackTrace();
        }
    }

    private void setGUI()
    {
        progressLayout = findViewById(R.id.flProgress);

        webView = findViewById(R.id.paymentWebView);
        // The shared settings are applied before the clients are attached and before any load
        // starts.
        configureWebSettings(webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Hides the overlay when a page finishes; onPageStarted shows it again for the
                // next navigation.
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                enableEvents();
                progressLayout.setVisibility(View.GONE);
            }
        });

        // Every download the page triggers goes through the permission check in
        // onDownloadRequested.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> this.onDownloadRequested(url, userAgent, contentDisposition, mimeType, contentLength));
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void configureWebSettings(WebView webView) {
        // Static, so it can configure any WebView; a null argument does nothing.
        if (webView == null)
            return;

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // file: URLs may load, but the next two settings stop scripts on file: pages from reaching
        // other file: URLs or any other origin.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // Allow only passive http content, such as images, inside https pages
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);

        //Geo
        webView.getSettings().setGeolocationEnabled(true);

        //Image
        webView.getSettings().setLoadsImagesAutomatically(true);
    }
}
