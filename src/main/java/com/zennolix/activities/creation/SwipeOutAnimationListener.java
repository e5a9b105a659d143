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
        CreateHomework homework = responseHandler.confirmHandler.clickHandler.homework;
        homework.almanacs.remove(responseHandler.confirmHandler.position);
        (homework.homeworkAdapter).notifyItemRemoved(responseHandler.confirmHandler.position);
        (homework.homeworkAdapter).notifyItemRangeChanged(0, homework.almanacs.size());
    }
}
