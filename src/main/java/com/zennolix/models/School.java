package com.zennolix.models;

import android.os.Parcel;
import android.os.Parcelable;

public class School implements Parcelable {


    public int schoolId;
    public String schoolName;
    public String schoolCode;
    /**
     * Base URL of the school's server.
     */
    public String url;

    public School() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns schoolName as is, so null when it is unset.
     */
    @Override
    public String toString() {
        return schoolName;
    }

    /**
     * The parcel order is id, code, name, url, which differs from the declaration order. Read and write
     * must keep that same order.
     */
    protected School(Parcel in) {
        schoolId = in.readInt();
        schoolCode = in.readString();
        schoolName = in.readString();
        url = in.readString();
    }

    public static final Creator<School> CREATOR = new Creator<School>() {
        @Override
        public School createFromParcel(Parcel in) {
            return new School(in);
        }

        @Override
        public School[] newArray(int size) {
            return new School[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(schoolId);
        dest.writeString(schoolCode);
        dest.writeString(schoolName);
        dest.writeString(url);
    }
}
