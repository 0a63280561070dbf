/*
 * Record type that xUtils persists through its @Table and @Column annotations and that Android
 * passes between components as a Parcelable. tag and selectState have no @Column, so they are
 * parcelled but never stored. The Parcel constructor and writeToParcel must handle the same fields
 * in the same order.
 */
package com.obsavel.album.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One photo or video of the album, as read from MediaStore and kept in the album database.
 */
@Table(name = "imageDetailInfo")
public class ImageDetailInfo implements Parcelable {
    /** the row in the album database: one medium has a media row and may have a favourite row */
    @Column(name = "rowId", isId = true, autoGen = true)
    public int rowId;
    /** MediaStore id */
    @Column(name = "id")
    public int id;
    /**
     * Absolute file path from MediaStore.
     */
    @Column(name = "path")
    public String path;
    /** 0 video, 1 image */
    @Column(name = "type")
    public int type;
    /** 1 media row, 2 favourite row */
    @Column(name = "imageType")
    public int imageType;
    /**
     * When the favourite row was made.
     */
    @Column(name = "favouriteTime")
    public long favouriteTime;
    @Column(name = "md5Path")
    public String md5Path;
    /** ms */
    @Column(name = "addTime")
    public long addedTime;
    /** ms */
    @Column(name = "modifiedTime")
    public long modifiedTime;
    /** day of addedTime */
    @Column(name = "date")
    public String date;
    /** bytes */
    @Column(name = "size")
    public long size;
    /** ms */
    @Column(name = "duration")
    public long duration;
    @Column(name = "bucketName")
    public String bucketName;
    /**
     * Not stored; used only while the record is in memory or parcelled.
     */
    public String tag;
    /** 1 selected */
    public int selectState;
    /** 1 deleted */
    @Column(name = "isDelete")
    public int isDelete;

    public ImageDetailInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, so a new field has to be added to both at
     * the same position.
     */
    protected ImageDetailInfo(Parcel in) {
        rowId = in.readInt();
        id = in.readInt();
        path = in.readString();
        type = in.readInt();
        imageType = in.readInt();
        favouriteTime = in.readLong();
        md5Path = in.readString();
        addedTime = in.readLong();
        modifiedTime = in.readLong();
        date = in.readString();
        size = in.readLong();
        duration = in.readLong();
        bucketName = in.readString();
        tag = in.readString();
        selectState = in.readInt();
        isDelete = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rowId);
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeInt(type);
        dest.writeInt(imageType);
        dest.writeLong(favouriteTime);
        dest.writeString(md5Path);
        dest.writeLong(addedTime);
        dest.writeLong(modifiedTime);
        dest.writeString(date);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeString(bucketName);
        dest.writeString(tag);
        dest.writeInt(selectState);
        dest.writeInt(isDelete);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    /**
     * Parcelable looks this field up by its name, CREATOR.
     */
    public static final Creator<ImageDetailInfo> CREATOR = new Creator<ImageDetailInfo>() {
        @Override
        public ImageDetailInfo createFromParcel(Parcel in) {
            return new ImageDetailInfo(in);
        }

        @Override
        public ImageDetailInfo[] newArray(int size) {
            return new ImageDetailInfo[size];
        }
    };
}
