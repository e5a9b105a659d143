/*
 * Describes one chat participant with ids, contact details and presence text. It is passed between
 * components only as a Parcelable, since unlike some sibling models it does not implement
 * Serializable. Reading and writing follow one order of three ints and then six strings.
 */
package com.zennolix.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatUser implements Parcelable {
    public int userId;
    public int role;
    public int groupId;

    public String displayName;
    public String email;
    public String phone;
    public String avatarUrl;

    public String lastSeen;
    public String userStatus;

    public ChatUser() {}

    /**
     * Each read must match the type and position of the matching write in writeToParcel; a
     * mismatch shifts every later field.
     */
    protected ChatUser(Parcel in) {
        userId = in.readInt();
        role = in.readInt();
        groupId = in.readInt();
        displayName = in.readString();
        email = in.readString();
        phone = in.readString();
        avatarUrl = in.readString();
        lastSeen = in.readString();
        userStatus = in.readString();
    }

    public static final Creator<ChatUser> CREATOR = new Creator<ChatUser>() {
        @Override
        public ChatUser createFromParcel(Parcel in) {
            return new ChatUser(in);
        }

        @Override
        public ChatUser[] newArray(int size) {
            return new ChatUser[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeInt(role);
        dest.writeInt(groupId);
        dest.writeString(displayName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(avatarUrl);
        dest.writeString(lastSeen);
        dest.writeString(userStatus);
    }
}
