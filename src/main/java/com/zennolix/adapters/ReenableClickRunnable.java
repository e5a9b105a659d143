/*
 * Turns clicking back on for the given view when run, ending the pause LeaveMenuListener starts
 * when it opens its popup.
 */
package com.zennolix.adapters;

import android.view.View;

class ReenableClickRunnable implements Runnable {
    final LeaveMenuListener menuListener;
    final View view;

    ReenableClickRunnable(LeaveMenuListener menuListener, View v) {
        this.menuListener = menuListener;
        view = v;
    }

    @Override
    public void run() {
        view.setClickable(true);
    }
}
