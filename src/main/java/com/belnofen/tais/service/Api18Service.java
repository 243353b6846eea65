/*
 * Runs a bound, sticky Android service that scans for BLE peripherals advertising one service
 * UUID, connects to them and keeps one GATT client per address in a concurrent map. Scan results
 * from the legacy LeScanCallback or the API 21 ScanCallback both reach onDeviceFound, which posts
 * a found-device event and reconnects addresses queued after an unexpected drop. Connection
 * callbacks start service discovery, then notification setup on a delayed main-thread task, and
 * incoming notifications are posted as UTF-8 strings on the event bus. Scan and connect timeouts
 * are main-handler messages keyed by their what codes, which stopScan and the connection callback
 * remove.
 */
package com.belnofen.tais.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.belnofen.tais.entity.MdlScanNewDevice;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import app.UserPreferences;

import app.ble.BleHelper;
import app.ble.BleUuids;
import app.ble.ScanRecordParser;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import util.EditTextUtil;
import util.MainHandler;
import util.LocaleWrapper;
import util.ToastUtil;
import bus.EventBusHelper;

@TargetApi(21)
public class Api18Service extends BleService {
    // Bluetooth API
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * 添加回调 加入兼容
     */
    private Object scanCallback = null;


    /**
     * BluetoothGatt
     */
    private Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();


    /**
     * Addresses that dropped without a manual disconnect; onDeviceFound reconnects them when they
     * are seen again, and a connected callback removes them.
     */
    private Set<String> reconnectAddresses = new HashSet<>();

    /**
     * Empty binder returned by onBind, so bound clients get no methods through it.
     */
    public class LocalBinder extends Binder {
    }

    /**
     * Wrapping the base context before super makes resources loaded by this service use the locale
     * LocaleWrapper applies.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        //绑定语言
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * Calls BluetoothGatt's non-public refresh method by reflection to drop the stack's cached
     * services, so a later discovery reads them from the device again; any failure, including the
     * method being absent, is only printed.
     */
    private void refreshGattCache(BluetoothGatt gatt) {
        try {
            BluetoothGatt localBluetoothGatt = gatt;
            Method localMethod = localBluetoothGatt.getClass().getDeclaredMethod("refresh", new Class[0]);
            localMethod.invoke(localBluetoothGatt);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * discoverServices runs on a new thread and its return value is ignored; the outcome arrives
     * in onServicesDiscovered.
     */
    private void startServiceDiscovery(final BluetoothGatt gatt) {
        new Thread() {
            @Override
            public void run() {
                gatt.discoverServices();
            }
        }.start();
    }

    /**
     * Also drops the pending scan-timeout message, so a scan stopped early does not later post the
     * scan-finished event. The legacy or the 21+ stop path is chosen by the same test as in
     * setScanning, so the stop matches the API that started the scan. The scanning flag is cleared
     * too, since the pairing screen calls this from outside.
     */
    public void stopScan() {
        scanning = false;
        MainHandler.getInstance().removeMessages(352392449);
        if (Build.VERSION.SDK_INT < 21 || preferences.getBoolean("CompatibleMode", false)) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        } else if (scanCallback != null) {
            ToastUtil.d("---------------stopScan....");
            BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            // getBluetoothLeScanner returns null while Bluetooth is off, and the stop call is then
            // skipped.
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan((ScanCallback) scanCallback);
            }
        }

    }

    /**
     * Called only from the disconnected branch of the GATT callback, after that client is closed
     * and removed from gatts.
     */
    private void handleDisconnect(final String address) {
        if(BleHelper.isServiceStopped()) {
            return;
        }
        // manuallyDisconnected is set by disconnect, so a user-requested drop is not followed by a
        // reconnect scan.
        if(!manuallyDisconnected ) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    reconnectAddresses.add(address);
                    // Forgetting the address lets onDeviceFound report it again on the next scan,
                    // and that is where the queued reconnect happens.
                    seenAddresses.remove(address);
                    // setScanning returns at once while scanning is still true, so a running scan
                    // is ended through setDiscovering(false) and a short pause before the
                    // 60-second restart.
                    if(scanning){
                        setDiscovering(false);
                        EditTextUtil.pause(220);
                    }
                    setScanning(true, 60000);
                }
            });
        }
    }

    /**
     * Used by onDestroy; each client is disconnected and then closed, but the map entries are left
     * in place.
     */
    private void disconnectAll() {
        if(!gatts.isEmpty()){
            for (BluetoothGatt gatt:gatts.values()) {
                if(gatt != null){
                    gatt.disconnect();
                    gatt.close();
                }
            }
        }
    }

    /**
     * Posts event 225 with the device, the same event connect posts for an already-connected
     * device, then enables notifications 100 ms later on the main handler.
     */
    private void onServicesReady(final BluetoothGatt gatt) {
        ToastUtil.d("discoverServiceOk-----------------");
        EventBusHelper.post(new MdlEventBus(225,gatt.getDevice()));
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                enableNotifications(gatt);
            }
        }, 100);
    }

    /**
     * Prefers the device object of a stored client whose address matches ignoring case; otherwise
     * the adapter builds one, and getRemoteDevice throws IllegalArgumentException for a malformed
     * address.
     */
    private BluetoothDevice getBluetoothDevice(String address){
        BluetoothGatt gatt = gatts.get(address);
        if(gatt != null){
            if(gatt.getDevice().getAddress().equalsIgnoreCase(address)){
                return gatt.getDevice();
            }
        }
        return bluetoothAdapter.getRemoteDevice(address);
    }

    private void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Results whose advertised service list cannot be parsed, is empty or lacks
        // BleUuids.serviceUuid are dropped here, because the scan filter set up in setScanning
        // matches every device.
        List<ParcelUuid> parcelUuids = ScanRecordParser.parseServiceUuids(scanRecord);
        if(parcelUuids == null || parcelUuids.size() == 0 || !parcelUuids.contains(BleUuids.serviceUuid))
            return;
        String deviceName = device.getName();
        if(deviceName != null)
            deviceName = device.getName();
        String deviceAddress = device.getAddress();
        // Only the first sighting of an address posts event 224; repeats are ignored until a
        // disconnect removes the address from seenAddresses.
        if(!seenAddresses.contains(deviceAddress)) {
            seenAddresses.add(deviceAddress);
            pendingAddresses.add(deviceAddress);
            EventBusHelper.post(new MdlEventBus(224,new MdlScanNewDevice(device,rssi,scanRecord)));
            if (reconnectAddresses.contains(deviceAddress)) {
                connect(deviceAddress);
            }
        }
    }

    /**
     * 打开通知特征值
     *
     */
    public void enableNotifications(BluetoothGatt gatt) {
        String serviceUuid = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
        String charaUuid = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
        String descriptorUuid = "2902";
        // Each step returns early when its target is absent: service, then characteristic, then
        // descriptor.
        BluetoothGattService service = gatt.getService(BleHelper.parseUuid(serviceUuid));
        if (service == null) {
            ToastUtil.d("serviceUuid:%s 不存在", serviceUuid);
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleHelper.parseUuid(charaUuid));
        if (characteristic == null) {
            ToastUtil.d("charaUuid:%s 不存在", charaUuid);
            return;
        }
        // This only enables local delivery of notifications; the peripheral sends them once the
        // descriptor write below succeeds.
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleHelper.shortToUuid(descriptorUuid));
        if (descriptor == null) {
            ToastUtil.d("%s %s 为空", characteristic.getUuid().toString(), descriptorUuid);
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // writeDescriptor only reports whether the request was queued; the result is logged and
        // not returned.
        boolean result = gatt.writeDescriptor(descriptor);
        ToastUtil.d("%s %s %s 的通知:%s。", "打开", characteristic.getUuid().toString(), descriptorUuid, result);

    }


    /**
     * 连接一个可用的设备
     */
    @Override
    public boolean connect(String address) {
        // bluetoothAdapter is null on a device without Bluetooth, and initBluetooth leaves it that
        // way.
        if (bluetoothAdapter == null || TextUtils.isEmpty(address)) {
            return false;
        }
        BleHelper.releaseService();//释放服务
        final BluetoothDevice device = getBluetoothDevice(address);
        if(device == null) return false;
        // The address is saved as last connected before any attempt, even if the connection later
        // fails.
        UserPreferences.setLastConnectDeviceMac(address);
        // Three outcomes: an already-connected device posts 225 and returns false, a stored client
        // is reused through gatt.connect(), and otherwise a new client is created with autoConnect
        // false.
        if (!isConnected(address)) {
            BluetoothGatt gatt = gatts.get(address);
            if (gatt != null) {
                boolean result = gatt.connect();
                if (result) {
                    ToastUtil.d("GATT re-connect success.:%s",device.getAddress());
                    return true;
                } else {
                    ToastUtil.d("GATT re-connect failed.:%s",device.getAddress());
                    // A failed reconnect posts 229 and falls through to return false.
                    EventBusHelper.post(new MdlEventBus(229,device));
                }
            } else {
                //直接重新连接
                // Kept at once, so a second connect or one after the timeout reuses this client.
                gatt = device.connectGatt(this, false, gattCallback);
                if (gatt != null) gatts.put(device.getAddress(), gatt);
                // Connect timeout: the message with what 202753 carries a task posting 229 after
                // 20000 ms, and onConnectionStateChange removes that message on its first state
                // change, so the task only survives when no callback arrives.
                Message msg = MainHandler.getInstance().obtainMessage();
                msg.what = 202753;
                msg.obj = new Runnable() {
                    @Override
                    public void run() {
                        EventBusHelper.post(new MdlEventBus(229,device));
                    }
                };
                MainHandler.getInstance().sendMessageDelayed(msg, 20000);
                // true means the connection request was issued, not that the device is connected.
                return true;
            }
        } else {
            EventBusHelper.post(new MdlEventBus(225,device));
            ToastUtil.d("已经连接上了，不需要重新连接");
        }
        return false;
    }

    /**
     * 手动断开
     */
    @Override
    public void disconnect(final String address) {
        ToastUtil.d("执行断开..");
        final BluetoothDevice device = getBluetoothDevice(address);
        // Set before disconnecting so handleDisconnect skips the reconnect scan; the next
        // connected callback clears it.
        manuallyDisconnected = true;
        // Clearing the saved MAC keeps this device from being treated as the last one connected.
        UserPreferences.setLastConnectDeviceMac("");
        BluetoothGatt gatt = gatts.get(address);
        if(gatt != null){
            // For a connected client only disconnect is requested here; closing and removal from
            // gatts happen later in the disconnected callback.
            if(isConnected(address))
            {
                // 刷新GATT
                refreshGattCache(gatt);
                // 断开
                gatt.disconnect();
            }else{
                // With no live connection no callback will follow, so the disconnected event 226
                // is posted directly, as the callback would.
                EventBusHelper.post(new MdlEventBus(226,device));
            }
        }else{
            EventBusHelper.post(new MdlEventBus(226,device));
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind() {
        return binder;
    }

    /**
     * 同步GATT中的已连接设备列表
     */
    @Override
    public ArrayList<BluetoothDevice> getConnectedDevices() {
        // Keeps only the system's GATT-connected devices that also have a client in gatts, so
        // devices connected through other clients are left out.
        ArrayList<BluetoothDevice> devices = new ArrayList(bluetoothManager.getConnectedDevices(BluetoothProfile.GATT));
        if (devices.size() > 0) {
            Iterator<BluetoothDevice> iterator = devices.iterator();
            while (iterator.hasNext()) {
                BluetoothDevice device = iterator.next();
                if (!gatts.containsKey(device.getAddress())) {
                    iterator.remove();
                }
            }
        }
        return devices;
    }

    /**
     * 检测是否连接上
     */
    @Override
    public boolean isConnected(String address) {
        BluetoothDevice device = getBluetoothDevice(address);
        // Asks BluetoothManager for the GATT profile state of the device rather than checking the
        // gatts map.
        boolean isConnected = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
        if (isConnected) {
            ToastUtil.d("getProfileState检测->设备已连接上！->:%s", address);
        } else {
            ToastUtil.d("getProfileState检测->设备未连接！->:%s", address);
        }
        return isConnected;
    }


    /**
     * 停止或开始扫描
     */
    @Override
    synchronized public void setScanning(boolean enable, long period) {
        // Synchronized, and a request for the current state does nothing, so repeated starts do
        // not stack scans or timeouts.
        if (enable == scanning) return;
        scanning = enable;
        if (enable) {
            // Scan timeout: after period ms the task clears the flag, stops the scan and posts
            // 228; for example handleDisconnect passes 60000, so its scan ends after one minute
            // unless stopScan removes this message first.
            Message msg = MainHandler.getInstance().obtainMessage();
            msg.what = 352392449;
            msg.obj = new Runnable() {
                @Override
                public void run() {
                    scanning = false;
                    stopScan();
                    EventBusHelper.post(new MdlEventBus(228));
                }
            };
            MainHandler.getInstance().sendMessageDelayed(msg, period);
            // 扫描s
            if (Build.VERSION.SDK_INT < 21 || preferences.getBoolean("CompatibleMode", false)) {
                //5.0以前或兼容模式
                ToastUtil.d("android5.0或兼容模式搜索");
                // The legacy path is chosen below API 21 or when the CompatibleMode preference is
                // true, and stopScan uses the same test.
                bluetoothAdapter.startLeScan(leScanCallback);
            } else {
                // Created once and reused, so stopScan can pass the same instance that started the
                // scan.
                if (scanCallback == null) {
                    scanCallback = new ScanCallback() {
                        @Override
                        public void onScanResult(int callbackType, final ScanResult result) {
                            ToastUtil.d("android5.0及以上搜索结果：%s", result.toString());
                            onDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                        }

                        @Override
                        public void onBatchScanResults(List<ScanResult> results) {
                            // Batch results and scan failures are only logged; no device is
                            // reported from them.
                            ToastUtil.d("外围设备->onBatchScanResults:", results.toString());
                        }

                        @Override
                        public void onScanFailed(int errorCode) {
                            ToastUtil.d("外围设备->onScanFailed:", errorCode);
                        }
                    };
                }
                // A single empty filter matches every advertiser, leaving the service UUID check
                // to onDeviceFound.
                ScanFilter.Builder scanFilterBuilder = new ScanFilter.Builder();
                List<ScanFilter> scanFilters = new ArrayList<ScanFilter>();
                scanFilters.add(scanFilterBuilder.build());
                ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
                // Low-latency mode scans continuously, trading battery use for faster discovery.
                scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

                if (bluetoothAdapter != null && bluetoothAdapter.getBluetoothLeScanner() != null) {
                    bluetoothAdapter.getBluetoothLeScanner().startScan(
                            scanFilters, scanSettingsBuilder.build(), (ScanCallback) scanCallback);
                } else {
                    ToastUtil.d("mBluetoothAdapter == null || mBluetoothAdapter.getBluetoothLeScanner() == null");
                    // No scan started, so the flag is cleared; the timeout message is still
                    // pending and posts the scan-finished event.
                    scanning = false;
                    return;
                }
            }
            ToastUtil.d("扫描设备...");
        } else {
            // Stopping also removes the pending timeout message inside stopScan, so no
            // scan-finished event follows.
            stopScan();
            ToastUtil.d("停止扫描...");
        }
    }

    /**
     * 写数据
     */
    @Override
    public boolean writeData(byte[] data) {
        // No stored clients means nothing to write to, so false is returned without a write.
        if(gatts.isEmpty()){
            ToastUtil.d("没有连接成功的设备");
            return false;
        }
        String serviceUuid = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
        String charaUuid = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
        boolean result = false;
        // The same bytes go to every stored client, and result reflects only the last one: with
        // two clients where the first write is queued and the second lacks the service, false is
        // returned.
        for (BluetoothGatt gatt:gatts.values()) {
            BluetoothGattService service = gatt.getService(BleHelper.parseUuid(serviceUuid));
            if (service == null) {
                ToastUtil.d("writeData service:%s 不存在", serviceUuid);
                result = false;
                continue;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleHelper.parseUuid(charaUuid));
            if (characteristic == null) {
                ToastUtil.d("writeData Characteristic:%s 不存在", charaUuid);
                result = false;
                continue;
            }
            characteristic.setValue(data);
            // writeCharacteristic returns whether the write was queued; completion is only logged
            // in onCharacteristicWrite.
            result = gatt.writeCharacteristic(characteristic);
        }
        return result;
    }


    /**
     * 添加回调
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            ToastUtil.d("回调onConnectionStateChange->status:%s;newState:%s", status, newState);
            // Stored on every state change, so the map also holds clients that did not come from
            // connect.
            gatts.put(gatt.getDevice().getAddress(), gatt);
            // Any state change, including a disconnect, removes the 20-second connect timeout.
            MainHandler.getInstance().removeMessages(202753);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                manuallyDisconnected = false;
                reconnectAddresses.remove(gatt.getDevice().getAddress());
                // Blocks this callback thread for 200 ms before discovery starts.
                EditTextUtil.pause(200);
                startServiceDiscovery(gatt);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                ToastUtil.d("连接断开...");
                EventBusHelper.post(new MdlEventBus(226,gatt.getDevice()));
                // Order matters: the event goes out, the cache is refreshed and the client closed
                // and removed before handleDisconnect, so a later connect finds no stored client
                // and creates a new one instead of reusing a closed one.
                seenAddresses.remove(gatt.getDevice().getAddress());
                refreshGattCache(gatt);
                gatt.close();
                gatts.remove(gatt.getDevice().getAddress());
                handleDisconnect(gatt.getDevice().getAddress());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            ToastUtil.d("回调onServicesDiscovered()->status:%s", status);
            // A failed discovery is only logged; notifications are not enabled and nothing
            // retries.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onServicesReady(gatt);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            ToastUtil.d("回调onCharacteristicRead()->uuid:%s;value:%s", characteristic.getUuid().toString(), EditTextUtil.toHexString(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The written value is decoded with the platform default charset just for the log.
            ToastUtil.d("回调onCharacteristicWrite()->uuid:%s;value:%s", characteristic.getUuid().toString(),new String(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                ToastUtil.d("回调通知onCharacteristicChanged()->uuid:%s;value:%s string:%s", characteristic.getUuid().toString(), EditTextUtil.toHexString(characteristic.getValue()),new String(characteristic.getValue(),"UTF-8"));
                // Each notification is posted as event 236 with the device and its UTF-8 text;
                // UTF-8 is supported on every Java platform, so the catch does not trigger.
                EventBusHelper.post(new MdlEventBus(236, new MdlScanNewDevice(gatt.getDevice(), new String(characteristic.getValue(),"UTF-8"))));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            ToastUtil.d("onReadRemoteRssi status:%s rssi:%s device:%s", status, rssi,gatt.getDevice().getAddress());
            // Posts event 233 with the device, the fixed value 225 and the RSSI.
            EventBusHelper.post(new MdlEventBus(233, new MdlScanNewDevice(gatt.getDevice(), 225, rssi)));
        }
    };

    /**
     * 扫描设备 代理类
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Legacy scan results take the same path as API 21 results.
            onDeviceFound(device, rssi, scanRecord);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set once Bluetooth objects are ready to be created and cleared again in
        // onDestroy.
        instance = this;
        initBluetooth();
        ToastUtil.d("service onCreate....");
    }

    @Override
    public void onDestroy() {
        instance = null;
        // Removes any foreground notification before all GATT clients are disconnected and closed.
        stopForeground(true);
        disconnectAll();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ToastUtil.d("service onStartCommand....");
        // Event 227 is posted on every start command, not only the first.
        EventBusHelper.post(new MdlEventBus(227));
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    protected void initBluetooth() {
        // getAdapter returns null when the device has no Bluetooth, which connect checks before
        // use.
        bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }
}
