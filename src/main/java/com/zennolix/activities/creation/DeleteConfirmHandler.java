/*
 * Handles the confirm button. It shows the row's progress frame and disables events on the screen,
 * then asks the server to delete the entry by its schoolId. DeleteResponseHandler undoes the
 * progress frame and disabled events when the reply arrives.
 */
package com.zennolix.activities.creation;

import android.view.View;

import androidx.annotation.NonNull;

import com.zennolix.adapters.AlmanacAdapter2;
import com.zennolix.models.Almanac;
import com.zennolix.networkOperations.ApiRequest;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

class DeleteConfirmHandler implements MaterialDialog.SingleButtonCallback {
    final AlmanacAdapter2.AlmanacViewHolder itemHolder;
    final Almanac almanac;
    final int position;

    final DeleteClickHandler clickHandler;

    DeleteConfirmHandler(DeleteClickHandler clickHandler, AlmanacAdapter2.AlmanacViewHolder itemHolder, Almanac almanac, int position) {
        this.clickHandler = clickHandler;
        this.itemHolder = itemHolder;
        this.almanac = almanac;
        this.position = position;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        itemHolder.progressFrame.setVisibility(View.VISIBLE);
        clickHandler.homework.disableEvents();
        ApiRequest.deleteActivity(clickHandler.homework.mContext, clickHandler.homework.userInfo,
                almanac.schoolId, new DeleteResponseHandler(this));
    }
}
