/*
 * Describes one exam skill by id, name, subject, description and level. An instance is built from
 * all five values at once or rebuilt from a parcel, since there is no no-argument constructor.
 */
package com.zennolix.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ExamSkill implements Parcelable {

    public int skillId;
    public String skillName;
    public String subjectName;
    public String skillDescription;
    public String level;

    /**
     * Stores the arguments as given, with no null or range checks.
     */
    public ExamSkill(int skillId, String skillName, String subjectName, String skillDescription, String level) {
        this.skillId = skillId;
        this.skillName = skillName;
        this.subjectName = subjectName;
        this.skillDescription = skillDescription;
        this.level = level;
    }

    /**
     * Reads the id first and then the four strings, matching the order writeToParcel uses.
     */
    protected ExamSkill(Parcel in) {
        skillId = in.readInt();
        skillName = in.readString();
        subjectName = in.readString();
        skillDescription = in.readString();
        level = in.readString();
    }

    public static final Creator<ExamSkill> CREATOR = new Creator<ExamSkill>() {
        @Override
        public ExamSkill createFromParcel(Parcel in) {
            return new ExamSkill(in);
        }

        @Override
        public ExamSkill[] newArray(int size) {
            return new ExamSkill[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(skillId);
        dest.writeString(skillName);
        dest.writeString(subjectName);
        dest.writeString(skillDescription);
        dest.writeString(level);
    }
}
