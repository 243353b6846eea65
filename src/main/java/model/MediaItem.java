/*
 * A mutable Parcelable record for one media item: ids, text tags, dimensions, rotation, favourite
 * flag, mime type, rating, duration, content Uri and file path. It is filled in through setters
 * and passed between Android components in a Parcel. A Parcel carries no field names, so
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order and
 * types. CREATOR is what Android uses to rebuild instances.
 */
package model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 媒体基本信息
 */
public class MediaItem implements Parcelable {

    private long id;
    private String title;
    private String artist; //艺术家
    private String album;  //专辑
    private int trackNumber; //轨道号
    private int width;
    private int height;
    private int rotation; //媒体旋转角度
    private boolean favorite;
    private String mimeType; //类型
    private float rating;
    private long duration; //时长
    private Uri uri;
    private String path;

    /**
     * Leaves numbers at 0, favorite false and object fields null until the setters fill them.
     */
    public MediaItem(){

    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public long getDuration() {
        return duration;
    }

    public Uri getUri() {
        return uri;
    }

    public long getId() {
        return id;
    }

    public int getRotation() {
        return rotation;
    }

    public int getHeight() {
        return height;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.artist);
        dest.writeString(this.album);
        dest.writeInt(this.trackNumber);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.rotation);
        // The flag travels as one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.favorite ? (byte) 1 : (byte) 0);
        dest.writeString(this.mimeType);
        dest.writeFloat(this.rating);
        dest.writeLong(this.duration);
        // writeParcelable also records the Uri's class name and accepts null, so a missing Uri
        // comes back null.
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.path);
    }

    /**
     * Reads in the order writeToParcel wrote: long, three strings, four ints, byte, string, float,
     * long, Parcelable, string. A new field must go at the same position in both methods, or every
     * later value is misread.
     */
    protected MediaItem(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.artist = in.readString();
        this.album = in.readString();
        this.trackNumber = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.rotation = in.readInt();
        this.favorite = in.readByte() != 0;
        this.mimeType = in.readString();
        this.rating = in.readFloat();
        this.duration = in.readLong();
        // Passing Uri's class loader lets the class name written above be resolved during
        // unmarshalling.
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.path = in.readString();
    }

    /**
     * Android finds this field by the exact name CREATOR; newArray lets it build typed arrays of
     * items.
     */
    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel source) {
            return new MediaItem(source);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
