/*
 * Payload of a FriendHandle push: the email of the user who acted and which of the four action
 * constants happened; handleMsg maps each action to an event code.
 */
package com.belnofen.tais.entity;

public class MdlPushFriendHandle {
    public static final String ACTION_APPLY = "APPLY";
    public static final String ACTION_AGREE = "AGREE";
    public static final String ACTION_REFUSE = "REFUSE";
    public static final String ACTION_DELETE = "DELETE";

    public String FromUserEmail;
    /**
     * APPLY, AGREE, REFUSE, DELETE
     */
    public String FriendAction;
}
