/*
 * Carries one live channel's title, plan, stream URL and remaining viewing time in milliseconds.
 * As a Parcelable it can travel in an Intent between the list fragment and the full-screen player.
 */
package com.zennolix.fragments.livestreaming;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class StreamChannel implements Parcelable {
    public String title;
    public String plan;
    public String apiUrl;
    /**
     * Package-private and mutable; the inline countdown and the full-screen screen both reduce it.
     */
    long timeLeft;

    /**
     * Reads the fields in the same order writeToParcel writes them. Changing one order without the
     * other mixes up the fields.
     */
    protected StreamChannel(Parcel in) {
        title = in.readString();
        plan = in.readString();
        apiUrl = in.readString();
        timeLeft = in.readLong();
    }

    public StreamChannel() {

    }

    public static final Creator<StreamChannel> CREATOR = new Creator<StreamChannel>() {
        @Override
        public StreamChannel createFromParcel(Parcel in) {
            return new StreamChannel(in);
        }

        @Override
        public StreamChannel[] newArray(int size) {
            return new StreamChannel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        // Serves as the label in the channel sheet and in the filter text.
        return title +"(" + plan + ")";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(plan);
        dest.writeString(apiUrl);
        dest.writeLong(timeLeft);
    }
}
