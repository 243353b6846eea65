/*
 * Chat message shown in a conversation; a pushed chat becomes one through getImMsgFromPushChat,
 * which copies each push field across.
 */
package com.belnofen.tais.entity;

import java.util.Date;

/**
 * 好友会话消息实体类
 */
public class MdlImMessage {
    /**
     * Values for msgDirect: receive marks a message that came from the other side, send marks one
     * this user wrote.
     */
    public static final String MSG_DIRECT_RECEIVE = "receive";
    public static final String MSG_DIRECT_SEND = "send";

    /**
     * 消息的发送者邮箱
     */
    public String senderEmail;
    /**
     * 消息的接收者邮箱
     */
    public String receiverEmail;
    /**
     * "send","receive" 区分是自己发送的还是自己接收的消息
     */
    public String msgDirect;
    /**
     * 聊天消息的类型
     */
    public int msgType;
    /**
     * 消息内容
     */
    public String msgContent;
    /**
     * 消息持续时长
     */
    public int msgDuration;

    /**
     * 消息创建时间
     */
    public Date msgCreateTime;
    /**
     * 索引位置
     */
    public int position;
    /**
     * 是否需要显示到聊天消息记录中
     */
    public boolean show2ChatMsgHistory;

    /**
     * Builds a new message from a push. Direction is always set to receive, and position keeps its
     * default of 0 because the push carries no index.
     */
    public static MdlImMessage getImMsgFromPushChat(MdlPushChat pushChat) {
        MdlImMessage msgHistory = new MdlImMessage();
        msgHistory.msgContent = pushChat.chatMsgContent;
        msgHistory.msgCreateTime = pushChat.sendTime;
        msgHistory.msgDirect = MSG_DIRECT_RECEIVE;
        msgHistory.msgDuration = pushChat.chatMsgDuration;
        msgHistory.msgType = pushChat.chatMsgType;
        msgHistory.receiverEmail = pushChat.receiverEmail;
        msgHistory.senderEmail = pushChat.senderEmail;
        msgHistory.show2ChatMsgHistory = pushChat.show2ChatMsgHistory;
        return msgHistory;
    }
}
