package com.zennolix.activities.creation;

import android.animation.Animator;

import app.util.AnimationEndAdapter;

class SwipeOutAnimationListener extends AnimationEndAdapter {
    final DeleteResponseHandler responseHandler;

    SwipeOutAnimationListener(DeleteResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Runs after the swipe-out ends. It removes the deleted item from where it now stands in the
        // list, then rebinds every row so their positions refresh.
        // The list's own item animator may end (cancel) the swipe while it lays out, when the
        // adapter must not be notified: the removal runs just after.
        CreateHomework homework = responseHandler.confirmHandler.clickHandler.homework;
        responseHandler.confirmHandler.itemHolder.itemView.post(() -> {
        int position = homework.almanacs.indexOf(responseHandler.confirmHandler.almanac);
        if (position < 0) {
            return;
        }
        homework.almanacs.remove(position);
        (homework.homeworkAdapter).notifyItemRemoved(position);
        (homework.homeworkAdapter).notifyItemRangeChanged(0, homework.almanacs.size());
        });
    }
}
