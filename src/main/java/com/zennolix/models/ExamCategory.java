/*
 * Carries an exam category's id and name between screens through either interface. As Parcelable,
 * writeToParcel and the Parcel constructor copy id then name in that order; as Serializable, the
 * two instance fields are stored directly.
 */
package com.zennolix.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An exam category (term exam) marks are entered for. Passed both as Parcelable and as
 * Serializable.
 */
public class ExamCategory implements Parcelable, Serializable {

    private int id;
    private String name;

    public ExamCategory() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads id before name, matching writeToParcel; changing either side alone would misread the
     * parcel.
     */
    protected ExamCategory(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public static final Creator<ExamCategory> CREATOR = new Creator<ExamCategory>() {
        @Override
        public ExamCategory createFromParcel(Parcel in) {
            return new ExamCategory(in);
        }

        @Override
        public ExamCategory[] newArray(int size) {
            return new ExamCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }
}
