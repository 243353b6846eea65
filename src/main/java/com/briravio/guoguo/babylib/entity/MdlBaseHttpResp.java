/*
 * Generic Gson envelope for server replies, holding a status code, status text, an error message
 * and a typed data payload. Code starts at -1000, so a reply without "status" keeps that value
 * after parsing.
 */
package com.briravio.guoguo.babylib.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 响应实体基类
 * @param <T>
 */
public class MdlBaseHttpResp<T> {
    /**
     * 响应状态码
     */
    @SerializedName("status")
    public int Code=-1000;
    /**
     * 服务器返回的消息
     */
    @SerializedName("statusText")
    public String Message;

    @SerializedName("resMsg")
    public String errorMessage;
    /**
     * 泛型主体数据
     */
    @SerializedName("data")
    public T Data;

    @Override
    public String toString() {
        return "MdlBaseHttpResp{" +
                "Code=" + Code +
                ", Message='" + Message + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", Data=" + Data +
                '}';
    }
}
