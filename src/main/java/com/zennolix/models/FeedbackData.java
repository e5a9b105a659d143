/*
 * Holds one feedback entry with a rating, text, names, an optional LogMedia attachment, vote
 * counts and ordering fields, and parcels it for passing between components. The attachment is
 * nested as a full Parcelable, so its own layout sits inside this one, between subjectName and
 * visibility.
 */
package com.zennolix.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedbackData implements Parcelable {

    public FeedbackData() {
    }

    public int feedbackId;
    public int rating;
    public String feedbackTitle;
    public String comments;
    public String parentName;
    public String teacherName;
    public String subjectName;
    public LogMedia attachment;
    public int visibility;
    public String createdAt;
    public int replyCount;
    public String reviewerNote;
    public String resolution;
    /**
     * Vote counts start at 0 for new entries; a parcelled copy takes whatever values were written.
     */
    public int upvotes = 0;
    public int downvotes = 0;
    public String feedbackCategory;
    public int feedbackPriority;
    public int sortIndex;

    /**
     * Every read mirrors one write in writeToParcel in both type and order.
     */
    protected FeedbackData(Parcel in) {
        feedbackId = in.readInt();
        rating = in.readInt();
        feedbackTitle = in.readString();
        comments = in.readString();
        parentName = in.readString();
        teacherName = in.readString();
        subjectName = in.readString();
        // readParcelable needs a class loader that can find LogMedia; it returns null when a null
        // attachment was written.
        attachment = in.readParcelable(LogMedia.class.getClassLoader());
        visibility = in.readInt();
        createdAt = in.readString();
        replyCount = in.readInt();
        reviewerNote = in.readString();
        resolution = in.readString();
        upvotes = in.readInt();
        downvotes = in.readInt();
        feedbackCategory = in.readString();
        feedbackPriority = in.readInt();
        sortIndex = in.readInt();
    }

    public static final Creator<FeedbackData> CREATOR = new Creator<FeedbackData>() {
        @Override
        public FeedbackData createFromParcel(Parcel in) {
            return new FeedbackData(in);
        }

        @Override
        public FeedbackData[] newArray(int size) {
            return new FeedbackData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(feedbackId);
        dest.writeInt(rating);
        dest.writeString(feedbackTitle);
        dest.writeString(comments);
        dest.writeString(parentName);
        dest.writeString(teacherName);
        dest.writeString(subjectName);
        // writeParcelable stores the class name before the object so the reader can locate
        // LogMedia.CREATOR; the outer flags are passed down unchanged.
        dest.writeParcelable(attachment, flags);
        dest.writeInt(visibility);
        dest.writeString(createdAt);
        dest.writeInt(replyCount);
        dest.writeString(reviewerNote);
        dest.writeString(resolution);
        dest.writeInt(upvotes);
        dest.writeInt(downvotes);
        dest.writeString(feedbackCategory);
        dest.writeInt(feedbackPriority);
        dest.writeInt(sortIndex);
    }
}
