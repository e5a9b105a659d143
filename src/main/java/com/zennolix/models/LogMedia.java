/*
 * Describes one media item with ids, paths, text, duration, a storage location and a selection
 * flag, and moves it by Parcel or by Java serialization. It is the element type of media fields
 * and lists in other models, which nest its parcel layout inside their own. The storage location
 * enum is parcelled by its ordinal, with -1 standing for null.
 */
package com.zennolix.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import storage.StorageLocation;

public class LogMedia implements Serializable, Parcelable {
    public int mediaId = 0;
    /**
     * New items start with sequence 1, scale 1 and parentId -1, while the other ints start at 0;
     * parcelled copies take the written values instead.
     */
    public int sequence = 1;
    public String thumbnailPath;
    public int durationSeconds = 0;
    public int scale = 1;
    public int parentId = -1;
    public String url;
    public String title;

    public String path;

    public String fileName;
    public String caption;

    public String description = "";
    /**
     * source defaults to StorageLocation.LOCAL for new items, but it is null after a parcel round
     * trip if null was written.
     */
    public StorageLocation source = StorageLocation.LOCAL;
    public boolean isSelected = false;


    public String getCaption() {
        return caption;
    }

    public int getMediaId() {
        return mediaId;
    }

    public int getSequence() {
        return sequence;
    }

    public String getDescription() {
        return description;
    }

    public LogMedia() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public StorageLocation getSource() {
        return source;
    }

    public int getParentId() {

        return parentId;
    }

    public String getUrl() {

        return url;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }



    public void setDescription(String description) {
        this.description = description;
    }



    public void setFileName(String filename) {
        this.fileName = filename;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setSource(StorageLocation source) {
        this.source = source;
    }

    /**
     * Returns the title itself, which is null when no title was set.
     */
    @Override
    public String toString() {
        return title;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setUrl(String url) {
        this.url = url;
    }



    /**
     * Reads in the same order writeToParcel writes, ending with the source ordinal and the
     * selection byte.
     */
    protected LogMedia(Parcel in) {
        mediaId = in.readInt();
        sequence = in.readInt();
        thumbnailPath = in.readString();
        durationSeconds = in.readInt();
        scale = in.readInt();
        parentId = in.readInt();
        url = in.readString();
        title = in.readString();

        this.path = in.readString();

        fileName = in.readString();
        caption = in.readString();
        description = in.readString();
        int sourceOrdinal = in.readInt();
        // The ordinal indexes StorageLocation.values(), so it depends on the enum's constant
        // order. A written 0 maps back to the first declared constant, and an ordinal past the end
        // throws ArrayIndexOutOfBoundsException.
        source = (sourceOrdinal == -1) ? null : StorageLocation.values()[sourceOrdinal];
        isSelected = in.readByte() != 0;
    }

    public static final Creator<LogMedia> CREATOR = new Creator<LogMedia>() {
        @Override
        public LogMedia createFromParcel(Parcel in) {
            return new LogMedia(in);
        }

        @Override
        public LogMedia[] newArray(int size) {
            return new LogMedia[size];
        }
    };



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediaId);
        dest.writeInt(sequence);
        dest.writeString(thumbnailPath);
        dest.writeInt(durationSeconds);
        dest.writeInt(scale);
        dest.writeInt(parentId);
        dest.writeString(url);
        dest.writeString(title);

        dest.writeString(path);

        dest.writeString(fileName);
        dest.writeString(caption);
        dest.writeString(description);
        dest.writeInt(source == null ? -1 : source.ordinal());
        // isSelected travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
