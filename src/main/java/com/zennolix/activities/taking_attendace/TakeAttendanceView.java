/*
 * Contract between the teacher attendance screen and its presenter. The presenter reads the date,
 * time slot, attendance type and the mutable student list through it, and drives progress,
 * buttons, adapter and refresh.
 */
package com.zennolix.activities.taking_attendace;

import com.zennolix.models.StudentAttendance;

import java.util.ArrayList;

public interface TakeAttendanceView {

    void showProgress();

    void hideProgress();

    TakeAttendanceByTeacher getActivity();

    void refreshAttendance();

    String getAttendanceDate();

    int getTimeSlotId();

    void updateButtons(int isPreviousEdit, boolean isDisabled);

    void setSubmitVisibility(int visibility);

    ArrayList<StudentAttendance> getStudentList();

    void setAdapter();

    void setPreviousEdit(int isPreviousEdit);

    boolean isAttendanceLocked();

    int getAttendanceType();
}
