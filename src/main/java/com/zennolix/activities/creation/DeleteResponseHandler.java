/*
 * Handles the server reply to a delete. It first hides the progress frame and re-enables events
 * whatever the outcome. On success it slides the row left by its full width over 300 ms;
 * SwipeOutAnimationListener then removes the entry. Otherwise the server's message is shown, and a
 * parse error or failed request shows a generic error toast.
 */
package com.zennolix.activities.creation;

import android.view.View;

import com.zennolix.ho.R;
import com.zennolix.networkOperations.ApiRequest;

import org.json.JSONObject;

import app.util.ToastUtils;

class DeleteResponseHandler implements ApiRequest.ApiRequestListener {
    final DeleteConfirmHandler confirmHandler;

    DeleteResponseHandler(DeleteConfirmHandler confirmHandler) {
        this.confirmHandler = confirmHandler;
    }

    @Override
    public void result(boolean isOk, Object response) {
        confirmHandler.itemHolder.progressFrame.setVisibility(View.GONE);
        confirmHandler.clickHandler.homework.enableEvents();

        if (isOk) {
            try {
                JSONObject object = new JSONObject((String) response);
                if (object.getBoolean("success")) {
                    confirmHandler.itemHolder.itemView.animate()
                            .translationX(-confirmHandler.itemHolder.itemView.getWidth())
                            .setListener(new SwipeOutAnimationListener(this))
                            .setDuration(300).start();
                } else {
                    ToastUtils.showToast(confirmHandler.clickHandler.homework.mContext, object.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(confirmHandler.clickHandler.homework.mContext, R.string.internet_error);
            }
        } else {
            ToastUtils.showToast(confirmHandler.clickHandler.homework.mContext, R.string.internet_error);
        }
    }
}
