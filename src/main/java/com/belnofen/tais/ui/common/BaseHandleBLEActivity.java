/*
 * Base for BLE screens that brings Bluetooth up in stages. onCreate requests scan permissions
 * under code 103. A grant while Bluetooth is enabled registers an adapter-state receiver and
 * starts Api18Service, and event 227 from the event bus marks the service ready. The flags
 * permissionOk, serviceReady and gpsOk record each stage, and tryStartScan scans only when all
 * three hold and the service is not already scanning. Events 224 and 228 are forwarded to the
 * abstract onDeviceFound and onConnectionLost hooks, and subclasses get onBleReadyToScan just
 * before a scan begins.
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.ble.BleHelper;

import com.belnofen.tais.R;
import com.belnofen.tais.entity.MdlScanNewDevice;
import com.belnofen.tais.service.Api18Service;
import com.belnofen.tais.service.BleService;
import com.briravio.guoguo.babylib.ui.BaseActivity;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import util.EditTextUtil;
import util.MainHandler;
import util.ToastUtil;
import permission.PermissionUtil;

public abstract class BaseHandleBLEActivity extends BaseActivity {


    //region 成员变量
    private BluetoothStateReceiver stateReceiver;       //蓝牙广播
    /**
     * Captured once in onCreate; it decides the permission set and whether GPS must be checked.
     */
    private int sdkVersion;
    protected boolean permissionOk;         //是否有权限扫描
    protected boolean serviceReady;         //蓝牙服务是否启动
    /**
     * Matters only below API 31, where BLE scanning depends on location being on.
     */
    protected boolean gpsOk;                //gps是否开启
    //endregion

    //region 系统生命周期方法
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sdkVersion = Build.VERSION.SDK_INT;
        requestBlePermissions();
    }

    @SuppressLint("NewApi")
    private void requestBlePermissions() {
        // API 31 and up use the Bluetooth scan and connect permissions, which do not need
        // location, so GPS counts as on. Older versions ask for location permissions and leave
        // gpsOk false until the service-ready event or a scan attempt rechecks it.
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
        // Null unless setup ran, for example when permission was denied or Bluetooth was off.
        // Unregistering a receiver that was never registered throws IllegalArgumentException.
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
            // If checkBluetoothEnabled reports false, setup is not started here; request code 1 in
            // onActivityResult is the other path that starts it.
            if(BleHelper.checkBluetoothEnabled(this))
                startBleSetup();
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        super.onPermissionDenied(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 starts setup only on RESULT_OK. Request 2 just rereads the GPS state and does
        // not start a scan by itself.
        if(requestCode == 1){
            if(resultCode != RESULT_OK)
                return;

            startBleSetup();
        } else if(requestCode == 2){
            gpsOk = EditTextUtil.isGpsEnabled(this);
            ToastUtil.log("----------1------------------gps:%s", gpsOk);
        }
    }

    @Override
    public synchronized void onEventBusMessage(MdlEventBus message) {
        super.onEventBusMessage(message);

        int eventType = message.eventType;
        switch (eventType) {
            case 224:   //搜到设备
                // The cast assumes event 224 always carries an MdlScanNewDevice.
                MdlScanNewDevice newDevice = (MdlScanNewDevice) message.data;
                ToastUtil.log("搜到数据：%s", newDevice);
                onDeviceFound(newDevice);
                break;
            case 228:
                onConnectionLost();
                break;
            case 227:     //蓝牙服务启动完成
                serviceReady = true;
                ToastUtil.log("服务启动，到这里没有...");
                // Below API 31 the GPS state is read once the service is up. If GPS is off, the
                // system GPS settings are opened, and gpsOk is read again on request code 2 or in
                // tryStartScan.
                if(sdkVersion < 31){
                    gpsOk = EditTextUtil.isGpsEnabled(this);
                    ToastUtil.log("----------2------------------gps:%s", gpsOk);
                    if(!gpsOk){
                        EditTextUtil.openGpsSettings(this);
                    }
                }
                break;
        }
    }
    //endregion

    //region 公共方法
    protected void connectToDevice(String address){
        // Does nothing while the BLE service is stopped.
        if(BleHelper.isServiceStopped())
            return;

        // The toast and the connect call are posted through MainHandler rather than run on the
        // caller's thread.
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.log("去连接：%s", address);
                ToastUtil.showToast(BaseHandleBLEActivity.this, R.string.connecting);
                BleService.instance.connect(address);
            }
        });
    }

    protected void disconnectDevice(String address){
        if(BleHelper.isServiceStopped())
            return;

        BleService.instance.disconnect(address);
    }

    //权限、服务、定位都就绪且未在扫描时开始扫描
    protected void tryStartScan(){
        // A false gpsOk is refreshed from the system first, so GPS enabled in settings is picked
        // up on the next call.
        if(!gpsOk){
            gpsOk = EditTextUtil.isGpsEnabled(this);
        }
        // onBleReadyToScan runs before startScan, and scanning is then marked true, so a repeated
        // call does not start a second scan.
        if(permissionOk && serviceReady && gpsOk && !BleHelper.isServiceStopped() && !BleService.instance.scanning){
            onBleReadyToScan();
            BleService.instance.startScan();
            BleService.instance.setScanning(true);
        }
        // Logged whether or not a scan started.
        ToastUtil.log("MVP搜索前，isPermissionOk:%s isServiceOk:%s isGpsOk:%s HomeService.ME != null:%s",
                permissionOk, serviceReady, gpsOk, BleService.instance != null);
    }

    public void onBluetoothOff(){
        ToastUtil.showToast(getString(R.string.close_ble_notice));
    }

    public void onBluetoothOn(){
        // Reached from the receiver after it stopped the service, so this restarts it.
        startBleService();
    }

    public abstract void onBleReadyToScan();
    public abstract void onDeviceFound(MdlScanNewDevice mdlNewDevice);
    public abstract void onConnectionLost();
    //endregion

    //region 私有成员方法
    private void startBleSetup(){
        // The receiver is registered before the service starts, so adapter changes from then on
        // are seen.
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

    private void startBleService() {
        Intent intent = new Intent();
        // Below API 18 there is no BLE support, so the activity finishes.
        if(sdkVersion < 18){
            ToastUtil.showToast(getString(R.string.can_not_support));
            finish();
        }else if(sdkVersion >= 18){
            intent.setClass(this, Api18Service.class);
        }

        // ContextCompat uses startForegroundService on API 26 and up, and plain startService
        // before that.
        ContextCompat.startForegroundService(this, intent);
    }

    private class BluetoothStateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            // -1 when the extra is missing, which matches neither branch below.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            // The service is stopped on every adapter state change, including turning on and
            // turning off, and restarted only when the state reaches ON.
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
