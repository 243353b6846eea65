/*
 * Receives JPush callbacks and turns custom messages into event-bus posts. onMessage passes the
 * raw text to handleMsg, which parses the envelope first and then parses its payload a second
 * time, into the class chosen by MsgType. For friend actions it posts an MdlEventBus with an
 * action code; for chat it posts a converted MdlImMessage. onConnected posts event 208 with the
 * registration ID once the connection is up, and the tab activity uploads that ID; the other
 * overrides only call super and log.
 */
package com.belnofen.tais.service;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageService;

import com.belnofen.tais.entity.MdlImMessage;
import com.belnofen.tais.entity.MdlPushChat;
import com.belnofen.tais.entity.MdlPushFriendHandle;
import com.belnofen.tais.entity.MdlPushScope;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import util.JsonUtils;
import util.Logger;
import bus.EventBusHelper;

/**
 * 极光推送自定义报文
 * 实时消息/接收相关
 */
public class JPushCustomMsgService extends JPushMessageService {
    /**
     * JPush 自定义报文, 展开处理
     *
     * @param msg 自定义报文字符串
     */
    private void handleMsg(String msg) {
        // First stage: a null envelope is logged and the message is dropped.
        MdlPushScope pushScope = JsonUtils.fromJson(msg, MdlPushScope.class);
        if (pushScope == null) {
            Logger.d("推送内容反序列化失败1-----------------------------");
            return;
        }
        // TextUtils.equals accepts a null MsgType, and a type that matches none of the three
        // branches is dropped without any log.
        if (TextUtils.equals(pushScope.MsgType, MdlPushScope._MSG_TYPE_FRIEND_HANDLE)) {
            MdlPushFriendHandle friendHandle = JsonUtils.fromJson(pushScope.MsgPayload, MdlPushFriendHandle.class);
            if (friendHandle == null) {
                Logger.d("推送内容反序列化失败2-----------------------------");
                return;
            }
            // -100 stays when FriendAction matches none of the four constants, and that value is
            // still logged and posted.
            int eventType = -100;
            switch (friendHandle.FriendAction) {
                case MdlPushFriendHandle.ACTION_APPLY:
                    eventType = 0xF001;
                    break;
                case MdlPushFriendHandle.ACTION_AGREE:
                    eventType = 0xF002;
                    break;
                case MdlPushFriendHandle.ACTION_REFUSE:
                    eventType = 0xF004;
                    break;
                case MdlPushFriendHandle.ACTION_DELETE:
                    eventType = 0xF008;
                    break;
            }
            Logger.e("好友处理类型:%X %s fromEmail:%s", eventType, friendHandle.FriendAction, friendHandle.FromUserEmail);
            // For every friend action the event data is the acting user's email, not the whole
            // payload.
            EventBusHelper.post(new MdlEventBus(eventType, friendHandle.FromUserEmail));
        } else if (TextUtils.equals(pushScope.MsgType, MdlPushScope._MSG_TYPE_CHAT_CONTROL)) {
            MdlPushChat pushChat = JsonUtils.fromJson(pushScope.MsgPayload, MdlPushChat.class);
            if (pushChat == null) {
                Logger.d("推送内容反序列化失败3-----------------------------");
                return;
            }
            // A control message marked for history goes out under the same 0xF020 code as a
            // ChatMsg, so listeners receive it as ordinary chat; otherwise it is posted as 0xF010.
            if (pushChat.show2ChatMsgHistory) {
                // 显示为对话消息
                EventBusHelper.post(new MdlEventBus(0xF020, MdlImMessage.getImMsgFromPushChat(pushChat)));
            } else {
                // 控制消息
                EventBusHelper.post(new MdlEventBus(0xF010, MdlImMessage.getImMsgFromPushChat(pushChat)));
            }
        } else if (TextUtils.equals(pushScope.MsgType, MdlPushScope._MSG_TYPE_CHAT_MSG)) {
            // A ChatMsg payload is always posted as 0xF020, whatever its show2ChatMsgHistory flag
            // says.
            MdlPushChat pushChat = JsonUtils.fromJson(pushScope.MsgPayload, MdlPushChat.class);
            if (pushChat == null) {
                Logger.d("推送内容反序列化失败3-----------------------------");
                return;
            }
            EventBusHelper.post(new MdlEventBus(0xF020, MdlImMessage.getImMsgFromPushChat(pushChat)));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.e("极光--JPushCustomMsgService--onCreate");
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        super.onConnected(context, isConnected);
        Logger.e("极光--onConnected:%s", isConnected);
        // Posts 208 only when the connection comes up, not when it drops; TabBLEActivity answers
        // 208 by uploading the registration ID to the server.
        if (isConnected) {
            EventBusHelper.post(new MdlEventBus(208, JPushInterface.getRegistrationID(context)));
        }
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        super.onRegister(context, registrationId);
        Logger.e("极光--onRegister:%s", registrationId);
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        Logger.e("极光--onMessage:%s", customMessage.toString());
        // Only the message body is parsed; the other CustomMessage fields appear only in the
        // toString log above.
        String msg = customMessage.message;
        handleMsg(msg);
    }
}
