/*
 * A day of album media as a row of the xUtils table momentsInfo and as a Parcelable. Every field
 * is a column and every column is parcelled, and the parcel constructor reads them in the order
 * writeToParcel writes them.
 */
package com.obsavel.album.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One day of the album's media, kept in the album database: its date, how many media it holds,
 * and the draft slideshow made of it.
 */
@Table(name = "momentsInfo")
public class MomentsInfo implements Parcelable {
    /**
     * Assigned by the database when the row is saved.
     */
    @Column(name = "id", isId = true, autoGen = true)
    public int id;
    /** the day, as ImageDetailInfo.date */
    @Column(name = "dateStr")
    public String dateStr;
    @Column(name = "imageCount")
    public int imageCount;
    /** 1 when a draft slideshow of the day is saved at draftPath */
    @Column(name = "isDraft")
    public int isDraft;
    @Column(name = "draftPath")
    public String draftPath;

    public MomentsInfo() {
    }

    /**
     * Mirrors writeToParcel field by field; a field added to one must be added at the same place
     * in the other.
     */
    protected MomentsInfo(Parcel in) {
        id = in.readInt();
        dateStr = in.readString();
        imageCount = in.readInt();
        isDraft = in.readInt();
        draftPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(dateStr);
        dest.writeInt(imageCount);
        dest.writeInt(isDraft);
        dest.writeString(draftPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by the platform to rebuild a MomentsInfo from an Intent or Bundle.
     */
    public static final Creator<MomentsInfo> CREATOR = new Creator<MomentsInfo>() {
        @Override
        public MomentsInfo createFromParcel(Parcel in) {
            return new MomentsInfo(in);
        }

        @Override
        public MomentsInfo[] newArray(int size) {
            return new MomentsInfo[size];
        }
    };
}
