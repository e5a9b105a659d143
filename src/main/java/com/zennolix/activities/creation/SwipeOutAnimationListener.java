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
        // Runs after the swipe-out ends. It removes the item at the position captured when delete
        // was tapped, then rebinds every row so their positions refresh.
        // The list's own item animator may end (cancel) the swipe while it lays out, when the
        // adapter must not be notified: the removal runs just after.
        CreateHomework homework = responseHandler.confirmHandler.clickHandler.homework;
        responseHandler.confirmHandler.itemHolder.itemView.post(() -> {
        homework.almanacs.remove(responseHandler.confirmHandler.position);
        (homework.homeworkAdapter).notifyItemRemoved(responseHandler.confirmHandler.position);
        (homework.homeworkAdapter).notifyItemRangeChanged(0, homework.almanacs.size());
        });
    }
}
