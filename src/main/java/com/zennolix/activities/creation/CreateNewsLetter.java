package com.zennolix.activities.creation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennolix.activities.BaseActivity;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.Almanac;
import com.zennolix.models.LogMedia;
import com.zennolix.networkOperations.PostingService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.util.ToastUtils;
import network.NetworkUtils;

/**
 * Posts a news letter (extra "type" 23, the default) or a notice (type 1) to the whole school.
 * The media, title and message are composed in AddMoreForNewsLetter; the post then goes through
 * PostingService, whose progress and result are shown here.
 */
public class CreateNewsLetter extends BaseActivity {

    /** SMS templates of the school, loaded once by AddMoreForNewsLetter and kept for later opens. */
    public static ArrayList<String> smsTemplates = new ArrayList<>();

    private int type;
    private Almanac almanac;
    private MyTextView statusText, retryButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_news_letter);
        type = getIntent().getIntExtra("type", 23);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(type == 1 ? R.string.create_notice : R.string.create_news_letter);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        statusText = findViewById(R.id.tvStatus);
        retryButton = findViewById(R.id.tvRetry);
        retryButton.setOnClickListener(v -> send());
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter(PostingService.ACTION_CREATION));
        if (savedInstanceState == null) {
            compose(new ArrayList<>(), "", "");
        } else {
            almanac = (Almanac) savedInstanceState.getSerializable("almanac");
        }
    }

    private void compose(ArrayList<LogMedia> media, String message, String title) {
        startActivityForResult(new Intent(this, AddMoreForNewsLetter.class)
                .putExtra("images", media).putExtra("description", message).putExtra("title", title)
                .putExtra("ActivityType", type), ACTION_ADD_MORE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != ACTION_ADD_MORE) return;
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        almanac = new Almanac();
        almanac.remarks = data.getStringExtra("title");
        almanac.setReference(data.getStringExtra("description"));
        almanac.getMediaList().addAll((ArrayList<LogMedia>) data.getSerializableExtra("images"));
        almanac.setDescription(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(System.currentTimeMillis()));
        almanac.setSessionNumber(type);
        send();
    }

    private void send() {
        if (!NetworkUtils.isConnected(mContext)) {
            ToastUtils.showToast(mContext, R.string.internet);
            return;
        }
        retryButton.setVisibility(View.GONE);
        statusText.setText("Sending...");
        disableEvents();
        startService(new Intent(mContext, PostingService.class).putExtra("almanac", (java.io.Serializable) almanac));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("almanac", almanac);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
        super.onDestroy();
    }

    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("percentage")) {
                statusText.setText("Sending..." + intent.getIntExtra("percentage", 0) + "%");
            } else if (intent.hasExtra("result")) {
                enableEvents();
                if (intent.getIntExtra("result", 0) == 1) {
                    ToastUtils.showToast(mContext, R.string.posted_successfully);
                    CreateNewsLetter.this.setResult(RESULT_OK);
                    finish();
                } else {
                    statusText.setText(R.string.posting_failed);
                    retryButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
