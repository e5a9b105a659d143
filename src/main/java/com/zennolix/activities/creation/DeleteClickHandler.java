/*
 * Starts deleting a list entry: when the device is online it shows a cancelable confirmation
 * dialog, and otherwise it shows a toast. Confirming passes the row's holder, entry and position
 * to DeleteConfirmHandler.
 */
package com.zennolix.activities.creation;

import androidx.core.content.ContextCompat;

import com.zennolix.adapters.AlmanacAdapter2;
import com.zennolix.ho.R;
import com.zennolix.models.Almanac;

import com.afollestad.materialdialogs.MaterialDialog;

import network.NetworkUtils;

import app.util.ToastUtils;

class DeleteClickHandler implements AlmanacAdapter2.AlmanacListener {

    /**
     * The screen whose context, user and list the delete chain uses.
     */
    final CreateHomework homework;

    DeleteClickHandler(CreateHomework homework) {
        this.homework = homework;
    }

    @Override
    public void onItemAction(final AlmanacAdapter2.AlmanacViewHolder itemHolder, final int position, final Almanac almanac) {
        if (NetworkUtils.isConnected(homework.mContext)) {
            new MaterialDialog.Builder(homework.mContext)
                    .title(R.string.delete_activity)
                    .content(R.string.delete_activity_msg)
                    .cancelable(true)
                    .contentColor(ContextCompat.getColor(homework.mContext, R.color.gray_737373))
                    .positiveText("Delete")
                    .onPositive(new DeleteConfirmHandler(this, itemHolder, almanac, position))
                    .negativeText("Cancel")
                    .show();
        } else {
            ToastUtils.showToast(homework.mContext, R.string.internet);
        }
    }
}
