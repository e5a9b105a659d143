/*
 * Contract that the mark-entry presenter calls back into. It exposes the host activity and the
 * student list that the presenter fills and reads, plus hooks for progress, the empty view,
 * template selection and locks.
 */
package com.zennolix.activities.AddMark;

import android.widget.ProgressBar;

import com.zennolix.activities.BaseActivity;
import com.zennolix.customViews.MyTextView;
import com.zennolix.models.ClassStudent;
import com.zennolix.models.ExamCategory;
import com.zennolix.models.KeyValue;

import java.util.ArrayList;

public interface StudentMarkView {

    BaseActivity getActivity();

    void showProgress();

    void notifyStudentsChanged();

    void setEmptyVisibility(int visibility);

    void showExamCategories(ArrayList<ExamCategory> examCategories);

    void hideProgress();

    /**
     * The presenter clears, refills and later reads this list, so it must return the live backing
     * list rather than a copy.
     */
    ArrayList<ClassStudent> getStudents();

    void setMarksDisabled(int value);

    void setGradeDisabled(int value);

    void selectTemplate2(int index, KeyValue keyValue);

    void onMarksSubmitted();

    void showStudentDetails(ClassStudent student);

    boolean isMarksLocked();
    boolean isGradeLocked();
    void updateStudentRow(ClassStudent student, MyTextView tvGpa, ProgressBar pb);
}
