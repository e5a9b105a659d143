/*
 * Carries one approval request, with its requester, reason, decision and attachment path, as
 * public fields. It moves between components by Parcel or by Java serialization. The parcel layout
 * is the three ints followed by the seven strings, and the Parcel constructor must read them back
 * in that same order.
 */
package com.zennolix.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Approval implements Parcelable, java.io.Serializable {
    public int requestId;
    public int statusCode;
    public int approverId;
    public String requesterName;
    public String requestDate;
    public String reason;
    public String remarks;
    public String decisionDate;
    public String approverName;
    public String attachmentPath;

    public Approval() {
    }

    /**
     * Each string may come back null when null was written, because readString mirrors
     * writeString; a reordered read would swap field contents.
     */
    protected Approval(Parcel in) {
        requestId = in.readInt();
        statusCode = in.readInt();
        approverId = in.readInt();
        requesterName = in.readString();
        requestDate = in.readString();
        reason = in.readString();
        remarks = in.readString();
        decisionDate = in.readString();
        approverName = in.readString();
        attachmentPath = in.readString();
    }

    /**
     * Rebuilds an Approval from a parcel, for example from Intent extras or a Bundle.
     */
    public static final Creator<Approval> CREATOR = new Creator<Approval>() {
        @Override
        public Approval createFromParcel(Parcel in) {
            return new Approval(in);
        }

        @Override
        public Approval[] newArray(int size) {
            return new Approval[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestId);
        dest.writeInt(statusCode);
        dest.writeInt(approverId);
        dest.writeString(requesterName);
        dest.writeString(requestDate);
        dest.writeString(reason);
        dest.writeString(remarks);
        dest.writeString(decisionDate);
        dest.writeString(approverName);
        dest.writeString(attachmentPath);
    }
}
