/*
 * Payload of both ChatMsg and ChatControl pushes, with capitalized JSON keys set by
 * SerializedName. getImMsgFromPushChat copies every field into an MdlImMessage, and
 * show2ChatMsgHistory decides whether a control message is posted as chat or as control.
 */
package com.belnofen.tais.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class MdlPushChat {
    /**
     * 接收者邮箱
     */
    @SerializedName("ReceiverEmail")
    public String receiverEmail;
    /**
     * 发送者邮箱
     */
    @SerializedName("SenderEmail")
    public String senderEmail;
    /**
     * 是否需要显示出聊天信息
     */
    @SerializedName("Show2ChatMsgHistory")
    public boolean show2ChatMsgHistory;
    /**
     * 发送时间
     */
    @SerializedName("SendTime")
    public Date sendTime;
    /**
     * 聊天消息内容
     */
    @SerializedName("ChatMsgContent")
    public String chatMsgContent;
    /**
     * 聊天消息类型
     */
    @SerializedName("ChatMsgType")
    public int chatMsgType;
    /**
     * 聊天消息时长
     */
    @SerializedName("ChatMsgDuration")
    public int chatMsgDuration;
}
