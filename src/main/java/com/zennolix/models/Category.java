/*
 * Holds a menu or category entry and copies it through a Parcel. writeToParcel and the Parcel
 * constructor must list id, name and icon in the same order, or the fields come back mixed up.
 */
package com.zennolix.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A menu entry (dashboard tile, side drawer row) or an e-shop category: an id, a name and a
 * drawable icon.
 */
public class Category implements Parcelable {

    public int id;
    private String name;
    /**
     * Drawable resource id, written to the Parcel as a plain int.
     */
    private int icon;

    public Category() {
    }

    /**
     * The arguments come as id, icon, name, which is not the order the fields take in the Parcel.
     */
    public Category(int id, int icon, String name) {
        this.id = id;
        this.icon = icon;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    protected Category(Parcel in) {
        id = in.readInt();
        name = in.readString();
        icon = in.readInt();
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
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
        dest.writeInt(icon);
    }
}
