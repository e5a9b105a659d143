/*
 * Handles a pick from the leave popup built by LeaveMenuListener: for a user with status NONE it
 * sets selection 4 and the leave code for the chosen title, redraws that row and, outside fixed
 * mode, refreshes the presenter's no-record indicator.
 */
package com.zennolix.adapters;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.zennolix.models.AttendanceStatus;

import app.util.Logger;

class LeaveItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final LeaveMenuListener menuListener;

    LeaveItemClickListener(LeaveMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Users with any other status are left unchanged.
        if (menuListener.user.attendance_status == AttendanceStatus.NONE) {
            menuListener.user.selection = 4;
            // An unmatched title stores -1.
            menuListener.user.leave_type = AttendanceAdapter2.getLeaveTypeCode(item.getTitle().toString());
            Logger.log("leave_type=" + menuListener.user.leave_type);

            menuListener.adapter.notifyItemChanged(menuListener.position);
            if (!AttendanceAdapter2.isFixedList(menuListener.adapter)) {
                menuListener.adapter.presenter.setNoRecordVisibility(menuListener.adapter.presenter.hasUnmarkedUsers() ? View.VISIBLE : View.GONE);
            }

        }

        // True marks the pick as handled in every case.
        return true;
    }
}
