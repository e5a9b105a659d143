/*
 * Holds one record made of ids, counters, text fields and a list of attached LogMedia items. It
 * moves between Android components either as a Parcel or through Java serialization. A Parcel
 * carries values without names, so the Parcel constructor and writeToParcel must walk the same
 * fields in the same order. That order is the seven leading ints, then five strings, the media
 * list, and then the remaining fields, including those declared at the end of the class.
 */
package com.zennolix.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Almanac implements Serializable, Parcelable {

    public int schoolId;
    public int termId = 0;
    public int sessionNumber = 0;
    public int periodIndex = 0;
    public int sortOrder = 0;
    public int status = 0;
    /**
     * flags starts at 1 while the other leading ints start at 0; it is parcelled as a plain int,
     * so any value survives a round trip.
     */
    public int flags = 1;

    public String title;
    public String description;
    public String subject;
    public String remarks;
    public String location;

    /**
     * Starts as an empty list so new objects can take media without a null check. getMediaList
     * returns this same list, so changes made through it change the record.
     */
    public ArrayList<LogMedia> mediaList = new ArrayList<>();

    public String category;
    public int priority;
    public String content;
    public String summary;
    public String startDate;
    public String endDate;
    public String reference;

    public Almanac() {}

    public void setPeriodIndex(int periodIndex) {
        this.periodIndex = periodIndex;
    }



    public String getCategory() {
        return category;
    }

    public int getSessionNumber() {

        return sessionNumber;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getPriority() {
        return priority;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getReference() {
        return reference;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSessionNumber(int sessionNumber) {
        this.sessionNumber = sessionNumber;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<LogMedia> getMediaList() {
        return mediaList;
    }

    public int getTermId() {
        return termId;
    }

    public String getSummary() {
        return summary;
    }

    public int getPeriodIndex() {
        return periodIndex;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }



    public void setDescription(String description) {
        this.description = description;
    }



    public void setTermId(int termId) {
        this.termId = termId;
    }



    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Inserting, removing or
     * reordering one read shifts every later value into the wrong field, such as a string being
     * read where an int was written.
     */
    protected Almanac(Parcel in) {
        schoolId = in.readInt();
        termId = in.readInt();
        sessionNumber = in.readInt();
        periodIndex = in.readInt();
        sortOrder = in.readInt();
        status = in.readInt();
        flags = in.readInt();

        title = in.readString();
        description = in.readString();
        subject = in.readString();
        remarks = in.readString();
        location = in.readString();

        // createTypedArrayList rebuilds each element with LogMedia.CREATOR; if a null list was
        // written, this yields null rather than an empty list.
        mediaList = in.createTypedArrayList(LogMedia.CREATOR);

        category = in.readString();
        priority = in.readInt();
        content = in.readString();
        summary = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        reference = in.readString();

        // These fields are declared after writeToParcel but sit in the middle of the parcel
        // layout; their place in the read and write sequence, not in the source, is what counts.
        detailLine1 = in.readString();
        detailLine2 = in.readString();
        detailLine3 = in.readString();
        detailLine4 = in.readString();

        viewCount = in.readInt();
        likeCount = in.readInt();
        shareCount = in.readInt();

        minScore = in.readInt();
        maxScore = in.readInt();
        passMark = in.readInt();
        weight = in.readInt();

        createdBy = in.readString();
        updatedBy = in.readString();
        deviceInfo = in.readString();
        version = in.readInt();
        checksum = in.readString();

        rank = in.readInt();
        tag = in.readString();
    }

    /**
     * Rebuilds records from a parcel, for example from Intent extras; newArray only allocates an
     * array of nulls for typed array reads.
     */
    public static final Creator<Almanac> CREATOR = new Creator<Almanac>() {
        @Override
        public Almanac createFromParcel(Parcel in) {
            return new Almanac(in);
        }

        @Override
        public Almanac[] newArray(int size) {
            return new Almanac[size];
        }
    };

    /**
     * The int parameter named flags shadows the field of the same name, so the field must be
     * written as this.flags; plain flags would store the parcel write flags instead.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(schoolId);
        dest.writeInt(termId);
        dest.writeInt(sessionNumber);
        dest.writeInt(periodIndex);
        dest.writeInt(sortOrder);
        dest.writeInt(status);
        dest.writeInt(this.flags);

        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(subject);
        dest.writeString(remarks);
        dest.writeString(location);

        // writeTypedList writes the size and then each LogMedia through its own writeToParcel, so
        // LogMedia's layout is nested inside this one.
        dest.writeTypedList(mediaList);

        dest.writeString(category);
        dest.writeInt(priority);
        dest.writeString(content);
        dest.writeString(summary);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(reference);

        dest.writeString(detailLine1);
        dest.writeString(detailLine2);
        dest.writeString(detailLine3);
        dest.writeString(detailLine4);

        dest.writeInt(viewCount);
        dest.writeInt(likeCount);
        dest.writeInt(shareCount);

        dest.writeInt(minScore);
        dest.writeInt(maxScore);
        dest.writeInt(passMark);
        dest.writeInt(weight);

        dest.writeString(createdBy);
        dest.writeString(updatedBy);
        dest.writeString(deviceInfo);
        dest.writeInt(version);
        dest.writeString(checksum);

        dest.writeInt(rank);
        dest.writeString(tag);
    }

    public String detailLine1;
    public String detailLine2;
    public String detailLine3;
    public String detailLine4;

    /**
     * Counters default to 0 for objects built with the no-argument constructor; the Parcel
     * constructor overwrites them with whatever was written.
     */
    public int viewCount = 0;
    public int likeCount = 0;
    public int shareCount = 0;

    public int minScore;
    public int maxScore;
    public int passMark;
    public int weight;

    public String createdBy;
    public String updatedBy;
    public String deviceInfo;
    public int version;
    public String checksum;

    public int rank = 0;
    /**
     * tag defaults to an empty string for new objects, but a null tag that was written to a parcel
     * is read back as null.
     */
    public String tag = "";
}
