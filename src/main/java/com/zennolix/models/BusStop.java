/*
 * Holds a stop's address and map position and writes both into a Parcel, so stops can pass between
 * screens. The Parcel constructor reads them back in the order writeToParcel wrote them.
 */
package com.zennolix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A stop of a bus route. Passed to the map screen as Parcelable ("stops_list").
 */
public class BusStop implements Parcelable {

    private String address;
    private LatLng latLng;

    public BusStop() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    protected BusStop(Parcel in) {
        address = in.readString();
        // A flag byte says whether coordinates follow. The arguments are read left to right,
        // latitude then longitude, as they were written, and a stop without a position comes back
        // with latLng null.
        if (in.readByte() != 0) {
            latLng = new LatLng(in.readDouble(), in.readDouble());
        }
    }

    public static final Creator<BusStop> CREATOR = new Creator<BusStop>() {
        @Override
        public BusStop createFromParcel(Parcel in) {
            return new BusStop(in);
        }

        @Override
        public BusStop[] newArray(int size) {
            return new BusStop[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeByte((byte) (latLng != null ? 1 : 0));
        if (latLng != null) {
            dest.writeDouble(latLng.latitude);
            dest.writeDouble(latLng.longitude);
        }
    }
}
