/*
 * Pairs a JPush IM Message with an int position; the no-arg constructor leaves position at 0 and
 * message null.
 */
package com.belnofen.tais.entity;

import cn.jpush.im.android.api.model.Message;

public class MdlJPushImMessage {

    public int       position;
    public Message message;

    public MdlJPushImMessage() { }

    public MdlJPushImMessage(int position, Message message) {
        this.position = position;
        this.message = message;
    }

}
