/*
 * Opens a popup of the seven leave titles anchored to the tapped option icon and hands a pick to
 * LeaveItemClickListener, which updates the user and row position carried here.
 */
package com.zennolix.adapters;

import android.view.View;
import android.widget.PopupMenu;

import com.zennolix.models.User;

class LeaveMenuListener implements View.OnClickListener {
    final User user;
    final int position;
    final AttendanceAdapter2 adapter;

    LeaveMenuListener(AttendanceAdapter2 adapter, User user, int position) {
        this.adapter = adapter;
        this.user = user;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // ignore repeated taps for a moment
        v.setClickable(false);
        // ReenableClickRunnable turns clicking back on after 200 ms.
        v.postDelayed(new ReenableClickRunnable(this, v), 200);
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        // These titles must match getLeaveTypeCode exactly, or the stored code becomes -1.
        popup.getMenu().add("Half Day");
        popup.getMenu().add("Full Day");
        popup.getMenu().add("Medical Leave");
        popup.getMenu().add("Preparation Leave");
        popup.getMenu().add("Activity Leave");
        popup.getMenu().add("First Half Day");
        popup.getMenu().add("Second Half Day");
        popup.setOnMenuItemClickListener(new LeaveItemClickListener(this));
        popup.show();
    }
}
