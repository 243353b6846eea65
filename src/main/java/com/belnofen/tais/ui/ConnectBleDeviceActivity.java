/*
 * Screen for finding and managing Bluetooth LE devices through BleService. Tapping the GIF starts
 * a scan: rows whose device is no longer connected are dropped, and scan results whose name
 * contains holy-1, holy-2 or LVS are appended, while devices already connected are merged in on
 * start. Each row shows a stored or advertised name, a switch that connects or disconnects by
 * address, and a rename action that round-trips through SetContentActivity. Connection changes
 * arrive as event-bus messages that update a row's status in place or append a new row.
 */
package com.belnofen.tais.ui;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.belnofen.tais.R;
import com.belnofen.tais.entity.MdlScanNewDevice;
import com.belnofen.tais.service.BleService;
import com.belnofen.tais.ui.common.BaseHandleBLEActivity;
import com.belnofen.tais.view.ImageTextView;
import com.briravio.guoguo.babylib.adapter.recycler.AdapterViewHolder;
import com.briravio.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.briravio.guoguo.babylib.adapter.recycler.WrapContentLinearLayoutManager;
import com.briravio.guoguo.babylib.ui.SetContentActivity;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.widgets.MyRecyclerView;

import app.UserPreferences;
import app.ble.BleHelper;

import listener.SafeClickListener;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加设备
 */
public class ConnectBleDeviceActivity extends BaseHandleBLEActivity {
    /**
     * 添加&取消连接设备的动画按钮
     */
    private GifImageView scanGifView;

    /**
     * 设备名字列表
     */
    private MyRecyclerView<MdlScanNewDevice> deviceListView;

    /**
     * 设备名适配器
     */
    private MyRecyclerAdapter<MdlScanNewDevice> deviceAdapter;

    /**
     * 设备集合
     */
    private List<MdlScanNewDevice> devices;

    /**
     * Background GIF of scanGifView; started when a scan begins and stopped on a lost connection,
     * Bluetooth off and destroy.
     */
    private GifDrawable scanGifDrawable;

    /**
     * The list exists from construction, so the recycler view and the adapter share this one
     * instance.
     */
    public ConnectBleDeviceActivity() {
        devices = new ArrayList<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_connect_ble_device;
    }

    @Override
    protected int getTitleId() {
        return R.string.add_device;
    }

    @Override
    protected void initView() {
        showToolbarLeft();

        scanGifView = (GifImageView) findView(R.id.gifIV);
        // The layout must give the view a GifDrawable background or this cast fails; it is stopped
        // so the animation only runs during a scan.
        scanGifDrawable = (GifDrawable) scanGifView.getBackground();
        if (scanGifDrawable.isPlaying())
            scanGifDrawable.stop();
        scanGifView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                toggleScan();
            }
        });

        deviceListView = (MyRecyclerView<MdlScanNewDevice>) findView(R.id.recyclerView);
        // The view and the adapter hold the same devices list, so changes to it show after a
        // notify or refresh call.
        deviceListView.setDataList(devices);
        LinearLayoutManager manager = new WrapContentLinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        deviceListView.setLayoutManager(manager);
        initDeviceAdapter();
        deviceListView.setAdapter(deviceAdapter);

        // The list is filled only by scan results and events, so pull-to-refresh and load-more are
        // disabled.
        deviceListView.setPullRefreshEnabled(false);
        deviceListView.setLoadingMoreEnabled(false);
    }

    private void releaseScanResources() {
        // The drawable reference is dropped only when it was still playing; scanGifView is cleared
        // in every case.
        if (stopGifIfPlaying()) {
            scanGifDrawable = null;
        }
        if (scanGifView != null) {
            scanGifView = null;
        }
    }

    private void showRenameDialog(int position) {
        // The row's current name prefills the editor, and the row position travels in
        // _HANDLE_POSITION so onActivityResult knows which row to update; request code 3 ties the
        // result back here.
        BluetoothDevice device = devices.get(position).device;
        String defaultName = UserPreferences.getDeviceMacName(device.getAddress(), device.getName());
        Intent intent = new Intent(this, SetContentActivity.class);
        intent.putExtra("_HANDLE_POSITION", position);
        intent.putExtra("_TITLE", getString(R.string.modify_name));
        intent.putExtra("_LABEL", getString(R.string.name));
        intent.putExtra("_CONTENT", defaultName);
        //noinspection deprecation
        startActivityForResult(intent, 3);
    }

    private void addConnectedDevices() {
        // Nothing happens while the BLE service is stopped; past this check BleService.instance is
        // used directly.
        if (BleHelper.isServiceStopped()) {
            return;
        }
        BleHelper.releaseService();
        List<BluetoothDevice> connectedDevices = BleService.instance.getConnectedDevices();
        for (BluetoothDevice device : connectedDevices) {
            ToastUtil.logDebug("已连接的->:%s", device.getAddress());
            // Connected devices enter with status 225, which the row switch shows as on;
            // duplicates are judged by MdlScanNewDevice equality.
            MdlScanNewDevice scanDevice = new MdlScanNewDevice(device, 225);
            if (!devices.contains(scanDevice)) {
                devices.add(scanDevice);
            }
        }
        // Any running scan is stopped once the connected devices are listed.
        BleService.instance.stopScan();
        deviceAdapter.notifyDataSetChanged();
    }

    private void initDeviceAdapter() {
        deviceAdapter = new MyRecyclerAdapter<MdlScanNewDevice>(ConnectBleDeviceActivity.this, R.layout._item_activity_connect_ble_device_list, devices) {
            @Override
            public void convert(AdapterViewHolder holder, MdlScanNewDevice scanDevice, final int position) {
                final BluetoothDevice bluetoothDevice = scanDevice.device;
                holder.setText2(R.id.tvName, UserPreferences.getDeviceMacName(bluetoothDevice.getAddress(), bluetoothDevice.getName()));
                ImageTextView switcher = (ImageTextView) holder.getView(R.id.itvSwitcher);
                // Status 225 shows the switch as on; any other status shows it as off.
                switcher.setChecked(scanDevice.status == 225);
                // Turning the switch on connects and turning it off disconnects, both by the
                // device's address.
                switcher.setOnCheckedListener(new ImageTextView.CheckedListener() {
                    @Override
                    public void onCheckedChanged2(ImageTextView view, boolean isChecked) {
                        String address = bluetoothDevice.getAddress();
                        if (isChecked) {
                            connectToDevice(address);
                        } else {
                            disconnectDevice(address);
                        }
                    }
                });
                ((TextView) holder.getView(R.id.tvRename)).setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        // position is the adapter position captured when the row was bound.
                        showRenameDialog(position);
                    }
                });
            }
        };
    }


    private void showToolbarLeft() {
        ((TextView) findView(R.id.toolbarLeft)).setVisibility(View.VISIBLE);
    }

    private void toggleScan() {
        if (BleHelper.isServiceStopped()) {
            return;
        }
        // A second scan is not started while one is running; the user gets a toast instead.
        if (BleService.instance.scanning) {
            deviceListView.refreshComplete();
            ToastUtil.showToast(R.string.scanning);
            return;
        }
        if (!scanGifDrawable.isPlaying())
            scanGifDrawable.start();

        // Before rescanning, rows whose device is not connected are removed, so only connected
        // devices remain and the scan re-adds nearby ones; the map keyed by address holds one
        // entry per address.
        if (devices.size() > 0) {
            HashMap<String, MdlScanNewDevice> hashMap = new HashMap<>();
            for (MdlScanNewDevice scanDevice : devices) {
                BluetoothDevice device = scanDevice.device;
                String address = device.getAddress();
                boolean deviceConnected = BleService.instance.isDeviceConnected(address);
                if (!deviceConnected) {
                    hashMap.put(address, scanDevice);
                }
            }
            devices.removeAll(hashMap.values());
        }
        deviceAdapter.notifyDataSetChanged();
        tryStartScan();
    }

    /**
     * 停止gif播放
     *
     * @return 是否停止
     */
    private boolean stopGifIfPlaying() {
        // Returns true only when it actually stopped a playing animation; a null or idle drawable
        // gives false.
        if (scanGifDrawable != null && scanGifDrawable.isPlaying()) {
            scanGifDrawable.stop();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBleReadyToScan() {
        // The loader stays up until the first matching device is found, a connection event arrives
        // or the connection is lost.
        ToastUtil.showLoading(this, R.string.scanning);
    }

    @Override
    public void onDeviceFound(MdlScanNewDevice scanDevice) {
        ToastUtil.logDebug("-------scanDevice:%s", scanDevice.toString());
        BluetoothDevice device = scanDevice.device;
        String deviceName = device.getName();
        String deviceAddress = device.getAddress();
        // Only devices with both a name and an address, whose name contains one of the three
        // markers and that are not yet listed, are added; the first such device also dismisses the
        // loader.
        if ((!TextUtils.isEmpty(deviceName)) && (!TextUtils.isEmpty(deviceAddress)) &&
                (deviceName.contains("holy-1") || deviceName.contains("holy-2") || deviceName.contains("LVS")) &&
                (!devices.contains(scanDevice))) {
            ToastUtil.dismissLoading(this);
            devices.add(scanDevice);
            // The appended row's index is the last one in the list.
            deviceListView.onItemInserted(devices, devices.size() - 1);
        }
    }

    @Override
    public void onConnectionLost() {
        ToastUtil.dismissLoading(this);
        deviceListView.refreshComplete();
        stopGifIfPlaying();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result that carries data is used.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (data == null) {
            return;
        }
        if (requestCode == 3) {
            // The editor is expected to return the position sent in showRenameDialog; the new name
            // is stored against that row's device address and the row is redrawn.
            int handlePosition = data.getIntExtra("_HANDLE_POSITION", -1);
            String content = data.getStringExtra("_CONTENT");
            UserPreferences.setDeviceMacName(devices.get(handlePosition).device.getAddress(), content);
            deviceListView.refreshItem(handlePosition);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the service, resets the UI as on a lost connection, then clears the GIF
        // references after the base teardown.
        BleHelper.releaseService();
        onConnectionLost();
        super.onDestroy();
        releaseScanResources();
    }


    @Override
    public synchronized void onEventBusMessage(MdlEventBus bus) {
        super.onEventBusMessage(bus);
        switch (bus.eventType) {
            // Event 225 marks the device's row as on with status 225, appending a row if the
            // device isn't listed.
            case 225: {
                ToastUtil.dismissLoading(this);
                deviceListView.refreshComplete();
                BluetoothDevice device = (BluetoothDevice) bus.data;
                MdlScanNewDevice selectedDevice = new MdlScanNewDevice(device, 225);
                int position = devices.indexOf(selectedDevice);
                if (position > -1) {
                    devices.get(position).status = 225;
                    deviceListView.refreshItem(position);
                } else {
                    devices.add(selectedDevice);
                    deviceListView.onItemInserted(devices, devices.size() - 1);
                }
                break;
            }
            // Events 226 and 229 both mark the row as off with status 226, appending a row if the
            // device isn't listed.
            case 226:
            case 229: {
                deviceListView.refreshComplete();
                ToastUtil.dismissLoading(this);
                BluetoothDevice device = (BluetoothDevice) bus.data;
                MdlScanNewDevice selectedDevice = new MdlScanNewDevice(device, 226);
                int position = devices.indexOf(selectedDevice);
                if (position > -1) {
                    devices.get(position).status = 226;
                    deviceListView.refreshItem(position);
                } else {
                    devices.add(selectedDevice);
                    deviceListView.onItemInserted(devices, devices.size() - 1);
                }
                break;
            }

        }
    }

    @Override
    public void onBluetoothOff() {
        // Bluetooth off empties the list and then resets the UI as on a lost connection.
        devices.clear();
        deviceAdapter.notifyDataSetChanged();
        onConnectionLost();
    }

    @Override
    protected void onStart() {
        // Connected devices are merged into the list before the base onStart runs.
        addConnectedDevices();
        super.onStart();
    }
}
