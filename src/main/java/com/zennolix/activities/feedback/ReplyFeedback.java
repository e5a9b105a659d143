package com.zennolix.activities.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.zennolix.activities.BaseActivity;
import com.zennolix.ho.R;
import com.zennolix.models.ChatUser;
import com.zennolix.models.FeedbackData;
import com.zennolix.networkOperations.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.util.ToastUtils;
import network.NetworkUtils;
import schooldata.AlmanacParser;
import user.UserInfo;

/**
 * Staff side of a feedback thread with one parent (extra "ChatUser"): lists the thread
 * (feedback/feedbackListV2) and sends a reply (feedback/saveFeedbackV2, sent_to_user_id). Reports
 * RESULT_OK once a reply was sent, so the users list reloads (request 2225).
 */
public class ReplyFeedback extends BaseActivity {
    private ChatUser chatUser;
    private UserInfo userInfo;
    private final ArrayList<String> messages = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText messageField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_feedback);
        chatUser = getIntent().getParcelableExtra("ChatUser");
        userInfo = UserInfo.getInstance(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(chatUser.displayName);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages);
        ((ListView) findViewById(R.id.lvMessages)).setAdapter(adapter);
        messageField = findViewById(R.id.etMessage);
        findViewById(R.id.ivSend).setOnClickListener(v -> sendReply());
        loadThread();
    }

    private void loadThread() {
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.showToast(this, R.string.internet);
            return;
        }
        ApiRequest.getFeedbackList(this, userInfo, chatUser.userId, chatUser.groupId, 0, "", 0, (success, response) -> {
            if (!success) return;
            try {
                JSONArray lists = new JSONObject((String) response).getJSONObject("result").getJSONArray("lists");
                messages.clear();
                for (int i = lists.length() - 1; i >= 0; i--) {
                    FeedbackData data = AlmanacParser.parseFeedback(lists.getJSONObject(i));
                    messages.add(data.subjectName + ": " + data.parentName + "\n" + data.feedbackTitle);
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void sendReply() {
        String text = messageField.getText().toString().trim();
        if (text.isEmpty()) return;
        FeedbackData data = new FeedbackData();
        data.parentName = text;
        data.replyCount = chatUser.userId;
        ApiRequest.saveFeedback(this, data, 0, userInfo, (success, response) -> {
            if (success) {
                messageField.setText("");
                setResult(Activity.RESULT_OK);
                loadThread();
            } else
                ToastUtils.showToast(this, R.string.internet_error);
        });
    }
}
