/*
 * Envelope of a JPush custom message: handleMsg compares MsgType with the three constants to pick
 * the class that MsgPayload is parsed into.
 */
package com.belnofen.tais.entity;

import com.google.gson.JsonElement;

public class MdlPushScope {
    public static final String _MSG_TYPE_FRIEND_HANDLE = "FriendHandle";
    public static final String _MSG_TYPE_CHAT_CONTROL = "ChatControl";
    public static final String _MSG_TYPE_CHAT_MSG = "ChatMsg";

    public String MsgType;
    /**
     * 消息负载, 需要按MsgType做第二次的反序列化
     */
    public JsonElement MsgPayload;
}
