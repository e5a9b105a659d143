/*
 * Shows a blocking alert screen whose title, message and optional image come from intent extras,
 * and whose buttons are chosen by the integer "error_code" extra. For codes 115 and 116 the alert
 * card is swapped for a web popup loaded from the "url" extra. Done either logs out through
 * ApiRequest (code 101) or opens the store listing for this app, while Cancel and the close icon
 * simply finish. Back press is ignored, so the screen is left only through these buttons or
 * through the page calling closePopup over the JavaScript bridge. errorCode is set in onCreate
 * before initWebView runs, so the bridge always sees the final code.
 */
package com.zennolix.activities.updation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zennolix.activities.BaseActivity;
import com.zennolix.activities.webview.UDTWebview;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.networkOperations.ApiRequest;

import app.util.ToastUtils;

public class UpdateActivity extends BaseActivity {

    /**
     * Read once from the "error_code" extra in onCreate and then consulted by the button setup,
     * the Done click handler and closePopup.
     */
    int errorCode;

    private void openPlayStore(){
        // The market: URI targets the listing for this app's own package; if no installed app
        // handles it, the ActivityNotFoundException is caught and a toast replaces the crash.
        String url="market://details?id="+getApplicationContext().getPackageName();
        final Uri marketUri = Uri.parse(url);
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(this, " unable to find market app");
        }
    }

    private void initWebView(){
        WebView webView = findViewById(R.id.webview);
        ProgressBar progressBar = findViewById(R.id.mProgressBar);

        // Reached only for codes 115 and 116; the progress bar is shown when a page starts and
        // hidden when it finishes or an error is reported.
        UDTWebview.configureWebSettings(webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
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
        // Exposes this activity to page script under the name "UDTeApp"; only methods marked
        // @JavascriptInterface, here closePopup, are callable from the page.
        webView.addJavascriptInterface(this, "UDTeApp");
        String url = getIntent().getStringExtra("url");
        // A missing or empty "url" extra leaves the web view blank instead of loading anything.
        if(!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }

    /**
     * Invoked by page script on a WebView thread rather than the UI thread; it finishes only for
     * code 115, so for 116 the call has no effect.
     */
    @JavascriptInterface
    public void closePopup(){
        if(errorCode == 115)
            finish();
    }

    private void onCloseAlertClick(View v){
        finish();
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {
    }
    MyTextView tvCancel;

    MyTextView tvDone;

    TextView tvTitle;

    TextView tvMessage;

    CardView cvUpdate;

    CardView cvFlashPopup;

    ImageView ivCloseAlert;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        Intent intent = getIntent();

        // Defaults to 0 when the extra is absent, which matches none of the branches below, so
        // both buttons keep their layout visibility.
        errorCode = intent.getIntExtra("error_code", 0);

        tvDone = findViewById(R.id.tvDone);
        tvCancel = findViewById(R.id.tvCancel);
       tvTitle = findViewById(R.id.tvTitle);
        tvMessage = findViewById(R.id.tvMessage);
        cvUpdate = findViewById(R.id.cvUpdate);
        cvFlashPopup = findViewById(R.id.cvFlashPopup);

        tvTitle.setText(intent.getStringExtra("title"));
        tvMessage.setText(intent.getStringExtra("message"));

        String imagePath = intent.getStringExtra("IMAGE_PATH");

        if(!TextUtils.isEmpty(imagePath)){
            ImageView ivImage = findViewById(R.id.ivImage);
            ivImage.setVisibility(View.VISIBLE);
            Glide.with(getApplicationContext())
                    .load(imagePath)
                    .apply(new RequestOptions()
                    .transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.size_10))))
                    .into(ivImage);

        }

        // Branch table: 114 shows Cancel and hides Done; 111 shows Cancel next to Done; 100 and
        // 113 hide Done; 101 relabels Done as logout; 115 and 116 hide the alert card and show the
        // web popup.
        if(errorCode== 114){
            tvCancel.setVisibility(View.VISIBLE);
            tvDone.setVisibility(View.GONE);
        } else if(errorCode == 111){

            tvCancel.setVisibility(View.VISIBLE);
        }else if(errorCode == 100 || errorCode==113){
            tvDone.setVisibility(View.GONE);
        } else if(errorCode==101){
            tvDone.setText(R.string.logout);
        } else if(errorCode == 116 || errorCode == 115){

            cvUpdate.setVisibility(View.GONE);
            tvDone.setVisibility(View.GONE);

            cvFlashPopup.setVisibility(View.VISIBLE);

            // Looked up only in this branch, so ivCloseAlert stays null for every other code.
            ivCloseAlert = findViewById(R.id.ivCloseAlert);
            initWebView();

            // With 116 the close icon is hidden, leaving no button on this popup that finishes the
            // screen.
            if(errorCode == 116)
                ivCloseAlert.setVisibility(View.GONE);

            ivCloseAlert.setOnClickListener(this::onCloseAlertClick);
        }

        tvCancel.setOnClickListener(this::onCancelClick);

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clicks are disabled and re-enabled 200 ms later, so a quick double tap cannot
                // send two logout requests or launch the store twice.
                v.setClickable(false);
                if(errorCode==101) {
                    ApiRequest.logout(mContext, userInfo.getUserId(), new ApiRequest.ApiRequestListener() {
                        @Override
                        public void result(boolean status, Object output) {
                            // appLogout runs whatever status the request reports, so a failed
                            // logout call still logs the user out locally.
                            appLogout();
                        }

                    });
                } else
                    openPlayStore();

                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                },200);
            }
        });


    }

    private void onCancelClick(View v){
        finish();
    }




}
