/*
 * Holds a paper's id and name, readable as fields or through accessors, and uses the name as its
 * list label. It crosses screens as a Parcelable: writeToParcel puts the id and then the name, and
 * the Parcel constructor reads them back in that same order, which both sides must keep.
 */
package com.zennolix.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A subject paper of a class section. Filled by hand or by Gson from {"id", "name"}.
 */
public class Paper implements Parcelable {

    public int id;
    public String name;

    public Paper() {
    }

    public Paper(int id, String name) {
        this.id = id;
        this.name = name;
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
     * List label.
     */
    @Override
    public String toString() {
        return name;
    }

    protected Paper(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public static final Creator<Paper> CREATOR = new Creator<Paper>() {
        @Override
        public Paper createFromParcel(Parcel in) {
            return new Paper(in);
        }

        @Override
        public Paper[] newArray(int size) {
            return new Paper[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }
}
