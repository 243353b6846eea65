/*
 * Holds a user's profile and account data as strings, and can be passed through an Android Parcel.
 * The only public constructor sets sex alone, leaving every other field null until assigned; the
 * protected Parcel constructor restores all sixteen fields.
 */
package com.belnofen.tais.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MdlUser implements Parcelable {

    /**
     * 用户Code
     */
    public String userCode;

    /**
     * 用户账户
     */
    public String identificationCode;

    /**
     * 用户密码
     */
    public String passWord;

    /**
     * 用户昵称
     */
    public String nickName;

    /**
     * 用户电话
     */
    public String userPhone;

    /**
     * 角色类型
     */
    public String roleType;

    /**
     * 头像
     */
    public String photo;

    /**
     * 用户Mail
     */
    public String userEmail;

    /**
     * 用户性别
     */
    public String sex;

    /**
     * 用户出生日期
     */
    public String birthday;

    /**
     * 用户地址
     */
    public String address;

    /**
     * 个性签名
     */
    public String autograph;

    /**
     * 备注
     */
    public String remark;

    /**
     * 生效标识 【0：无效，1：有效】
     */
    public String validind;

    /**
     * IM的token
     */
    public String imToken;

    /**
     * 用户积分
     */
    public String userIntegral;

    /**
     * As the only public constructor, it makes callers supply a sex value, though null is
     * accepted.
     */
    public MdlUser(String sex) {
        this.sex = sex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * All sixteen fields are written as strings in declaration order; since a Parcel stores no
     * names, a new field must go in at the same position here and in the Parcel constructor, or
     * every later field is read shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userCode);
        dest.writeString(this.identificationCode);
        dest.writeString(this.passWord);
        dest.writeString(this.nickName);
        dest.writeString(this.userPhone);
        dest.writeString(this.roleType);
        dest.writeString(this.photo);
        dest.writeString(this.userEmail);
        dest.writeString(this.sex);
        dest.writeString(this.birthday);
        dest.writeString(this.address);
        dest.writeString(this.autograph);
        dest.writeString(this.remark);
        dest.writeString(this.validind);
        dest.writeString(this.imToken);
        dest.writeString(this.userIntegral);
    }

    /**
     * Mirrors writeToParcel with one read per field; readString returns null for fields written as
     * null, so unset values survive the round trip.
     */
    protected MdlUser(Parcel in) {
        this.userCode = in.readString();
        this.identificationCode = in.readString();
        this.passWord = in.readString();
        this.nickName = in.readString();
        this.userPhone = in.readString();
        this.roleType = in.readString();
        this.photo = in.readString();
        this.userEmail = in.readString();
        this.sex = in.readString();
        this.birthday = in.readString();
        this.address = in.readString();
        this.autograph = in.readString();
        this.remark = in.readString();
        this.validind = in.readString();
        this.imToken = in.readString();
        this.userIntegral = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild a user, for example from an Intent extra or a
     * Bundle.
     */
    public static final Parcelable.Creator<MdlUser> CREATOR = new Parcelable.Creator<MdlUser>() {
        @Override
        public MdlUser createFromParcel(Parcel source) {
            return new MdlUser(source);
        }

        @Override
        public MdlUser[] newArray(int size) {
            return new MdlUser[size];
        }
    };

}
