package com.zennolix.activities.payment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.zennolix.ho.R;
import com.zennolix.models.StudentAttendance;
import com.zennolix.networkOperations.ApiRequest;

import java.util.HashMap;
import java.util.HashSet;

import app.util.ToastUtils;
import payment.PaymentGateway;
import schooldata.StudentCache;
import user.UserInfo;

/**
 * Fee payment page, started by the fee screen for request 123. Payment status 1 asks the server
 * for the payment page of the selected fee rows (total_fees_str, optional components); any other
 * status opens the school's own payment page (school_payment_url). Leaving the page answers
 * RESULT_OK only when the gateway reports the payment as made.
 */
public class MakePayment extends AppCompatActivity {

    private WebView webView;
    private View progressBar;
    private String paymentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_payment);
        webView = findViewById(R.id.paymentWebView);
        progressBar = findViewById(R.id.flProgress);
        progressBar.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });

        if (getIntent().getIntExtra("school_payment_status", 0) == 1) {
            UserInfo userInfo = UserInfo.getInstance(this);
            // Head-wise fees carry the session ids; otherwise they are the current student's, as
            // FeeListPresenterImpl sends them for the fee list.
            StudentAttendance student = getIntent().hasExtra("student_session_id") ? null :
                    StudentCache.getInstance(userInfo).getCurrentStudent();
            HashSet<HashMap<String, String>> rows =
                    (HashSet<HashMap<String, String>>) getIntent().getSerializableExtra("total_fees_str");
            ApiRequest.getPaymentUrl(this, userInfo,
                    student == null ? getIntent().getIntExtra("student_session_id", 0) : student.getStudentId(),
                    student == null ? getIntent().getIntExtra("session_id", 0) : student.getStudentSessionId(),
                    rows, getIntent().getStringExtra("components"), new ApiRequest.ApiRequestListener() {
                        @Override
                        public void result(boolean success, Object data) {
                            if (success)
                                openPage((String) data);
                            else {
                                ToastUtils.showToast(MakePayment.this, R.string.internet_error);
                                finishPayment();
                            }
                        }
                    });
        } else
            openPage(getIntent().getStringExtra("school_payment_url"));
    }

    private void openPage(String url) {
        paymentUrl = url;
        webView.loadUrl(url);
    }

    private void finishPayment() {
        setResult(PaymentGateway.isPaid(paymentUrl) ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else
            finishPayment();
    }
}
