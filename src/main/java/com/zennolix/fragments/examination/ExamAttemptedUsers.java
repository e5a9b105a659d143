/*
 * Shows the users who attempted one exam question set, whose id comes from the launching intent's
 * "qns_id" extra (0 if absent). onCreate binds the views and attaches the adapter, then starts a
 * single request through ApiRequest. The callback parses the response's "result" array with Gson
 * into AttemptedUser objects and gives them to the adapter. An empty result, an unsuccessful
 * response or any parsing error shows the empty view or a toast instead.
 */
package com.zennolix.fragments.examination;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolix.activities.BaseActivity;
import com.zennolix.adapters.OnlineExamAdapter2;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.models.AttemptedUser;
import com.zennolix.networkOperations.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.util.ToastUtils;

public class ExamAttemptedUsers extends BaseActivity {

    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private MyTextView noRecordText;
    /**
     * Created with the activity so it can be attached to the RecyclerView in onCreate, before any
     * data arrives.
     */
    private OnlineExamAdapter2 attemptedUsersAdapter = new OnlineExamAdapter2();

    private void loadAttemptedUsers() {
        ApiRequest.adminAttemptedQuestionList(this, getIntent().getIntExtra("qns_id", 0), new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean isSuccess, Object object) {
                // Hidden before parsing, so the spinner also stops when the response is malformed.
                progressBar.setVisibility(View.GONE);
                try {
                    // The response must be a JSON string; anything else throws and ends up in the
                    // catch below.
                    JSONObject jsonObject = new JSONObject((String) object);
                    if (jsonObject.getBoolean("success")) {

                        ArrayList<AttemptedUser> userList = new Gson().fromJson(
                                jsonObject.getJSONArray("result").toString(),
                                new TypeToken<List<AttemptedUser>>() {
                                }.getType());
                        attemptedUsersAdapter.addExams(userList);
                        attemptedUsersAdapter.notifyDataSetChanged();

                        // A successful response with an empty array still shows the empty view,
                        // with the default text set in onCreate.
                        if (attemptedUsersAdapter.getItemCount() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // An unsuccessful response replaces the default text with the server's
                        // "message".
                        noRecordText.setText(jsonObject.getString("message"));
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including a missing "success" or "result" key, shows the
                    // generic internet error, and the empty view stays hidden.
                    ToastUtils.showToast(mContext, R.string.internet_error);
                }
            }
        });
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_attempted_users);
        setupToolbar();

        progressBar = findViewById(R.id.mProgressBar);
        emptyLayout = findViewById(R.id.llEmptyView);
        noRecordText = findViewById(R.id.tvNoRecord);
        noRecordText.setText(R.string.record_not_found);
        RecyclerView recyclerView = findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(attemptedUsersAdapter);

        // Runs last because the callback uses the views bound above.
        loadAttemptedUsers();
    }

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setElevation(sizes.scaleInt(20));
        toolbar.setTitle(R.string.attempted_users);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
    }
}
