/*
 * Pairs a key and a value with start and end indexes and an offset, and parcels them for passing
 * between components. The parcel holds the two strings followed by the two indexes, and the Parcel
 * constructor reads them back in that order.
 */
package com.zennolix.models;

import android.os.Parcel;
import android.os.Parcelable;

public class StudentKeyValue implements Parcelable {

    public String key;
    public String value;
    public int startIndex;
    public int endIndex;
    public int offset;

    protected StudentKeyValue(Parcel in) {
        key = in.readString();
        value = in.readString();
        startIndex = in.readInt();
        endIndex = in.readInt();
    }

    public static final Creator<StudentKeyValue> CREATOR = new Creator<StudentKeyValue>() {
        @Override
        public StudentKeyValue createFromParcel(Parcel in) {
            return new StudentKeyValue(in);
        }

        @Override
        public StudentKeyValue[] newArray(int size) {
            return new StudentKeyValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
        dest.writeInt(startIndex);
        dest.writeInt(endIndex);
    }

    /**
     * Stores all five arguments as given; with no no-argument constructor, every instance starts
     * from explicit values or a parcel.
     */
    public StudentKeyValue(String key, String value, int startIndex, int endIndex, int offset) {
        this.key = key;
        this.value = value;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.offset = offset;
    }

}
