/*
 * Holds a vehicle's id, name, contact person and contact number, all set through the four-argument
 * constructor, and carries them between screens as a Parcelable. writeToParcel writes id, name,
 * person and number in that order, and the Parcel constructor reads them in the same order; a new
 * field must be added at the same place in both.
 */
package com.zennolix.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A school vehicle: its number (name) and contact. Passed to the map screen as Parcelable.
 */
public class Vehicle implements Parcelable {

    public int id;
    public String name;
    public String contactPerson;
    public String contactNumber;

    public Vehicle(int id, String name, String contactPerson, String contactNumber) {
        this.id = id;
        this.name = name;
        this.contactPerson = contactPerson;
        this.contactNumber = contactNumber;
    }

    protected Vehicle(Parcel in) {
        id = in.readInt();
        name = in.readString();
        contactPerson = in.readString();
        contactNumber = in.readString();
    }

    public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel in) {
            return new Vehicle(in);
        }

        @Override
        public Vehicle[] newArray(int size) {
            // Called by the platform when it unparcels arrays; every slot starts null.
            return new Vehicle[size];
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
        dest.writeString(contactPerson);
        dest.writeString(contactNumber);
    }
}
