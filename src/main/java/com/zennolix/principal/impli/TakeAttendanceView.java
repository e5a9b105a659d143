package com.zennolix.principal.impli;

import com.zennolix.models.User;
import com.zennolix.principal.takeactions.TakeAttendanceByPrincipal;

import java.util.ArrayList;

/**
 * Screen contract that TakeAttendancePresenter drives. The screen owns the users list returned by
 * getUsersList().
 */
public interface TakeAttendanceView {

    void showProgress();

    void setNoRecordVisibility(int visibility);

    void hideProgress();

    void setEditVisibility(int i, boolean b);

    TakeAttendanceByPrincipal getActivity();

    ArrayList<User> getUsersList();

    void setDateLabelVisibility(int find);

    void setAdapter();

    void refreshAdapter();

    String getCurrentDate();

    boolean hasUnmarkedUsers();
}
