package com.belnofen.tais.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 好友的类
 */
public class MdlImFriend {
    /**
     * 好友邮箱
     */
    @SerializedName("FriendUserEmail")
    public String friendUserEmail;
    /**
     * 好友昵称(备注名称)
     */
    @SerializedName("FriendUserNickname")
    public String friendUserNickname;
    /**
     * 聊天会话的, 最新聊天消息
     */
    @SerializedName("LatestChatMsg")
    public MdlImMessage latestChatMsg;
}
