/*
 * Hosts the main tabbed screen: a bottom radio group swaps three lazily created fragments under a
 * toolbar whose right-hand text counts connected BLE devices. initData runs setup in a fixed
 * order: toolbar, connection check, offline flag, tabs, account, then push. The connection check
 * sets needReconnect, which records whether the saved device still has to be reconnected.
 * Event-bus messages drive the rest: some refresh the count, one starts the BLE service, and 208
 * uploads the push registration ID through the presenter. A static counter and a delayed
 * main-handler message give press-back-twice-to-go-home.
 */
package com.belnofen.tais.ui.tab;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;

import com.belnofen.tais.R;
import com.belnofen.tais.entity.MdlScanNewDevice;
import com.belnofen.tais.service.BleDeviceManager;
import com.belnofen.tais.ui.ConnectBleDeviceActivity;
import com.belnofen.tais.ui.MyApp;
import com.belnofen.tais.ui.common.MVPBaseHandleBLEActivity;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import g2.BleServiceUtils;
import g2.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import h2.BleStateUtils;
import o2.OnViewClickListener;
import p2.AppSettings;
import q2.EventBusRegistry;
import r2.AppUtils;
import util.Logger;
import r2.MainHandler;
import r2.PushRegistrar;
import r2.ViewUtils;
import y2.AccountCache;
import y1.BleTabPresenter;
import z1.BleScanCallback;

public class TabBLEActivity extends MVPBaseHandleBLEActivity<BleTabPresenter> implements BleScanCallback {
    /**
     * 导航标题记录
     */
    private SparseIntArray navTitles;
    /**
     * Static, so every instance of this activity shares it. 0 means no recent back press, and 1
     * means the next press goes home; onDestroy resets it.
     */
    private static int backPressCount;
    /**
     * Radio-button id of the tab now shown; 0 means none yet, so switchTab skips hiding on its
     * first call.
     */
    private int currentTabId = 0;
    private FragmentManager fragmentManager;
    /**
     * Fragments keyed by radio-button id, created on the first visit and reused afterwards, so
     * later switches show the same instance instead of building a new one.
     */
    private SparseArray<Fragment> fragmentCache;
    /**
     * Assigned in setupToolbar; initData calls that before refreshConnectionState, which may reach
     * updateConnectedCount and write to this view.
     */
    private TextView connectedToysText;
    /**
     * Lives as long as the activity: registered in onCreate, then unregistered and nulled in
     * onDestroy, so the null check there skips a second unregister.
     */
    private PushRegistrar busRegistrar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tab;
    }

    @Override
    protected int getTitleRes() {
        return R.string.bottom_nav_home;
    }

    /**
     * Left empty: this screen takes no action on the BLE service check, disconnect or
     * connect-finished callbacks.
     */
    @Override
    protected void onBleServiceCheck() { }

    @Override
    public void onBleDisconnect() { }

    @Override
    public void onBleConnectFinished() { }

    /**
     * Reconnects only when an address was saved earlier; a null or empty address does nothing.
     */
    @Override
    protected void reconnectSavedDevice() {
        String lastDeviceAddress = UserSession.getLastDeviceAddress();
        if (!TextUtils.isEmpty(lastDeviceAddress)) {
            onBleConnect(lastDeviceAddress);
        }
    }

    @Override
    protected void onViewsReady() { }

    @Override
    protected BleTabPresenter createPresenter() {
        return new BleTabPresenter(this);
    }

    @Override
    public void clickLeft(View view) {
        startActivity(new Intent(this, LeftMenuActivity.class));
    }

    @Override
    public void showBleLoading() {
        // Event-bus registration follows the BLE loading state: registered while loading is shown
        // and unregistered in hideBleLoading.
        EventBusRegistry.register(this);
    }

    @Override
    public void hideBleLoading() {
        EventBusRegistry.unregister(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here after the base onCreate and released in onDestroy.
        busRegistrar = new PushRegistrar();
        busRegistrar.register(this);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending back-press reset (what 4645) before the activity goes away, and the
        // count it would have reset.
        MainHandler.get().removeMessages(4645);
        backPressCount = 0;
        if (busRegistrar != null) {
            busRegistrar.unregister(this);
            busRegistrar = null;
        }
        super.onDestroy();
    }

    @Override
    public void onEventBusMessage(MdlEventBus event) {
        // The base handler runs first; then only the codes below are handled, and every other code
        // falls to default and is ignored.
        super.onEventBusMessage(event);
        Logger.e("TabActivity收到广播:%04X", event.eventType);
        switch (event.eventType) {
            case 32800:
                BleServiceUtils.startService(this);
                break;
            case 225:
            case 226:
                // 刷新已连接设备的数量
                updateConnectedCount();
                Logger.logActivity(this);
                break;
            case 208:
                // 极光推送连接成功, 上传注册ID
                String pushToken = (String) event.data;
                uploadPushToken(pushToken);
                break;
            default:
                break;
        }
    }

    /**
     * 更新 连接上的设备 的信息
     */
    private void updateConnectedCount() {
        // Returns before reading the device list when BLE is unavailable, so the toolbar keeps its
        // last text.
        if (BleStateUtils.isBleUnavailable()) {
            return;
        }
        // Blocks the calling thread for 200 ms before reading the connected list.
        AppUtils.sleep(200L);
        ArrayList<BluetoothDevice> devices = BleDeviceManager.instance.getConnectedDevices();
        int count = devices.size();
        // Example: two connected devices give connected_toys formatted with 2; zero devices give
        // the no_connected_toys string instead.
        if (count > 0) {
            connectedToysText.setText(getString(R.string.connected_toys, count));
        } else {
            connectedToysText.setText(R.string.no_connected_toys);
        }
    }

    @Override
    public void onScanNewDevice(MdlScanNewDevice result) {
        // 先扫描到, 然后连接
        String savedAddress = UserSession.getLastDeviceAddress();
        // Acts only on the device whose address matches the saved one; with no saved address the
        // comparison fails and the scan result is ignored.
        if (TextUtils.equals(savedAddress, result.device.getAddress())) {
            // 此时需要设置连接之后的状态, 尝试连接的做法
            BleStateUtils.setConnecting();
            AppUtils.sleep(220L);
            connectScannedDevice(savedAddress);
        }
    }

    /**
     * 点击两次回到手机桌面
     */
    @Override
    protected void handleBackPress() {
        // First press: show the hint, set the count to 1 and queue a what-4645 message that
        // carries a Runnable to zero the count, delayed 2000 ms.
        if (backPressCount == 0) {
            Logger.showToast(R.string.click_again_go_desktop);
            backPressCount++;
            Message msg = MainHandler.get().obtainMessage();
            msg.what = 4645;
            msg.obj = new Runnable() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            };
            MainHandler.get().sendMessageDelayed(msg, 2000);
        } else if (backPressCount >= 1) {
            MainHandler.get().removeMessages(4645);
            AppUtils.goHome(this);
            backPressCount = 0;
        }
    }

    /** 标题渲染 */
    @Override
    protected void initData() {
        // 左侧菜单的处理
        setupToolbar();
        // 当前连接的设备的情况处理
        refreshConnectionState();
        // 判断当前进入的时候, 是留在TAB界面操作, 还是走离线的改变模式操作
        boolean fromFriendChat = getIntent().getBooleanExtra("_EXTRA_OFFLINE_CONTROL", false);
        // Stored in the shared AppSettings; the extra defaults to false when the intent does not
        // carry it.
        AppSettings.instance.offlineControl = fromFriendChat;
        // 设置导航条目的处理
        RadioGroup rgBottomNav = (RadioGroup) findView(R.id.rgBottomNav);
        // Every later selection goes through switchTab. The first tab is shown by a direct
        // switchTab call only after initNavTitles, because switchTab reads its title from
        // navTitles.
        rgBottomNav.setOnCheckedChangeListener(new CheckedChangeListener());
        // 顶部标题初始化
        initNavTitles();
        // 默认选中的是首页
        switchTab(R.id.rbHome);
        // 初始化账号信息
        restoreAccountSession();
        // 极光推送的相关操作
        initPushRegistration();
    }

    /**
     * 数据还原的请求
     */
    private void restoreAccountSession() {
        // When MyApp.instance is null, both the account init and the cache load are skipped. The
        // cache key is account_ followed by the session account, so account u1 loads account_u1.
        MyApp application = MyApp.instance;
        if (application != null) {
            application.initAccount();
            AccountCache.load(AppUtils.format("account_%s", UserSession.getAccount()));
        }
    }

    /** 推送注册的操作 */
    private void initPushRegistration() {
        MyApp application = MyApp.instance;
        // Starts push through the application, then logs whatever registration ID JPush reports at
        // that moment.
        application.initPush();
        Logger.e("2--极光CID:%s", JPushInterface.getRegistrationID(this));
    }

    /**
     * 推送凭证更新
     *
     * @param pushToken 推送Token(极光的注册ID)
     */
    private void uploadPushToken(String pushToken) {
        // Request for presenter.updatePushToken: platform ANDROID, flavors CHINA (the upper-cased
        // literal), the given token and the session user code. The server's reply arrives in
        // onPushTokenUploaded.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("platform", "ANDROID");
        paramsMap.put("pushPhoneToken", pushToken);
        paramsMap.put("flavors", "china".toUpperCase());
        paramsMap.put("userCode", UserSession.getUserCode());
        presenter.updatePushToken(paramsMap);
    }

    @Override
    public void onPushTokenUploaded(MdlBaseHttpResp resultBean) {
        // Only Code 0 is logged as success; any other code is ignored without a message.
        if (resultBean.Code == 0) {
            Logger.e("更新推送token成功");
        }
    }

    /** TAB控件切换 */
    private void switchTab(@IdRes int rbId) {
        // Needs navTitles filled already; initData calls initNavTitles before the first switchTab.
        setToolbarTitle(navTitles.get(rbId));
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragmentCache == null) {
            fragmentCache = new SparseArray<>();
        }
        // Hides the tab shown now, unless this is the first switch (currentTabId 0) or that
        // fragment is already hidden.
        if (currentTabId != 0) {
            Fragment currentFragment = fragmentCache.get(currentTabId);
            if (!currentFragment.isHidden()) {
                transaction.hide(currentFragment);
            }
        }
        // Example: Home to Friend hides Home and adds a new Friend fragment; going back to Home
        // hides Friend and shows the cached Home fragment again.
        Fragment tabFragment = fragmentCache.get(rbId);
        if (tabFragment == null) {
            switch (rbId) {
                case R.id.rbHome:
                    tabFragment = TabItemHomeFragment.newInstance();
                    break;
                case R.id.rbFriend:
                    tabFragment = TabItemFriendFragment.newInstance();
                    break;
                case R.id.rbWave:
                    tabFragment = TabItemModeFragment.newInstance();
                    break;
            }
            fragmentCache.put(rbId, tabFragment);
        }
        currentTabId = rbId;
        // A newly made fragment is added into flContainer; a cached one that is already added is
        // only shown.
        if (!tabFragment.isAdded()) {
            transaction.add(R.id.flContainer, tabFragment);
        } else {
            transaction.show(tabFragment);
        }
        // commit schedules the hide, add and show steps as one transaction rather than applying
        // them at once.
        transaction.commit();
    }

    /** 切换底部导航栏的监听 */
    private class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switchTab(checkedId);
        }
    }

    /** 初始化toolbar, 左边的导航, 右边连接数的显示(可点击) */
    private void setupToolbar() {
        // TopLeft 左侧菜单的处理
        TextView tvLeft = (TextView) findView(R.id.toolbarLeft);
        tvLeft.setVisibility(View.VISIBLE);
        ViewUtils.setDrawables(tvLeft, R.drawable.ic_left_menu, 0, 0, 0);
        // topRight 右侧已连接x个的处理
        connectedToysText = (TextView) findView(R.id.toolbarRight);
        connectedToysText.setVisibility(View.VISIBLE);
        // 默认显示已连接0个
        connectedToysText.setText(getString(R.string.connected_toys, 0));
        // Tapping the count opens ConnectBleDeviceActivity.
        connectedToysText.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                startActivity(new Intent(TabBLEActivity.this, ConnectBleDeviceActivity.class));
            }
        });
    }

    /**
     * Sets the inherited needReconnect flag. It ends false only when BLE is usable, an address is
     * saved and that address is among the connected devices; every other path sets it true.
     * Example: saved AA with connected [BB] gives true, and connected [BB, AA] gives false.
     */
    private void refreshConnectionState() {
        if (BleStateUtils.isBleUnavailable()) {
            needReconnect = true;
        } else {
            String lastDeviceAddress = UserSession.getLastDeviceAddress();
            if (TextUtils.isEmpty(lastDeviceAddress)) {
                needReconnect = true;
            } else {
                ArrayList<BluetoothDevice> devices = BleDeviceManager.instance.getConnectedDevices();
                if (!devices.isEmpty()) {
                    // The toolbar count is refreshed before the search, which adds the 200 ms
                    // pause from updateConnectedCount.
                    updateConnectedCount();
                    boolean isLastDeviceConnected = false;
                    int deviceSize = devices.size();
                    // Linear search by address that stops at the first match.
                    for (int i = 0; i < deviceSize; i++) {
                        BluetoothDevice device = devices.get(i);
                        if (TextUtils.equals(lastDeviceAddress, device.getAddress())) {
                            isLastDeviceConnected = true;
                            break;
                        }
                    }
                    if (!isLastDeviceConnected) {
                        needReconnect = true;
                    } else {
                        needReconnect = false;
                    }
                } else {
                    needReconnect = true;
                }
            }
        }
    }

    /**
     * Maps each bottom radio id to its toolbar title string; switchTab looks up the title here on
     * every switch.
     */
    private void initNavTitles() {
        navTitles = new SparseIntArray();
        navTitles.put(R.id.rbHome, R.string.bottom_nav_home);
        navTitles.put(R.id.rbFriend, R.string.bottom_nav_friend);
        navTitles.put(R.id.rbWave, R.string.bottom_nav_wave);
    }
}
