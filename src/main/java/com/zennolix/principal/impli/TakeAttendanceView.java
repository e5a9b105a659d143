/*
 * Declares the callbacks a take-attendance screen offers: progress, submit and edit visibility,
 * the date label, adapter refreshes, the activity, its user list, date and unmarked check.
 */
package com.zennolix.principal.impli;

import com.zennolix.models.User;
import com.zennolix.principal.takeactions.TakeAttendanceByPrincipal;

import java.util.ArrayList;

public interface TakeAttendanceView {

    void showProgress();

    void setNoRecordVisibility(int visibility);

    void hideProgress();

    void setEditVisibility(int type, boolean hasRecordedStatus);

    TakeAttendanceByPrincipal getActivity();

    ArrayList<User> getUsersList();

    void setDateLabelVisibility(int type);

    void setAdapter();

    void refreshAdapter();

    String getCurrentDate();

    boolean hasUnmarkedUsers();
}
