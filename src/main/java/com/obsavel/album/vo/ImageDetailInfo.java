package com.obsavel.album.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo or video of the album, as read from MediaStore and kept in the album database.
 */
public class ImageDetailInfo implements Parcelable {
    /** MediaStore id */
    public int id;
    public String path;
    /** 0 video, 1 image */
    public int type;
    /** 1 media row, 2 favourite row */
    public int imageType;
    public long favouriteTime;
    public String md5Path;
    /** ms */
    public long addedTime;
    /** ms */
    public long modifiedTime;
    /** day of addedTime */
    public String date;
    /** bytes */
    public long size;
    /** ms */
    public long duration;
    public String bucketName;
    public String tag;
    /** 1 selected */
    public int selectState;
    /** 1 deleted */
    public int isDelete;

    public ImageDetailInfo() {
    }

    protected ImageDetailInfo(Parcel in) {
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
        return 0;
    }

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
