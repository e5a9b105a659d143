package com.zennolix.networkOperations;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zennolix.common.ESchoolApp;
import com.zennolix.ho.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.util.RequestInfo;
import network.ApiCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import user.UserInfo;

/**
 * Runs one request to the school's server (OkHttp, off the main thread) and reports it to an
 * ApiCallback on the main thread: onStart, then onSuccess with the reply body or onFailure, then
 * onFinish. A failure also goes to the ErrorListener with its exception.
 */
public class NetworkRequest {

    /** APP1: path is relative to the school's server; TINYURL: path is a complete URL. */
    public enum ApiTarget {APP1, TINYURL}

    public interface ErrorListener {
        void onError(Exception error);
    }

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    private final ApiCallback callback;
    private boolean silent;
    private ErrorListener errorListener;
    private Call call;

    public NetworkRequest(Activity activity, ApiCallback callback) {
        this.context = activity;
        this.callback = callback;
    }

    /** A request with no screen behind it; silent ones are not logged. */
    public NetworkRequest(ApiCallback callback, boolean silent) {
        this.context = null;
        this.callback = callback;
        this.silent = silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /** Adds the user, school, device and app-version fields (RequestInfo) every request carries. */
    public static void addCommonFields(Context context, FormBody.Builder builder, UserInfo userInfo) {
        Bundle data = RequestInfo.getInstance(context).toBundle();
        // fields the caller set (a user_id before login) keep the caller's value
        FormBody set = builder.build();
        for (int i = 0; i < set.size(); i++) {
            data.remove(set.name(i));
        }
        for (String key : data.keySet()) {
            builder.add(key, String.valueOf(data.get(key)));
        }
    }

    /**
     * @param server a school code (filled into R.string.server_url_pattern) or a base URL
     * @param isGet  GET without a body, else POST of the form
     */
    public void execute(String path, String server, FormBody formBody, boolean isGet, ApiTarget target) {
        callback.onStart();
        try {
            String url = target == ApiTarget.TINYURL ? path : baseUrl(server) + path;
            Request.Builder builder = new Request.Builder().url(url);
            if (!isGet) {
                builder.post(formBody);
            }
            if (!silent) {
                Log.d("NetworkRequest", (isGet ? "GET " : "POST ") + url);
            }
            call = client.newCall(builder.build());
        } catch (IllegalArgumentException e) {
            deliver(null, e);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    deliver(response.body().string(), null);
                } catch (IOException e) {
                    deliver(null, e);
                } finally {
                    response.close();
                }
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                deliver(null, e);
            }
        });
    }

    private String baseUrl(String server) {
        if (server == null) {
            throw new IllegalArgumentException("no server for the request");
        }
        if (server.contains("://")) {
            return server.endsWith("/") ? server : server + "/";
        }
        // A request with no screen behind it reads the pattern through the application.
        return String.format((context != null ? context : ESchoolApp.getAppContext()).getString(R.string.server_url_pattern), server);
    }

    private void deliver(String body, Exception error) {
        mainHandler.post(() -> {
            if (call != null && call.isCanceled()) {
                return;
            }
            if (error == null) {
                callback.onSuccess(body);
            } else {
                if (!silent) {
                    Log.w("NetworkRequest", "request failed", error);
                }
                if (errorListener != null) {
                    errorListener.onError(error);
                }
                callback.onFailure();
            }
            callback.onFinish();
        });
    }

    /** Drops the request; its callback is not called any more. */
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
