/*
 * Fetches the channel list for a StreamView and fills the view's own channel list from the JSON
 * reply. loadChannels first checks connectivity, then calls ApiRequest.getChannels. The callback
 * parses the reply, refills view.getChannels() and tells the view to show the channels, an error
 * message or an error toast. detach clears the view reference, so a reply that arrives later is
 * dropped and touches no destroyed view.
 */
package com.zennolix.fragments.livestreaming;

import com.zennolix.ho.R;
import com.zennolix.networkOperations.ApiRequest;

import java.util.concurrent.TimeUnit;

import network.NetworkUtils;

import views.StreamView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.ToastUtils;

public class ChannelPresenter {
    private StreamView view;
    public ChannelPresenter(StreamView streamView) {
        this.view = streamView;
    }

    /**
     * With no view attached, or no network connection, no request is made.
     */
    public void loadChannels() {
        if (view == null)
            return;
        if (!NetworkUtils.isConnected(view.getHomeScreen())) {
            ToastUtils.showMessage(view.getRootView(), R.string.internet);
            return;
        }

        ApiRequest.getChannels(view.getHomeScreen(), new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object response) {
                // The view may have been detached while the request was in flight.
                if (view == null)
                    return;
                view.hideLoading();
                if (success) {
                    try {
                        // The response is cast to String. A non-string response or malformed JSON
                        // throws, and the catch below turns it into the generic error toast.
                        JSONObject jsonObject = new JSONObject((String) response);
                        boolean status = jsonObject.getBoolean("success");
                        if (status) {
                            // The list is cleared only when the server reports success, so a
                            // failed reload keeps the old channels.
                            view.getChannels().clear();
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            JSONObject itemJsonObject;
                            // A missing key in any item throws mid-loop, which leaves the channels
                            // added so far in the list and shows the toast.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                itemJsonObject = jsonArray.getJSONObject(i);
                                StreamChannel channel = new StreamChannel();
                                channel.apiUrl = itemJsonObject.getString("api_url");
                                channel.title = itemJsonObject.getString("title");
                                channel.plan = itemJsonObject.getString("plan");
                                // time_left arrives in minutes and is stored in milliseconds, so
                                // 15 becomes 900000.
                                channel.timeLeft = TimeUnit.MINUTES.toMillis(itemJsonObject.getInt("time_left"));
                                view.getChannels().add(channel);
                            }

                            // A successful reply with an empty result array shows the
                            // not-available message instead of an empty list.
                            if(view.getChannels().size()>0) {
                                view.showChannels();
                            } else {
                                view.showError(view.getHomeScreen().getString(R.string.channel_details_not_available));
                            }
                        } else {
                            view.showError(jsonObject.getString("message"));
                        }
                        // Returning here skips the toast, which only failed requests and parse
                        // errors reach.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ToastUtils.showMessage(view.getRootView(), R.string.internet_error);
            }
        });

    }

    /**
     * Called when the fragment's view is destroyed, so the pending callback returns at its first
     * check.
     */
    public void detach() {
        view = null;
    }
}
