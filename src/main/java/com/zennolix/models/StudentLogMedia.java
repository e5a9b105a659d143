package com.zennolix.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A document slot of a student's record: its field name, the server path held in value, whether
 * it is required, and the attached file once there is one.
 */
public class StudentLogMedia implements Parcelable {

    public String name;
    public String value;
    public int isRequired;
    /**
     * Null while the slot is empty.
     */
    public LogMedia logMedia;

    public StudentLogMedia(String name, String value, int isRequired) {
        this.name = name;
        this.value = value;
        this.isRequired = isRequired;
    }

    protected StudentLogMedia(Parcel in) {
        name = in.readString();
        value = in.readString();
        isRequired = in.readInt();
        logMedia = in.readParcelable(LogMedia.class.getClassLoader());
    }

    public static final Creator<StudentLogMedia> CREATOR = new Creator<StudentLogMedia>() {
        @Override
        public StudentLogMedia createFromParcel(Parcel in) {
            return new StudentLogMedia(in);
        }

        @Override
        public StudentLogMedia[] newArray(int size) {
            return new StudentLogMedia[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
        dest.writeInt(isRequired);
        dest.writeParcelable(logMedia, flags);
    }
}
