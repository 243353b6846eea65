/*
 * Runs a private chat with one friend and the remote vibration control built on it. Message
 * display and input live in FriendChatHandleFragment. The app delivers incoming messages through
 * MyApp's listener, and this class passes those from the chat partner to the externally supplied
 * RemoteChatHandler. Text commands starting with "//" drive a small state machine: one side sends
 * a request, the other accepts or rejects, and either side can stop. remoteMode records the
 * sending side's state, and the visibility of remoteContainer and endRemoteButton records each
 * side's active session. Gear changes from ShowWaveFormView become gear values sent through the
 * presenter, and in interaction mode they also drive the local toy through BleHelper.
 */
package com.belnofen.tais.ui.friend;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.AppUtils;
import app.ValidityCheckTask;

import app.ble.BleHelper;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.event.CommandNotificationEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.belnofen.tais.R;
import com.belnofen.tais.service.BleService;
import com.belnofen.tais.ui.MyApp;
import com.belnofen.tais.ui.wave.HandPaintWaveActivity;
import com.belnofen.tais.ui.wave.LocalWaveListActivity;
import com.belnofen.tais.view.HandPaintView;
import com.belnofen.tais.view.ImageTextView;
import com.belnofen.tais.view.ShowWaveFormView;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;

import picker.MediaPicker;

import dialog.EndRemoteDialog;
import dialog.InviteDialog;
import dialog.RemoteRequestDialog;

import listeners.ChatMessageListener;

import selector.WaveSelectDialog;

import presenter.FriendRemoteControlPresenter;

import path.PathHelper;

import contract.FriendRemoteControlView;

import loading.LoadingHelper;

import util.Dimens;
import util.EditTextUtil;
import util.ToastUtil;

import media.MediaItem;

import config.PickerConfig;

import permission.PermissionUtil;

import java.util.List;

/**
 * description: 私聊的主界面
 */
public class FriendChatActivity extends MVPBaseActivity<FriendRemoteControlPresenter> implements FriendRemoteControlView,
        ChatMessageListener, View.OnClickListener, ShowWaveFormView.GearChangeListener, ImageTextView.CheckedListener {

    /**
     * Taken from the "_ACCOUNT" extra. It filters incoming messages in onMessageEvent and is the
     * target of every presenter request.
     */
    private String account;//聊天对象
    /**
     * Not created here but supplied through setChatHandler. The layout listener and message
     * routing call it directly, so it must be set before they fire.
     */
    private RemoteChatHandler chatHandler;//聊天事项处理器

    private RemoteRequestDialog remoteDialog;
    private ScrollView scrollView;
    private ImageView endRemoteButton;
    private ConstraintLayout remoteContainer;
    private LinearLayout navContainer;
    private ImageTextView loopToggle, floatToggle;
    private TextView durationText;
    private ShowWaveFormView waveFormView;
    private HandPaintView handPaintView;

    /**
     * Created lazily on the first played "//tele_data_" message and stopped in onDestroy.
     */
    private ValidityCheckTask remoteDataSender;//远程数据处理

    /**
     * Read from "_HANDLE_POSITION" (default -1) and only echoed back to the caller with result
     * 4130.
     */
    private int handlePosition;
    /**
     * Kept current by the global layout listener and read wherever the keyboard must be closed
     * before showing the remote panel or toggling the nav bar.
     */
    private boolean keyboardVisible;//键盘是否已经打开

    private MediaPlayer notificationPlayer;//新消息提醒音频播放器
    private Conversation conversation;
    /**
     * 1-不处于遥控模式；2-远程遥控；3-远程互动；
     */
    private int remoteMode = 1;
    /**
     * Starts at -1 so that the first computed gear, even 0, counts as a change in onGearChanged.
     */
    private int lastGear = -1;//上次的档位
    /**
     * 最近的一次发送档位数据的时间
     */
    private long lastSendTime;
    private String pendingPath;
    /**
     * Set only in goBack. After that, onPause skips waveFormView.startWave.
     */
    private boolean stopped;

    @Override
    protected FriendRemoteControlPresenter createPresenter() {
        return new FriendRemoteControlPresenter(this);
    }

    @Override
    public void showLoading() {
        LoadingHelper.show(this);
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hide(this);
    }

    @Override
    protected void initView() {
        account = getIntent().getStringExtra("_ACCOUNT");
        handlePosition = getIntent().getIntExtra("_HANDLE_POSITION", -1);
        //操作的fragment页面
        showHandleFragment(account);

        setupToolbar(getIntent().getStringExtra("_NICKNAME"));

        scrollView = (ScrollView) findView(R.id.scrollView);
        ViewTreeObserver obs = scrollView.getViewTreeObserver();
        // Detects the soft keyboard by comparing the visible window frame with the full screen
        // height on every layout pass.
        obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                scrollView.getWindowVisibleDisplayFrame(r);
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                // Example: screen height 2000 px and visible frame 1200 px give keypadHeight 800.
                // That exceeds 2000 / 5 = 400, so the keyboard counts as open.
                int keypadHeight = screenHeight - (r.bottom - r.top);

                if (Math.abs(keypadHeight) > screenHeight / 5) {
                    // Bottom padding equal to the keyboard height keeps the scroll content
                    // reachable above the keyboard. togglePanel runs on every layout pass while
                    // the keyboard stays open, not only when it first appears.
                    scrollView.setPadding(0, 0, 0, keypadHeight);
                    chatHandler.togglePanel();
                    keyboardVisible = true;
                } else {
                    scrollView.setPadding(0, 0, 0, 0);
                    keyboardVisible = false;
                }
            }
        });
        endRemoteButton = (ImageView) findView(R.id.ivEndRemote);
        navContainer = (LinearLayout) findView(R.id.llNavContainer);
        remoteContainer = (ConstraintLayout) findView(R.id.clRemoteContainer);
        durationText = (TextView) findView(R.id.tvDuration);

        waveFormView = (ShowWaveFormView) findView(R.id.showWaveFormView);
        // Every gear change from the wave view lands in onGearChanged below.
        waveFormView.setOnGearChangedListener(this);

        loopToggle = (ImageTextView) findView(R.id.itvLoop);
        loopToggle.setOnCheckedListener(this);

        floatToggle = (ImageTextView) findView(R.id.itvFloat);
        floatToggle.setOnCheckedListener(this);

        // Must come after waveFormView is assigned, because waveFormView is registered there as
        // the hand-paint touch-data listener.
        initHandPaintView();
        bindClickListeners();
        //监听消息
        if (MyApp.instance != null) {
            // Paired with removeMessageListener in onDestroy; without that removal the app would
            // keep calling into a destroyed activity.
            MyApp.instance.addMessageListener(this);
        }
    }

    /**
     * Nulling the field lets playMessageSound create a fresh player if a sound is needed again.
     */
    private void releasePlayer() {
        if (notificationPlayer != null) {
            notificationPlayer.stop();
            notificationPlayer.release();
            notificationPlayer = null;
        }
    }

    /**
     * Safe to call repeatedly: after the first call the field is null, so later calls do nothing.
     */
    private void dismissRemoteDialog() {
        if (remoteDialog != null) {
            remoteDialog.dismiss();
            remoteDialog = null;
        }
    }

    private void bindClickListeners() {
        endRemoteButton.setOnClickListener(this);
        findView(R.id.tvNavPhoto).setOnClickListener(this);
        findView(R.id.tvNavWave).setOnClickListener(this);
        findView(R.id.tvNavRemoteControl).setOnClickListener(this);
        findView(R.id.tvNavRemoteInteraction).setOnClickListener(this);
        findView(R.id.tvStopControl).setOnClickListener(this);
    }

    /**
     * 显示编辑聊天信息的fragment页面
     */
    private void showHandleFragment(String account) {
        // The fragment gets its listener and the partner account before it is added into
        // flChatHandle. Because it is added, not replaced, each call puts another fragment in that
        // container.
        FragmentManager targetManager = getSupportFragmentManager();
        FragmentTransaction transaction = targetManager.beginTransaction();
        FriendChatHandleFragment fragment = new FriendChatHandleFragment();
        fragment.setChatListener(new HandleFragmentListener());

        Bundle bundle = new Bundle();
        bundle.putString("_ACCOUNT", account);
        fragment.setArguments(bundle);

        transaction.add(R.id.flChatHandle, fragment);
        transaction.commit();
    }

    private void initHandPaintView() {
        handPaintView = (HandPaintView) findView(R.id.handPaintView);
        //手绘视图的触摸值变化注册监听
        handPaintView.setOnTouchDataChangedListener(waveFormView);

        //手绘视图的触摸事件
        handPaintView.setOnTouchChangedListener(new HandPaintView.OnTouchChangedListener() {
            @Override
            public void onTouchUp() {
                //恢复循环和浮动的切换控件
                loopToggle.setEnabled(true);
                floatToggle.setEnabled(true);
            }

            @Override
            public void onTouchDown() {
                //禁用循环和浮动的切换控件
                loopToggle.setEnabled(false);
                floatToggle.setEnabled(false);
            }
        });
        //手绘视图的触摸事件
        handPaintView.setOnTouchListener(new View.OnTouchListener() {
            // Returning false leaves the event unconsumed, so HandPaintView's own touch handling
            // still runs after the handle position is updated here.
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float eventX = event.getX();
                float eventY = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // DOWN and MOVE both place the handle under the finger, and UP puts it
                        // back through resetHandle.
                        handPaintView.setHandlePosition(eventX, eventY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        handPaintView.setHandlePosition(eventX, eventY);
                        break;
                    case MotionEvent.ACTION_UP:
                        handPaintView.resetHandle();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 设置toolbar
     */
    private void setupToolbar(String nickname) {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
        showTitleText(nickname);
        TextView textView = (TextView) findView(R.id.toolbarRight);
        textView.setVisibility(View.VISIBLE);
        // The right toolbar icon is routed to onClick's toolbarRight case, which opens chat
        // settings with request code 4.
        Dimens.setCompoundDrawables(textView, 0, 0, R.drawable.ic_chat_right_top, 0);
        textView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_chat;
    }

    @Override
    protected int getTitleResId() {
        // The title is the friend's nickname, set in initView.
        return 0;
    }

    /**
     * Supplies the conversation passed to sendRemoteRequest from onClick; until this is called,
     * that argument is null.
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public void setChatHandler(RemoteChatHandler chatHandler) {
        this.chatHandler = chatHandler;
    }

    /**
     * 手绘波形的浮动和循环切换值变化
     */
    @Override
    public void onCheckedChanged2(ImageTextView imageTextView, boolean isChecked) {
        // Float and loop exclude each other. Checking one unchecks the other toggle and clears its
        // flag on both views, while unchecking one only clears its own flag.
        switch (imageTextView.getId()) {
            case R.id.itvFloat:
                if (isChecked) {
                    if (loopToggle.isChecked()) {
                        loopToggle.setChecked(false);
                    }
                    if (waveFormView.isLooping()) {
                        waveFormView.setLoop(false);
                        handPaintView.setLoop(false);
                    }
                }
                handPaintView.setFloat(isChecked);
                break;
            case R.id.itvLoop:
                if (isChecked) {
                    if (floatToggle.isChecked()) {
                        floatToggle.setChecked(false);
                    }
                    if (handPaintView.isFloating()) {
                        handPaintView.setFloat(false);
                    }
                }
                waveFormView.setLoop(isChecked);
                handPaintView.setLoop(isChecked);
                break;
        }
    }

    @Override
    public void onFinishRequest(MdlBaseHttpResp result) {
        // Calls super.goBack directly, so this class's goBack override, with its stop-remote
        // steps, is not run a second time.
        super.goBack();
    }

    @Override
    public void onDurationChanged(long sec) {
        durationText.setText(AppUtils.formatTime(sec));
    }

    @Override
    public void onRemoteResult(MdlBaseHttpResp result) {

    }

    @Override
    public void onInviteResult(MdlBaseHttpResp result) {

    }

    @Override
    public void onChatResult(MdlBaseHttpResp result) {

    }

    @Override
    public void onQueryResult(MdlBaseHttpResp result) {

    }

    @Override
    public void onUploadResult(MdlBaseHttpResp result) {

    }

    @Override
    public void onSendResult(MdlBaseHttpResp result) {

    }

    @Override
    public void onCommandNotification(CommandNotificationEvent notification) {
        String msg = notification.getMsg();
        // An incoming vibration level arrives as this prefix followed by a number.
        if (msg.startsWith("//tele_Vibrate_")) {
            // Only a side that accepted an invite shows endRemoteButton. Without that session, any
            // level just stops vibration.
            if (endRemoteButton.getVisibility() != View.VISIBLE) {
                BleHelper.stopVibrate();
                return;
            } else {
                double vCount;
                try {
                    // Example: "//tele_Vibrate_1.5" parses to 1.5. Text that does not parse ends
                    // the call silently.
                    vCount = Double.parseDouble(msg.substring("//tele_Vibrate_".length()).trim());
                } catch (NumberFormatException e) {
                    return;
                }
                if (Double.isNaN(vCount) || Double.isInfinite(vCount)) {
                    return;
                }
                // The level is scaled by 10 and clamped to 0..20: 1.5 gives 15, 3 gives 30 then
                // 20, and -0.4 gives -4 then 0.
                int vCountInt = (int) (vCount * 10);
                vCountInt = Math.max(0, Math.min(vCountInt, 20));
                BleHelper.sendVibrate(vCountInt);
                return;
            }
        }
        // The remaining commands match exactly. Any other text is ignored here.
        switch (msg) {
            case "//request_tele_accept":
                // The friend accepted: the waiting dialog closes and the nav bar gives way to the
                // remote panel before control starts.
                dismissRemoteDialog();
                if (navContainer.getVisibility() == View.VISIBLE) {//隐藏更多功能切换
                    navContainer.setVisibility(View.GONE);
                }
                remoteContainer.setVisibility(View.VISIBLE);
                if (keyboardVisible) {
                    EditTextUtil.hideKeyboard(this);
                }
                presenter.startRemoteControl();
                break;
            case "//request_tele_reject":
                dismissRemoteDialog();
                ToastUtil.showToast(R.string.reject_tele_request);
                break;
            case "//request_tele_invalid":
                dismissRemoteDialog();
                ToastUtil.showToast(R.string.no_toys_or_not_support);
                break;
            case "//request_tele_stop":
                dismissRemoteDialog();
                BleHelper.stopVibrate();
                // The remote panel is reset and hidden only if it is showing. Vibration stops and
                // endRemoteButton hides in every case.
                if (remoteContainer.getVisibility() == View.VISIBLE) {
                    floatToggle.setChecked(false);
                    loopToggle.setChecked(false);
                    waveFormView.requestReset();
                    waveFormView.setLoop(false);
                    handPaintView.setFloat(false);
                    handPaintView.setLoop(false);
                    remoteContainer.setVisibility(View.GONE);
                }
                endRemoteButton.setVisibility(View.GONE);
                ToastUtil.showToast(R.string.opposite_stop_tele);
                break;
        }

    }

    /**
     * 播放消息通知
     */
    private void playMessageSound() {
        // The player is created once and reused. A sound that is still playing is not restarted by
        // a second message.
        if (notificationPlayer == null) {
            notificationPlayer = MediaPlayer.create(this, R.raw.new_chat_msg);
        }
        if (notificationPlayer.isPlaying()) {
            return;
        }
        notificationPlayer.setLooping(false);
        notificationPlayer.start();
    }

    /**
     * 显示远程等待对方相应的小弹框
     */
    private void showRemoteDialog() {
        // Cancelling sends a stop request to the friend. The dialog itself is closed by
        // dismissRemoteDialog when an accept, reject, invalid or stop command arrives.
        remoteDialog = new RemoteRequestDialog(this, new RemoteRequestDialog.RemoteDialogListener() {
            @Override
            public void onCancelClick() {
                //取消请求远程遥控
                presenter.sendStopRequest(account);
            }
        });
        remoteDialog.show();
    }

    /**
     * 收到远程遥控邀请时的处理
     */
    private void requestRemoteControl() {
        // With the BLE service stopped, an invite is dropped without any reply.
        if (BleHelper.isServiceStopped()) {
            return;
        }
        // With no connected device, the inviter is told through sendNoToysNotice instead of being
        // shown an invite.
        if (BleService.instance.getDevices().size() == 0) {//未连接玩具
            ToastUtil.showToast(R.string.be_invited_but_no_toys);
            presenter.sendNoToysNotice(account);
            return;
        }
        playMessageSound();
        InviteDialog dialog = new InviteDialog(this, new InviteDialog.InviteDialogListener() {
            @Override
            public void onAccept() {
                presenter.acceptInvite(account);
                // Showing endRemoteButton is what lets later "//tele_Vibrate_" commands drive the
                // toy in onCommandNotification.
                endRemoteButton.setVisibility(View.VISIBLE);
                if (navContainer.getVisibility() == View.VISIBLE) {//隐藏更多功能切换
                    navContainer.setVisibility(View.GONE);
                }
                if (keyboardVisible) {// 隐藏键盘
                    EditTextUtil.hideKeyboard(FriendChatActivity.this);
                }
            }

            @Override
            public void onIgnore() {
                presenter.rejectInvite(account);
            }
        });
        dialog.show();
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        ToastUtil.logDebug("接收到的极光的消息:%s", event.getMessage().toJson());
        Message msg = event.getMessage();
        String userName = msg.getFromUser().getUserName();
        // Messages from anyone but the current chat partner are ignored.
        if (!account.equals(userName)) {
            return;
        }
        if (msg.getContentType().equals(ContentType.text)) {
            String text = ((TextContent) msg.getContent()).getText();
            // A control request is both recorded through onControlRequest and turned into an
            // invite dialog. Every other text, and every non-text message, goes to
            // onMessageReceived.
            switch (text) {
                case "//request_tele_ctrl":
                    //对方约你连接振动
                    chatHandler.onControlRequest(msg);
                    requestRemoteControl();
                    break;
                default:
                    chatHandler.onMessageReceived(msg);
                    break;
            }
        } else {
            chatHandler.onMessageReceived(msg);
        }
    }

    @Override
    public boolean onGearChanged(float progress) {
        // Outside remote mode, gear changes are ignored but still reported as handled.
        if (remoteMode == 1) {//不处于遥控模式
            return true;
        }
        //通过进度换算出对应的档位
        int gear = (int) (progress * 20);
        // The gear is progress times 20, truncated: progress 0.5 gives gear 10, which is sent as
        // 10 × 0.1 = 1.0. Only a change from lastGear is acted on.
        if (gear != lastGear) {
            // Gear 0 is sent at once, without throttling, and does not update lastSendTime.
            if (gear == 0) {
                lastGear = gear;
                if (remoteMode == 2) {
                    presenter.sendGearValue(account, "0");
                } else if (remoteMode == 3) {
                    BleHelper.stopVibrate();
                    presenter.sendGearValue(account, "0");
                }
            } else {
                long times = System.currentTimeMillis();
                // Non-zero gears closer than 690 ms to the previous send are dropped; lastGear
                // stays, so a gear still held is sent on a later change callback.
                if (times - lastSendTime > 690L) {//与上次发送间隔足够才发送
                    // With a 690 ms minimum, a gear reached 400 ms after the last send is dropped
                    // and one reached 700 ms after is sent.
                    lastSendTime = times;
                    lastGear = gear;
                    if (remoteMode == 2) {
                        // In remote control mode, only the friend receives the value.
                        presenter.sendGearValue(account, String.valueOf(gear * 0.1d));
                    } else if (remoteMode == 3) {
                        // In interaction mode, the local device gets the raw gear and the friend
                        // gets the scaled value.
                        BleHelper.sendVibrateCommand(String.valueOf(gear));
                        String gearString = String.valueOf(gear * 0.1d);
                        presenter.sendGearValue(account, gearString);
                    }
                } else {
                    ToastUtil.logDebug("发送远程数据间隔太近，丢档:%s", gear);
                }
            }
        }

        return true;
    }

    /**
     * Local vibration stops only in interaction mode. The mode is then cleared, the friend is
     * told, and every wave, toggle and panel is reset before the presenter releases the session.
     */
    private void stopRemoteControl() {

        if (remoteMode == 3) {
            BleHelper.stopVibrate();
        }
        remoteMode = 1;
        presenter.sendStopRequest(account);
        waveFormView.requestReset();
        waveFormView.setLoop(false);
        floatToggle.setChecked(false);
        loopToggle.setChecked(false);
        handPaintView.setFloat(false);
        handPaintView.setLoop(false);
        remoteContainer.setVisibility(View.GONE);
        presenter.releaseRemote();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvNavWave:
                // Option 0 opens hand painting (request 48) and option 1 opens the local wave list
                // (request 41). Both ask for wave data back.
                String[] titles = getResources().getStringArray(R.array.select_2_send_wave);
                //发送波形时要执行的操作
                WaveSelectDialog.WaveSelectListener listener = new WaveSelectDialog.WaveSelectListener() {
                    @Override
                    public void onWaveOptionSelected(int index) {
                        switch (index) {
                            case 0:
                                Intent intent = new Intent(FriendChatActivity.this, HandPaintWaveActivity.class);
                                intent.putExtra("_NEED_WAVE_DATA", true);
                                startActivityForResult(intent, 48);
                                break;
                            case 1:
                                Intent intent2 = new Intent(FriendChatActivity.this, LocalWaveListActivity.class);
                                intent2.putExtra("_NEED_WAVE_DATA", true);
                                startActivityForResult(intent2, 41);
                                break;
                        }
                    }

                };
                WaveSelectDialog dialog = new WaveSelectDialog(this, titles, listener);
                dialog.show();
                break;
            // The picker itself opens only after both storage permissions are granted, in
            // onPermissionGranted with request code 101.
            case R.id.tvNavPhoto:
                //申请获取照片
                PermissionUtil.request(this, 101,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.toolbarRight:
                // The settings screen answers under request code 4, and onActivityResult handles
                // that answer.
                Intent intent = new Intent(this, FriendChatSettingActivity.class);
                intent.putExtra("_ACCOUNT", account);
                startActivityForResult(intent, 4);
                break;
            case R.id.tvNavRemoteControl:
                // In mode 2, gear changes go only to the friend, as values, through onGearChanged.
                remoteMode = 2;
                presenter.sendRemoteRequest(conversation);
                showRemoteDialog();
                break;
            case R.id.tvNavRemoteInteraction:
                // Without a BLE service, the call returns before remoteMode changes, so no
                // interaction request is sent.
                if (!BleHelper.ensureBleService(this)) {
                    return;
                }
                remoteMode = 3;
                presenter.sendRemoteRequest(conversation);
                showRemoteDialog();
                break;
            //主动停止远程
            case R.id.ivEndRemote:
                EndRemoteDialog dialog2 = new EndRemoteDialog(this, new EndRemoteDialog.EndRemoteDialogListener() {
                    @Override
                    public void onEndConfirmed() {
                        // Only the mode, the vibration, the friend notice and the end button
                        // change here. The remote panel is left as it is.
                        remoteMode = 1;
                        //终止远程遥控
                        BleHelper.stopVibrate();
                        presenter.sendStopRequest(account);
                        endRemoteButton.setVisibility(View.GONE);
                    }
                });
                dialog2.show();
                break;
            //遥控控制终止
            case R.id.tvStopControl:
                stopRemoteControl();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // stopWave runs on every start, and startWave runs in onPause unless goBack has set
        // stopped.
        waveFormView.stopWave();
    }

    @Override
    protected void onPause() {
        if (!stopped) {
            waveFormView.startWave();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cleanup order: stop the wave, release the remote session, unregister the message
        // listener, free the player, stop the data sender, then stop vibration.
        super.onDestroy();
        waveFormView.requestStop();
        presenter.releaseRemote();
        //取消监听消息
        if (MyApp.instance != null) {
            MyApp.instance.removeMessageListener(this);
        }
        //释放音频
        releasePlayer();
        if (remoteDataSender != null) {
            remoteDataSender.stop();
        }
        BleHelper.stopVibrate();
    }

    @Override
    protected void goBack() {
        // Does not call super.goBack. Leaving happens through onFinishRequest, which calls it, and
        // an open remote session is stopped first.
        stopped = true;
        presenter.notifyBack();
        if (remoteContainer.getVisibility() == View.VISIBLE) {//先关闭远程遥控
            stopRemoteControl();
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // Code 101 matches the permission request made for tvNavPhoto. The picker answers under
        // code 188.
        if (requestCode == 101) {
            //选择照片
            MediaPicker.with(this)
                    .setOutputDir(PathHelper.getCacheDir())
                    .setFilter(PickerConfig.getFilter())
                    .setMaxCount(2)
                    .setShowCamera(true)
                    .setGridCount(1)
                    .setSelectMode(1)
                    .setColumnCount(3)
                    .setCompress(true)
                    .setPreview(true)
                    .setFullScreen(true)
                    .start(188);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String str;
        // Request codes: 13 sends pendingPath, 188 is the photo picker, 48 is hand painting, 41 is
        // the local wave list, and 4 is chat settings.
        switch (requestCode) {
            case 13:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (data != null) {
                    chatHandler.sendImage(pendingPath);
                }
                break;
            case 188:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (data != null) {//获取图片地址
                    // Only the first picked item is sent, even though up to two may be chosen.
                    List<MediaItem> resultList = MediaPicker.getResults(data);
                    String path;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // On Android 10 and later the content path is used; on older versions the
                        // real file path is used.
                        path = resultList.get(0).getContentPath();//安卓10以上的获取机制
                    } else {
                        path = resultList.get(0).getRealPath();
                    }
                    if (!TextUtils.isEmpty(path)) {//发送照片
                        chatHandler.sendImage(path);
                    }
                }
                break;
            case 48:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // The payload is prefixed with "//tele_data_", the same prefix playTeleData strips
                // when a message is tapped.
                str = "//tele_data_" + data.getStringExtra("_CONTENT");
                chatHandler.sendData(str);
                break;
            case 41:
                // Back from the local list also answers RESULT_OK, with the wave count (an int)
                // under "_CONTENT"; only a picked wave's data (text) is sent.
                if (resultCode != Activity.RESULT_OK || data.getStringExtra("_CONTENT") == null) {
                    return;
                }
                str = "//tele_data_" + data.getStringExtra("_CONTENT");
                chatHandler.sendData(str);
                break;
            case 4:
                // 4129 resets the remote state in the chat handler. 4130 closes this chat and
                // passes handlePosition back to the caller.
                if (resultCode == 4129) {
                    chatHandler.onRemoteReset();
                } else if (resultCode == 4130) {
                    Intent data2 = new Intent();
                    data2.putExtra("_HANDLE_POSITION", handlePosition);
                    setResult(4130, data2);
                    finish();
                }
                break;
        }
    }

    /**
     * 聊天操作fragment的回调
     */
    private class HandleFragmentListener implements FriendChatHandleFragment.ChatActionListener {

        @Override
        public void playTeleData(Message message) {
            // Acts only on text messages with the "//tele_data_" prefix. An empty payload, or one
            // without a BLE service, is ignored.
            if (ContentType.text.equals(message.getContentType())) {
                String msg = ((TextContent) message.getContent()).getText();
                if (msg.startsWith("//tele_data_")) {
                    if (!BleHelper.ensureBleService(FriendChatActivity.this)) {
                        return;
                    }
                    String content = msg.substring("//tele_data_".length());
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    if (remoteDataSender == null) {
                        remoteDataSender = new ValidityCheckTask();
                    }
                    // The sender is created on first use and reused for later payloads.
                    remoteDataSender.check(content);
                }
            }
        }

        @Override
        public void onInputFocused() {
            if (navContainer.getVisibility() == View.VISIBLE) {
                navContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void acceptRemoteControl(Message request) {
            requestRemoteControl();
        }

        @Override
        public void onChatUnavailable() {
            goBack();
        }

        /**
         * Despite its name, this only hides the keyboard if it is open. Otherwise it does nothing
         * while the remote panel shows, and in any other case it flips the nav bar between visible
         * and gone.
         */
        @Override
        public void scrollToBottom() {
            if (keyboardVisible) {
                EditTextUtil.hideKeyboard(FriendChatActivity.this);
                return;
            }
            if (remoteContainer.getVisibility() == View.VISIBLE) {
                return;
            }
            //显示远程协议和发送多媒体信息的切换
            if (navContainer.getVisibility() == View.VISIBLE) {
                navContainer.setVisibility(View.GONE);
            } else {
                navContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 聊天消息的处理
     */
    public interface RemoteChatHandler {

        /**
         * Receives the full prefixed "//tele_data_" string built in onActivityResult.
         */
        void sendData(String content);

        /**
         * 对方消息
         */
        void onMessageReceived(Message message);

        /**
         * Called when the settings screen returns result 4129.
         */
        void onRemoteReset();

        /**
         * Called with the incoming "//request_tele_ctrl" message just before the invite dialog is
         * built.
         */
        void onControlRequest(Message message);

        /**
         * Receives a picked image path or pendingPath, both already checked by onActivityResult.
         */
        void sendImage(String pendingPath);

        /**
         * Called from the layout listener on every pass while the keyboard is judged open.
         */
        void togglePanel();
    }
}
