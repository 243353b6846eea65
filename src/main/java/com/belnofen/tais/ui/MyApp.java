/*
 * Application object that sets the static instance and runs component setup, but only in the app's
 * main process. It applies LocaleWrapper to the base context on attach and to the application
 * context on configuration changes, and installs MultiDex. initJMessage starts the JMessage client
 * and registers this object as its event receiver; the onEventMainThread handlers then pass each
 * contact, message and command event to the listener lists kept by the add and remove methods, and
 * turn a logout into an event-bus post.
 */
package com.belnofen.tais.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.CommandNotificationEvent;
import cn.jpush.im.android.api.event.ContactNotifyEvent;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageEvent;

import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import java.util.ArrayList;
import java.util.List;

import listeners.ChatMessageListener;
import listeners.ContactNotifyListener;

import base.AppContext;

import crash.CrashReporter;
import bus.EventBusHelper;
import startup.ComponentInitializer;
import util.EditTextUtil;
import util.LocaleWrapper;
import util.ToastUtil;

/**
 * instance is assigned in onCreate only in the main process, so in other processes it stays null.
 */
public class MyApp extends AppContext {

    /**
     * 实例
     */
    public static MyApp instance;

    /**
     * 联系人事件通知监听
     */
    private List<ContactNotifyListener> contactListeners = new ArrayList<>();

    /**
     * 消息通知监听
     */
    private List<ChatMessageListener> messageListeners = new ArrayList<>();

    private void initComponents() {
        ComponentInitializer.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapped context becomes the base, so resources read through it follow
        // LocaleWrapper's locale; MultiDex is installed here, as early as the application allows.
        super.attachBaseContext(LocaleWrapper.wrapContext(base));
        MultiDex.install(this);
    }

    /**
     * 添加消息监听
     */
    public void addMessageListener(ChatMessageListener listener) {
        // Adding the same listener twice is ignored, so each listener gets one call per event.
        if (!messageListeners.contains(listener))
            messageListeners.add(listener);
    }

    /**
     * 添加联系人通知事件监听
     */
    public void addContactListener(ContactNotifyListener listener) {
        if (!contactListeners.contains(listener))
            contactListeners.add(listener);
    }

    public void initBugly() {
        ToastUtil.logDebug("===========bugly-------init------：[%s]", "YOUR_BUGLY_APP_ID");
        CrashReporter.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * 初始化极光消息
     */
    public void initJMessage() {
        //初始化
        contactListeners = new ArrayList<>();
        // Both listener lists are recreated here, dropping any listener added before this call.
        messageListeners = new ArrayList<>();
        JMessageClient.setDebugMode(false);//为true便可在控制台查看log
        boolean init = JMessageClient.init(this, false);
        ToastUtil.logDebug("--------------JMessageClient.init的结果:%s", init);
        JMessageClient.setNotificationFlag(Integer.MIN_VALUE);
        // Once registered, this object receives JMessage events through its onEventMainThread
        // methods.
        JMessageClient.registerEventReceiver(this);
    }

    /**
     * 移除消息监听
     */
    public void removeMessageListener(ChatMessageListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * 移除联系人通知事件监听
     */
    public void removeContactListener(ContactNotifyListener listener) {
        contactListeners.remove(listener);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the locale wrapping to the application context after a configuration change.
        LocaleWrapper.wrapContext(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Other processes of the same app skip setup and leave instance null.
        if (TextUtils.equals(getPackageName(), EditTextUtil.getProcessName())) {
            instance = this;
            initHook();
            initComponents();
        }
    }

    /**
     * Listeners are called in the order they were added.
     */
    public void onEventMainThread(ContactNotifyEvent event) {
        if (!contactListeners.isEmpty()) {
            for (ContactNotifyListener listener : contactListeners) {
                listener.onContactNotify(event);
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Clears the static instance and stops receiving JMessage events.
        instance = null;
        JMessageClient.unRegisterEventReceiver(this);
    }

    public void onEventMainThread(LoginStateChangeEvent event) {
        final LoginStateChangeEvent.Reason reason = event.getReason();
        event.getMyInfo();

        switch (reason) {
            // Only a user_logout reason is handled, forwarded as event 32800 on the app's event
            // bus; other reasons are ignored.
            case user_logout:
                EventBusHelper.post(new MdlEventBus(32800));
                break;
        }
    }

    /**
     * Each chat message event goes to every registered message listener in order.
     */
    public void onEventMainThread(MessageEvent event) {
        if (!messageListeners.isEmpty()) {
            for (ChatMessageListener listener : messageListeners) {
                listener.onMessageEvent(event);
            }
        }
    }

    /**
     * Command notifications go to the same message listeners through onCommandNotification.
     */
    public void onEventMainThread(CommandNotificationEvent event) {
        if (!messageListeners.isEmpty()) {
            for (ChatMessageListener listener : messageListeners) {
                listener.onCommandNotification(event);
            }
        }
    }

    private void initHook() {
    }
}
