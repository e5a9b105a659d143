/*
 * Describes one class section with a term year, class and section ids and names, a capacity and a
 * list of Paper items, and parcels it with the papers nested. Its toString builds the section's
 * label and reads a boolean app resource on every call to choose the format.
 */
package com.zennolix.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zennolix.common.ESchoolApp;
import com.zennolix.ho.R;

import java.util.ArrayList;

public class Specification implements Parcelable {

    public Specification() {
    }

    private int termYear;
    public int classId;
    public String className;
    private int sectionNumber;
    private String sectionName;
    private int capacity;
    private ArrayList<Paper> papers = new ArrayList<>();

    /**
     * The parcel order puts sectionNumber before className, which differs from the declaration
     * order; this constructor and writeToParcel must keep that same order.
     */
    protected Specification(Parcel in) {
        termYear = in.readInt();
        classId = in.readInt();
        sectionNumber = in.readInt();
        className = in.readString();
        sectionName = in.readString();
        capacity = in.readInt();
        papers = in.createTypedArrayList(Paper.CREATOR);
    }

    public static final Creator<Specification> CREATOR = new Creator<Specification>() {
        @Override
        public Specification createFromParcel(Parcel in) {
            return new Specification(in);
        }

        @Override
        public Specification[] newArray(int size) {
            return new Specification[size];
        }
    };


    public String getClassName() {
        return className;
    }

    public int getTermYear() {
        return termYear;
    }

    public ArrayList<Paper> getPapers() {
        return papers;
    }

    public String getSectionName() {

        return sectionName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setTermYear(int termYear) {
        this.termYear = termYear;
    }


    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setSectionNumber(int sectionNumber) {
        this.sectionNumber = sectionNumber;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    @Override
    public String toString() {
        // Reads the resource through the application context on each call, so that context must
        // exist whenever toString runs.
        boolean removeLabel = ESchoolApp.getAppContext()
                .getResources()
                .getBoolean(R.bool.is_remove_class_label);

        if (removeLabel) {
            // With the flag set, class 5 with section A gives 5-A, and an empty section gives just
            // 5.
            return className + (TextUtils.isEmpty(sectionName) ? "" : "-" + sectionName);
        }

        // A class named All Class, in any letter case, is returned unchanged, with no prefix or
        // section.
        if (!TextUtils.isEmpty(this.className) && this.className.equalsIgnoreCase("All Class")) {
            return className;
        }

        // An empty class name gives an empty string. Otherwise Class is prefixed unless the name
        // already starts with it (case-sensitive), so 5 with section B gives Class 5-B.
        return TextUtils.isEmpty(className) ? "" : ((className.startsWith("Class") ? "" : "Class " ) + className + (TextUtils.isEmpty(sectionName) ? "" : "-" + sectionName));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(termYear);
        dest.writeInt(classId);
        dest.writeInt(sectionNumber);
        dest.writeString(className);
        dest.writeString(sectionName);
        dest.writeInt(capacity);
        dest.writeTypedList(papers);
    }


}
