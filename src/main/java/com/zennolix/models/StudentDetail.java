package com.zennolix.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A student's record in the student log: its fields, its document slots and the approval state.
 * Passed to the editor dialog as Parcelable ("StudentDetails").
 */
public class StudentDetail implements Parcelable {

    public ArrayList<StudentKeyValue> fields = new ArrayList<>();
    public ArrayList<StudentLogMedia> attachments = new ArrayList<>();
    /**
     * isUpdateAttachment: 1 when the documents may be changed.
     */
    public int updateAttachment;
    public String approvalRemark;
    public String approvalStatus;

    public StudentDetail() {
    }

    /**
     * A deep copy, so edits to it leave this one unchanged.
     */
    @Override
    public StudentDetail clone() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            StudentDetail copy = new StudentDetail(parcel);
            // offset is not parceled by StudentKeyValue
            for (int i = 0; i < fields.size(); i++) {
                copy.fields.get(i).offset = fields.get(i).offset;
            }
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    protected StudentDetail(Parcel in) {
        fields = in.createTypedArrayList(StudentKeyValue.CREATOR);
        attachments = in.createTypedArrayList(StudentLogMedia.CREATOR);
        updateAttachment = in.readInt();
        approvalRemark = in.readString();
        approvalStatus = in.readString();
    }

    public static final Creator<StudentDetail> CREATOR = new Creator<StudentDetail>() {
        @Override
        public StudentDetail createFromParcel(Parcel in) {
            return new StudentDetail(in);
        }

        @Override
        public StudentDetail[] newArray(int size) {
            return new StudentDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(fields);
        dest.writeTypedList(attachments);
        dest.writeInt(updateAttachment);
        dest.writeString(approvalRemark);
        dest.writeString(approvalStatus);
    }
}
