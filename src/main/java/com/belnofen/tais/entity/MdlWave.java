/*
 * Describes one wave record with its owner, name, duration, data, counts, display info, local file
 * path and play state, and can be sent through an Android Parcel. The three boxed number fields
 * may be null, so the Parcel format writes a presence byte before each of them. The reader checks
 * that byte to decide whether a value follows. writeToParcel and the Parcel constructor must keep
 * the same field order.
 */
package com.belnofen.tais.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MdlWave implements Parcelable {

    /**
     * 波形编码
     */
    public String waveCode;

    /**
     * 用户Code
     */
    public String userCode;

    /**
     * 波形名称
     */
    public String waveName;

    /**
     * 持续时长
     */
    public Long waveTime;

    /**
     * 波形数据
     */
    public String waveData;

    /**
     * 波形点赞数量
     */
    public Integer waveZan;

    /**
     * 波形类型 ["0" 预设波形, "1" 收藏波形, "2" 我的波形]
     */
    public String waveType;

    /**
     * 波形评论数量
     */
    public Integer waveCo;

    /**
     * 波形评论类型
     */
    public String waveCotype;

    /**
     * 波形点赞类型
     */
    public String zanType;

    /**
     * 波形下载类型
     */
    public String downType;

    /**
     * 头像
     */
    public String photo;

    /**
     * 用户昵称
     */
    public String nickName;

    /**
     * 创建时间：yyyyMMdd
     */
    public String createTime;

    /**
     * 创建时间戳
     */
    public long createTs;

    /**
     *  是否播放
     */
    public boolean isPlay;

    /**
     * 本地波形文件路径
     */
    public String localWaveFilePath;

    public MdlWave() {
    }

    /**
     * Prints only six fields; userCode, the counts, the type strings and the timestamps do not
     * appear.
     */
    @Override
    public String toString() {
        return "MdlWave{" +
                "waveCode='" + waveCode + '\'' +
                ", waveName='" + waveName + '\'' +
                ", waveTime=" + waveTime +
                ", waveData='" + waveData + '\'' +
                ", isPlay='" + isPlay + '\'' +
                ", localWaveFilePath='" + localWaveFilePath + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.waveCode);
        dest.writeString(this.userCode);
        dest.writeString(this.waveName);
        // A Parcel cannot hold a null long, so a flag byte comes first: a null waveTime writes
        // just 0, while 5000 writes 1 and then the long 5000.
        if (this.waveTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.waveTime);
        }
        dest.writeString(this.waveData);
        // Same presence-byte scheme as waveTime, with an int payload.
        if (this.waveZan == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.waveZan);
        }
        dest.writeString(this.waveType);
        if (this.waveCo == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.waveCo);
        }
        dest.writeString(this.waveCotype);
        dest.writeString(this.zanType);
        dest.writeString(this.downType);
        dest.writeString(this.photo);
        dest.writeString(this.nickName);
        dest.writeString(this.createTime);
        // createTs is a primitive long, so it is written directly with no presence byte, and an
        // unset value travels as 0.
        dest.writeLong(this.createTs);
        // The boolean is stored as a byte, 1 for true and 0 for false.
        dest.writeByte(this.isPlay ? (byte) 1 : (byte) 0);
        dest.writeString(this.localWaveFilePath);
    }

    protected MdlWave(Parcel in) {
        this.waveCode = in.readString();
        this.userCode = in.readString();
        this.waveName = in.readString();
        // Reads the presence byte first and consumes a long only when it is non-zero, which keeps
        // the read position aligned with what writeToParcel produced.
        if (in.readByte() == 0) {
            this.waveTime = null;
        } else {
            this.waveTime = in.readLong();
        }
        this.waveData = in.readString();
        if (in.readByte() == 0) {
            this.waveZan = null;
        } else {
            this.waveZan = in.readInt();
        }
        this.waveType = in.readString();
        if (in.readByte() == 0) {
            this.waveCo = null;
        } else {
            this.waveCo = in.readInt();
        }
        this.waveCotype = in.readString();
        this.zanType = in.readString();
        this.downType = in.readString();
        this.photo = in.readString();
        this.nickName = in.readString();
        this.createTime = in.readString();
        this.createTs = in.readLong();
        // Any non-zero byte restores true.
        this.isPlay = in.readByte() != 0;
        this.localWaveFilePath = in.readString();
    }

    /**
     * Lets Android rebuild waves from a Parcel; newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<MdlWave> CREATOR = new Parcelable.Creator<MdlWave>() {
        @Override
        public MdlWave createFromParcel(Parcel source) {
            return new MdlWave(source);
        }

        @Override
        public MdlWave[] newArray(int size) {
            return new MdlWave[size];
        }
    };

}
