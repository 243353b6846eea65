/*
 * Brings Bluetooth up in stages for MVPBaseActivity screens with presenter type MVP_P. The
 * permission request under code 103 leads to the receiver and Api18Service being started, and
 * event 227 then marks the service ready. A searchPending flag lets a scan that was wanted earlier
 * resume when the service becomes ready or when GPS returns from settings. connectOrScan chooses
 * between scanning and a direct connect for a given address. The connecting notice sits in the
 * overridable showConnecting, and onBleReadyToScan, onDeviceFound and onConnectionLost are hooks
 * subclasses must supply.
 */
package com.belnofen.tais.ui.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import app.ble.BleHelper;

import com.belnofen.tais.R;
import com.belnofen.tais.entity.MdlScanNewDevice;
import com.belnofen.tais.service.Api18Service;
import com.belnofen.tais.service.BleService;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import mvp.BaseModule;
import mvp.BasePresenter;
import mvp.BaseView;

import util.EditTextUtil;
import util.MainHandler;
import util.ToastUtil;
import permission.PermissionUtil;

public abstract class MVPBaseHandleBLEActivity<MVP_P extends BasePresenter<? extends BaseView, ? extends BaseModule>>
        extends MVPBaseActivity<MVP_P> {

    //region 成员变量
    private BluetoothStateReceiver stateReceiver;       //蓝牙广播
    private int sdkVersion;
    protected boolean permissionOk;         //是否有权限扫描
    protected boolean serviceReady;         //蓝牙服务是否启动
    /**
     * Below API 31, true only once the system reports location on; on 31 and up it is set true
     * upfront.
     */
    protected boolean gpsOk;                //gps是否开启
    /**
     * Only read in this class: when true, the service-ready event and a return with request code 2
     * both call tryStartScan.
     */
    protected boolean searchPending;        //gps可用后是否继续搜索
    //endregion

    //region 系统生命周期方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sdkVersion = Build.VERSION.SDK_INT;
        requestBlePermissions();
    }

    @SuppressLint("NewApi")
    private void requestBlePermissions() {
        // On API 31 and up, scanning uses the Bluetooth permissions without location, so GPS
        // counts as on.
        if(sdkVersion >= 31){
            gpsOk = true;
            String [] permissions = {
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
            PermissionUtil.requestPermissions(this, 103, permissions);
        }else {
            gpsOk = false;
            String [] permissions = {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            PermissionUtil.requestPermissions(this, 103, permissions);
        }
    }

    private void releaseReceiver(){
        // Null unless the flow started; unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if(stateReceiver != null){
            unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseReceiver();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);

        if(103 == requestCode){
            permissionOk = true;
            // With Bluetooth off, nothing starts here, and request code 1 in onActivityResult is
            // left to start the flow.
            if(BleHelper.checkBluetoothEnabled(this))
                startBleFlow();
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        super.onPermissionDenied(requestCode);
        // The flags stay false after a denial, so no scan or connect can start.
        ToastUtil.showToast(R.string.refuse_location_permission);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1){
            // Request 1 starts the flow only on RESULT_OK.
            if(resultCode != RESULT_OK)
                return;

            startBleFlow();
        } else if(requestCode == 2){
            gpsOk = EditTextUtil.isGpsEnabled(this);
            ToastUtil.log("----------mvp1------------------gps:%s", gpsOk);
            // A scan that was wanted while GPS was off resumes once GPS is back on.
            if(searchPending){
                tryStartScan();
            }
        }
    }

    @Override
    public synchronized void onEventBusMessage(MdlEventBus message) {
        super.onEventBusMessage(message);

        int arg = message.eventType;
        switch (arg) {
            case 224:   //搜到设备
                MdlScanNewDevice newDevice = (MdlScanNewDevice) message.data;
                ToastUtil.log("搜到数据：%s", newDevice);
                onDeviceFound(newDevice);
                break;
            case 228:
                onConnectionLost();
                break;
            case 227:     //蓝牙服务启动完成
                serviceReady = true;
                ToastUtil.log("MVP服务启动，到这里没有...");
                // Below API 31 with GPS off, the settings screen is opened and a pending scan
                // waits for request code 2. With GPS on, or on API 31 and up, a pending scan
                // starts right away.
                if(sdkVersion < 31){
                    gpsOk = EditTextUtil.isGpsEnabled(this);
                    ToastUtil.log("----------mvp2------------------gps:%s", gpsOk);
                    if(!gpsOk){
                        EditTextUtil.openGpsSettings(this);
                    }else if(searchPending){
                        tryStartScan();
                    }
                }else if(searchPending){
                    tryStartScan();
                }
                break;
        }
    }
    //endregion

    //region 公共方法

    public void connectToDevice(String address){
        // Does nothing while the BLE service is stopped.
        if(BleHelper.isServiceStopped())
            return;

        // The connecting notice and the connect call are posted through MainHandler rather than
        // run on the caller's thread.
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.log("去连接：%s", address);
                // Subclasses can override showConnecting to replace the default toast.
                showConnecting();
                BleService.instance.connect(address);
            }
        });
    }

    protected void showConnecting(){
        ToastUtil.showToast(this, R.string.connecting);
    }

    protected void tryStartScan(){
        // A false gpsOk is refreshed first, so GPS enabled in settings is picked up here.
        if(!gpsOk){
            gpsOk = EditTextUtil.isGpsEnabled(this);
        }
        // onBleReadyToScan runs before startScan, and scanning is then marked true, so a second
        // call does not start another scan.
        if(permissionOk && serviceReady && gpsOk && !BleHelper.isServiceStopped() && !BleService.instance.scanning){
            onBleReadyToScan();
            BleService.instance.startScan();
            BleService.instance.setScanning(true);
        }
        ToastUtil.log("MVP搜索前，isPermissionOk:%s isServiceOk:%s isGpsOk:%s HomeService.ME != null:%s",
                permissionOk, serviceReady, gpsOk, BleService.instance != null);
    }

    protected void connectOrScan(String deviceAddress){

        // Refreshed the same way as in tryStartScan before the prerequisites are checked.
        if(!gpsOk){
            gpsOk = EditTextUtil.isGpsEnabled(this);
        }

        ToastUtil.log("MVP搜索或连接前，isPermissionOk:%s isServiceOk:%s isGpsOk:%s HomeService.ME != null:%s",
                permissionOk, serviceReady, gpsOk, BleService.instance != null);

        // Nothing happens if any stage is missing or a scan is already running.
        if(permissionOk && serviceReady && gpsOk && !BleHelper.isServiceStopped() && !BleService.instance.scanning){
            // && binds before ||, so it scans when the service reports the address as not
            // connected, or on API below 28 with the _DIRECT_CONNECTION_MODE preference off. It
            // connects only when the address is connected and either API is 28+ or that preference
            // is on. Example: API 30 with a connected address goes to connectToDevice.
            if (Build.VERSION.SDK_INT < 28 && !preferences.getBoolean("_DIRECT_CONNECTION_MODE", false) || !BleService.instance.isConnected(deviceAddress)) {
                onBleReadyToScan();
                BleService.instance.startScan();
                BleService.instance.setScanning(true);
            }else{
                // connectToDevice checks again that the service is running before posting the
                // connect.
                connectToDevice(deviceAddress);
            }
        }
    }

    public void onBluetoothOff(){
        ToastUtil.showToast(getString(R.string.close_ble_notice));
    }

    public void onBluetoothOn(){
        startBleService();
    }

    public abstract void onBleReadyToScan();
    public abstract void onDeviceFound(MdlScanNewDevice mdlNewDevice);
    public abstract void onConnectionLost();

    //endregion

    //region 私有成员方法
    private void startBleFlow(){
        registerBluetoothReceiver();
        startBleService();          //启动蓝牙相关服务
    }

    //监听蓝牙相关广播
    private void registerBluetoothReceiver(){
        stateReceiver = new BluetoothStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateReceiver, filter);
    }

    //启动蓝牙服务
    private void startBleService() {
        Intent intent = new Intent();
        if(sdkVersion < 18){                    //不支持BLE
            ToastUtil.showToast(getString(R.string.can_not_support));
            finish();
        }else if(sdkVersion >= 18){             //BLE4.0+
            intent.setClass(this, Api18Service.class);
        }
        // SDK_INT > 25 means API 26 and up, where the foreground-service start is used; older
        // versions use startService.
        if (Build.VERSION.SDK_INT > 25) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    private class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // -1 when the extra is missing, which matches neither branch below.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            // The service is stopped on every adapter state change and restarted only when the
            // state reaches ON.
            BleHelper.stopService();
            if(state == BluetoothAdapter.STATE_ON){
                onBluetoothOn();
            }else if(state == BluetoothAdapter.STATE_OFF){
                onBluetoothOff();
            }
        }
    }
    //endregion
}
