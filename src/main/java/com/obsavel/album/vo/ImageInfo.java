/*
 * An album folder as a row of the xUtils table imageInfo, and as a Parcelable that screens pass in
 * intents, as CameraActivity does with the folder extra. Only the annotated fields are stored;
 * selectState and details live only in memory and in parcels. The parcel constructor reads the
 * fields in the same order writeToParcel writes them, so the two must change together.
 */
package com.obsavel.album.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of the album: its name and path, its cover, and the media in it.
 */
@Table(name = "imageInfo")
public class ImageInfo implements Parcelable {
    /**
     * Filled in by the database when the row is saved, since autoGen is set.
     */
    @Column(name = "id", isId = true, autoGen = true)
    public int id;
    @Column(name = "name")
    public String name;
    /** the folder */
    @Column(name = "path")
    public String path;
    @Column(name = "coverPath")
    public String coverPath;
    @Column(name = "filePath")
    public String filePath;
    /** 1: photos and videos together */
    @Column(name = "type")
    public int type;
    @Column(name = "count")
    public int count;
    @Column(name = "lastModified")
    public long lastModified;
    @Column(name = "modifyTime")
    public long modifyTime;
    /** 1 selected */
    public int selectState;
    /**
     * Not a column, so a folder read from the table comes back with this empty list, while a
     * parcel does carry the media.
     */
    public List<ImageDetailInfo> details = new ArrayList<>();

    public ImageInfo() {
    }

    protected ImageInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        path = in.readString();
        coverPath = in.readString();
        filePath = in.readString();
        type = in.readInt();
        count = in.readInt();
        lastModified = in.readLong();
        modifyTime = in.readLong();
        selectState = in.readInt();
        // Replaces the default empty list with the list read from the parcel; a null list written
        // out comes back as null.
        details = in.createTypedArrayList(ImageDetailInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(coverPath);
        dest.writeString(filePath);
        dest.writeInt(type);
        dest.writeInt(count);
        dest.writeLong(lastModified);
        dest.writeLong(modifyTime);
        dest.writeInt(selectState);
        dest.writeTypedList(details);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
