/*
 * Describes one audio track, with artist, title, storage Uri, duration, size and album, and lets
 * it cross Android component boundaries as a Parcelable. writeToParcel and the Parcel constructor
 * must list the fields in the same order and with the same types.
 */
package com.belnofen.tais.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class MdlSong implements Parcelable{

    /**
     * 歌手
     */
    public String singer;

    /**
     * 歌名
     */
    public String name;

    /**
     * 在存储器上的路径
     */
    public Uri pathUri;

    /**
     * 时长
     */
    public int duration;

    /**
     * 大小
     */
    public long size;

    /**
     * 专辑名
     */
    public String album;

    /**
     * 专辑id
     */
    public int albumId;

    public MdlSong() {
    }

    @Override
    public String toString() {
        return "MdlSong{" +
                "singer='" + singer + '\'' +
                ", name='" + name + '\'' +
                ", pathUri=" + pathUri +
                ", duration=" + duration +
                ", size=" + size +
                ", album='" + album + '\'' +
                ", albumId=" + albumId +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.singer);
        dest.writeString(this.name);
        // The Uri is written as a nested Parcelable so it keeps its own type; a null pathUri is
        // allowed and reads back as null.
        dest.writeParcelable(this.pathUri, flags);
        dest.writeInt(this.duration);
        // size is a long and must be read with readLong; reading it as an int would shift every
        // later field.
        dest.writeLong(this.size);
        dest.writeString(this.album);
        dest.writeInt(this.albumId);
    }

    protected MdlSong(Parcel in) {
        this.singer = in.readString();
        this.name = in.readString();
        this.pathUri = in.readParcelable(Uri.class.getClassLoader());
        this.duration = in.readInt();
        this.size = in.readLong();
        this.album = in.readString();
        this.albumId = in.readInt();
    }

    /**
     * Android uses this to recreate tracks from a Parcel, for example when a list of MdlSong is
     * passed in an Intent.
     */
    public static final Parcelable.Creator<MdlSong> CREATOR = new Parcelable.Creator<MdlSong>() {
        @Override
        public MdlSong createFromParcel(Parcel source) {
            return new MdlSong(source);
        }

        @Override
        public MdlSong[] newArray(int size) {
            return new MdlSong[size];
        }
    };
}
