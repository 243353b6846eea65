/*
 * Screen holding three tab fragments behind a bottom radio group. It shows the number of connected
 * BLE devices in the toolbar and tries to reconnect to the last used device. On start it checks
 * whether that device is already connected and sets the inherited searchPending flag, and a
 * scanned device is connected only when its address matches the stored one. Event bus messages
 * refresh the connected count, force a logout, or upload a push token through TabPresenter. Back
 * is handled as a double press that leaves for the home screen.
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

import com.belnofen.tais.R;
import com.belnofen.tais.entity.MdlScanNewDevice;
import com.belnofen.tais.service.BleService;
import com.belnofen.tais.ui.ConnectBleDeviceActivity;
import com.belnofen.tais.ui.MyApp;
import com.belnofen.tais.ui.common.MVPBaseHandleBLEActivity;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import contract.TabView;
import app.AppUtils;
import app.UserPreferences;
import app.ble.BleHelper;
import listener.SafeClickListener;
import base.AppContext;
import loading.LoadingHelper;
import util.BusRegistrar;
import util.Dimens;
import util.EditTextUtil;
import util.MainHandler;
import util.ToastUtil;
import presenter.TabPresenter;
import crash.CrashReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TabActivity extends MVPBaseHandleBLEActivity<TabPresenter> implements TabView {

	/**
	 * Static, so every instance shares it; onDestroy and the delayed reset both set it back to 0.
	 */
	private static int clickCount;
	/**
	 * 页面数组
	 */
	private SparseArray<Fragment> fragments;
	/**
	 * Tab fragments are cached by their radio button id and also tagged with that id in the
	 * fragment manager.
	 */
	private FragmentManager fragmentManager;
	private SparseIntArray navTitleIds;
	/**
	 * 0 means no tab has been shown yet, so switchTab has nothing to hide.
	 */
	private int currentTabId = 0;
	private TextView connectedCountView;
	private BusRegistrar busRegistrar;

	private void checkLastConnectedDevice() {
		// searchPending stays true in every case except when the stored address is among the
		// currently connected devices.
		if (BleHelper.isServiceStopped()) {
			searchPending = true;
			return;
		}
		String mac = UserPreferences.getLastConnectDeviceMac();
		if (TextUtils.isEmpty(mac)) {
			searchPending = true;
			return;
		}
		// Reached only after BleHelper reports that the service is not stopped.
		ArrayList<BluetoothDevice> connectedDevices = BleService.instance.getConnectedDevices();
		if (!connectedDevices.isEmpty()) {
			// 如果上次连接的设备还在，不用扫描
			refreshConnectedCount();
			for (BluetoothDevice d : connectedDevices) {
				if (TextUtils.equals(mac, d.getAddress())) {
					searchPending = false;
					return;
				}
			}
		}
		searchPending = true;
	}

	private void initAccount() {
		MyApp app = MyApp.instance;
		if (app != null) {
			app.initBugly();
			// Tags crash reports with the stored account, as "account_" followed by the account.
			CrashReporter.setUserTag(EditTextUtil.format("account_%s", UserPreferences.getAccount()));
		}
	}

	@Override
	protected TabPresenter createPresenter() {
		return new TabPresenter(this);
	}

	@Override
	public void clickLeft(View view) {
		startActivity(new Intent(this, LeftMenuActivity.class));
	}

	@Override
	protected int getTitleResId() {
		return R.string.bottom_nav_home;
	}

	@Override
	protected void tryStartScan() {
		String mac = UserPreferences.getLastConnectDeviceMac();
		if (!TextUtils.isEmpty(mac)) {
			// No connection or scan is attempted when no device address has been stored.
			connectOrScan(mac);
		}
	}

	@Override
	protected void showConnecting() {
		// Do nothing
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		busRegistrar = new BusRegistrar();
		busRegistrar.register(this);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending back-press reset before the activity goes away, and the count it would
		// have reset.
		MainHandler.get().removeMessages(4645);
		clickCount = 0;
		if (busRegistrar != null) {
			busRegistrar.unregister(this);
			busRegistrar = null;
		}
		super.onDestroy();
	}

	@Override
	public void onEventBusMessage(MdlEventBus event) {
		super.onEventBusMessage(event);
		// Logs the event type as four hex digits.
		ToastUtil.log("TabActivity收到广播:%04X", event.eventType);
		switch (event.eventType) {
			// Types 225 and 226 both refresh the toolbar count before alerting.
			case 225:
			case 226:
				refreshConnectedCount();
				ToastUtil.alert(this);
				break;
			case 32800:
				AppUtils.logout(this);
				break;
			case 208:
				// For this type the event data carries the push token string.
				uploadPushToken((String) event.data);
				break;
			default:
				break;
		}
	}

	@Override
	protected void goBack() {
		// The first press shows a hint and arms a 2000 ms window; a second press inside it goes to
		// the home screen, and otherwise the delayed message clears the count.
		if (clickCount == 0) {
			// 点击返回键切到后台
			ToastUtil.show(R.string.click_again_go_desktop);
			clickCount++;
			Message msg = MainHandler.get().obtainMessage();
			msg.what = 4645;
			msg.obj = new Runnable() {
				@Override
				public void run() {
					clickCount = 0;
				}
			};
			MainHandler.get().sendMessageDelayed(msg, 2000);
		} else if (clickCount >= 1) {
			// The pending reset is dropped because the count is cleared right below.
			MainHandler.get().removeMessages(4645);
			EditTextUtil.goDesktop(this);
			clickCount = 0;
		}
	}

	@Override
	public void onPushTokenResult(MdlBaseHttpResp resp) {
		if (resp.Code == 0) {
			ToastUtil.log("更新推送token成功");
		}
	}

	private void refreshConnectedCount() {
		if (BleHelper.isServiceStopped()) {
			return;
		}
		int count = BleService.instance.getConnectedDevices().size();
		if (count > 0) {
			// With one device the toolbar shows connected_toys formatted with 1; with none it
			// shows no_connected_toys.
			connectedCountView.setText(getString(R.string.connected_toys, count));
		} else {
			connectedCountView.setText(R.string.no_connected_toys);
		}
	}

	private void uploadPushToken(String token) {
		Map<String, Object> map = new HashMap<>();
		// phoneType is always sent as 1 together with the token.
		map.put("phoneType", 1);
		map.put("pushToken", token);
		presenter.updatePushToken(map);
	}

	@Override
	public void onDeviceFound(MdlScanNewDevice device) {
		String mac = UserPreferences.getLastConnectDeviceMac();
		// 有扫描到的设备时，如果是上次连接的设备，才连接
		if (TextUtils.equals(mac, device.device.getAddress())) {
			// The service is released and the calling thread paused for 220 ms before connecting
			// to the stored address.
			BleHelper.releaseService();
			EditTextUtil.sleep(220L);
			connectToDevice(mac);
		}
	}

	@Override
	public void onBleReadyToScan() {
		// Do nothing
	}

	@Override
	public void onConnectionLost() {
	}

	@Override
	protected void onFirstResume() {
	}

	@Override
	protected void initView() {
		initToolbar();
		// Runs after initToolbar because it may call refreshConnectedCount, which writes to
		// connectedCountView.
		checkLastConnectedDevice();
		// When the extra is missing, offlineControl is set to false.
		AppContext.instance.offlineControl = getIntent().getBooleanExtra("_EXTRA_OFFLINE_CONTROL", false);
		((RadioGroup) findViewById2(R.id.rgBottomNav)).setOnCheckedChangeListener(new BottomNavListener());
		// Must come before switchTab, which reads the tab's title from navTitleIds.
		initNavTitles();
		switchTab(R.id.rbHome);
		initAccount();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_tab;
	}

	private void initNavTitles() {
		navTitleIds = new SparseIntArray();
		navTitleIds.put(R.id.rbHome, R.string.bottom_nav_home);
		navTitleIds.put(R.id.rbFriend, R.string.bottom_nav_friend);
		navTitleIds.put(R.id.rbWave, R.string.bottom_nav_wave);
	}

	private void initToolbar() {
		TextView tvMenu = (TextView) findViewById2(R.id.toolbarLeft);
		tvMenu.setVisibility(View.VISIBLE);
		Dimens.setDrawables(tvMenu, R.drawable.ic_left_menu, 0, 0, 0);
		connectedCountView = (TextView) findViewById2(R.id.toolbarRight);
		connectedCountView.setVisibility(View.VISIBLE);
		// Shows a count of 0 until refreshConnectedCount runs.
		connectedCountView.setText(getString(R.string.connected_toys, 0));
		connectedCountView.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				startActivity(new Intent(TabActivity.this, ConnectBleDeviceActivity.class));
			}
		});
	}

	private void switchTab(@IdRes int id) {
		showTitleRes(navTitleIds.get(id));
		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (fragments == null) {
			fragments = new SparseArray<>();
		}
		if (currentTabId != 0) {
			Fragment currentFragment = fragments.get(currentTabId);
			// The visible tab is hidden rather than removed, so each fragment keeps its state
			// while another tab is shown.
			if (!currentFragment.isHidden()) {
				transaction.hide(currentFragment);
			}
		}
		// After a re-creation the fragment manager already holds the restored fragment of the tab.
		Fragment dstFragment = fragments.get(id, fragmentManager.findFragmentByTag(String.valueOf(id)));
		if (dstFragment == null) {
			switch (id) {
				case R.id.rbHome:
					dstFragment = TabItemHomeFragment.newInstance();
					break;
				case R.id.rbFriend:
					dstFragment = TabItemFriendFragment.newInstance();
					break;
				case R.id.rbWave:
					dstFragment = TabItemModeFragment.newInstance();
					break;
				default:
					break;
			}
		}
		fragments.put(id, dstFragment);
		currentTabId = id;
		// A fragment is added with its id as tag the first time and only shown after that; e.g.
		// switching home, friend, home adds two fragments and then shows home again.
		if (!dstFragment.isAdded()) {
			transaction.add(R.id.flContainer, dstFragment, String.valueOf(id));
		} else {
			transaction.show(dstFragment);
		}
		transaction.commit();
	}

	@Override
	public void showLoading() {
		LoadingHelper.show(this);
	}

	@Override
	public void hideLoading() {
		LoadingHelper.hide(this);
	}

	/**
	 * Each change of the checked radio button switches to the tab with that button's id.
	 */
	private class BottomNavListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
			switchTab(checkedId);
		}
	}
}
