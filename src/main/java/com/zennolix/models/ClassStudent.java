/*
 * Holds one student's identity, class placement, attendance counts, scores, ranks and personal
 * details, and parcels them for passing between screens. Identity and rank fields are public,
 * while placement, attendance, score and most personal fields are private behind accessors. The
 * Parcel constructor and writeToParcel share one fixed sequence of strings, ints, floats and a
 * byte. Any added field must go into both at the same position.
 */
package com.zennolix.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassStudent implements Parcelable {

    /**
     * Leaves every field at its declared default: empty admissionNo and rollNumber, null names,
     * zero counts and -1 scores.
     */
    public ClassStudent() {
    }

    public String getAddress() {
        return address;
    }

    public int getAbsentDays() {
        return absentDays;
    }

    public int getPresentDays() {
        return presentDays;
    }

    public float getAverageScore() {
        return averageScore;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getHouseId() {
        return houseId;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public float getGpa() {
        return gpa;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public int getLateDays() {
        return lateDays;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAbsentDays(int absentDays) {
        this.absentDays = absentDays;
    }

    public void setPresentDays(int presentDays) {
        this.presentDays = presentDays;
    }

    public void setLeaveDays(int leaveDays) {
        this.leaveDays = leaveDays;
    }

    public void setClassLevel(int classLevel) {
        this.classLevel = classLevel;
    }

    public void setAverageScore(float averageScore) {
        this.averageScore = averageScore;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public void setHouseId(int houseId) {
        this.houseId = houseId;
    }

    public void setBloodGroup(String bloodGroup) {
        this.bloodGroup = bloodGroup;
    }

    public void setGpa(float gpa) {
        this.gpa = gpa;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setLateDays(int lateDays) {
        this.lateDays = lateDays;
    }

    // ===== Identity =====
    public String admissionNo = "";
    /**
     * admissionNo and rollNumber start as empty strings for new objects, while the four name
     * fields start as null.
     */
    public String rollNumber = "";
    public String firstName;
    public String lastName ;
    public String fatherName ;
    public String motherName ;

    // ===== Academic =====
    private int classLevel;
    private int sectionId;
    private int houseId;

    // ===== Attendance =====
    private int presentDays = 0;
    private int absentDays;
    private int lateDays;
    private int leaveDays = 0;

    // ===== Performance =====
    private float averageScore = -1f;
    /**
     * averageScore and gpa start at -1 rather than 0, so a fresh object can be told apart from one
     * whose score was set to 0. writeFloat and readFloat carry -1 through a parcel unchanged.
     */
    private float gpa          = -1f;

    // ===== Status =====
    private boolean isActive = false;

    // ===== Other =====
    public int classRank;
    public int sectionRank;
    private String bloodGroup;
    private String address;
    private String dateOfBirth;
    private String emergencyContact;
    public String photoUrl;

    /**
     * Reads in the same order writeToParcel writes: six name strings, seven ints for placement and
     * attendance, two floats, the active byte, two rank ints, then five strings.
     */
    protected ClassStudent(Parcel in) {
        admissionNo = in.readString();
        rollNumber = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        fatherName = in.readString();
        motherName = in.readString();
        classLevel = in.readInt();
        sectionId = in.readInt();
        houseId = in.readInt();
        presentDays = in.readInt();
        absentDays = in.readInt();
        lateDays = in.readInt();
        leaveDays = in.readInt();
        averageScore = in.readFloat();
        gpa = in.readFloat();
        // isActive travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        isActive = in.readByte() != 0;
        classRank = in.readInt();
        sectionRank = in.readInt();
        bloodGroup = in.readString();
        address = in.readString();
        dateOfBirth = in.readString();
        emergencyContact = in.readString();
        photoUrl = in.readString();
    }

    public static final Creator<ClassStudent> CREATOR = new Creator<ClassStudent>() {
        @Override
        public ClassStudent createFromParcel(Parcel in) {
            return new ClassStudent(in);
        }

        @Override
        public ClassStudent[] newArray(int size) {
            return new ClassStudent[size];
        }
    };

    /**
     * Writes fields in the fixed order the Parcel constructor reads; null strings are allowed and
     * come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(admissionNo);
        dest.writeString(rollNumber);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(fatherName);
        dest.writeString(motherName);
        dest.writeInt(classLevel);
        dest.writeInt(sectionId);
        dest.writeInt(houseId);
        dest.writeInt(presentDays);
        dest.writeInt(absentDays);
        dest.writeInt(lateDays);
        dest.writeInt(leaveDays);
        dest.writeFloat(averageScore);
        dest.writeFloat(gpa);
        dest.writeByte((byte) (isActive ? 1 : 0));
        dest.writeInt(classRank);
        dest.writeInt(sectionRank);
        dest.writeString(bloodGroup);
        dest.writeString(address);
        dest.writeString(dateOfBirth);
        dest.writeString(emergencyContact);
        dest.writeString(photoUrl);
    }
}
