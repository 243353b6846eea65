/*
 * Wraps the static BleService.instance and the device Bluetooth adapter. isServiceStopped treats a
 * null instance as a stopped service. The command methods build text frames such as "Vibrate:1;"
 * and hand their UTF-8 bytes to the service's write. The adapter helpers check API level and BLE
 * support, showing a toast and returning null or false when unsupported. stopService clears the
 * shared instance after asking the service to stop, so every later command reports the service as
 * closed until the instance is set again.
 */
package app.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.belnofen.tais.R;
import com.belnofen.tais.service.BleService;
import com.belnofen.tais.ui.ConnectBleDeviceActivity;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.UUID;

import util.ToastUtil;

/**
 * BLE辅助者
 */
public class BleHelper {

    public static boolean isServiceStopped() {
        return BleService.instance == null;
    }

    public static boolean ensureBleService(Context context) {
        // 确认后台服务启动
        if (!BleHelper.isServiceStopped()) {
            // When the instance exists, timed sending is switched off before the device check.
            // When it is null, false is returned at once and no screen is opened.
            BleHelper.releaseService();
        } else {
            return false;
        }
        // 没有已连接设备，前往连接
        if (BleService.instance.getConnectedDevices().isEmpty()) {
            context.startActivity(new Intent(context, ConnectBleDeviceActivity.class));
            return false;
        }
        return true;
    }

    /**
     * 检测蓝牙可用性，不可用则启动系统设置
     *
     * @param o Fragment或Activity
     * @return 是否可用
     */
    public static boolean checkBluetoothEnabled(Object o) {
        // Anything that is not a Fragment is cast to Activity, so passing another type throws
        // ClassCastException.
        boolean isFragment = o instanceof Fragment;
        BluetoothAdapter adapter = isFragment ? BleHelper.getBluetoothAdapter(((Fragment) o).getContext())
                : BleHelper.getBluetoothAdapter((Activity) o);
        // A null adapter covers both an API level below 18 and a missing BLE feature.
        if (adapter == null) {
            ToastUtil.show(R.string.can_not_support);
            return false;
        }

        if (!adapter.isEnabled()) {
            // 启动 设置蓝牙
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 1 reaches the caller's onActivityResult. False is returned right away
            // because enabling finishes later, so the caller must check again.
            if (isFragment) {
                ((Fragment) o).startActivityForResult(enableBtIntent, 1);
            } else {
                ((Activity) o).startActivityForResult(enableBtIntent, 1);
            }
            return false;
        }

        return true;
    }

    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        // JELLY_BEAN_MR2 is API 18, the level where BluetoothManager and BLE support were added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ToastUtil.show(R.string.can_not_support);
            return null;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return null;
        } else {
            return getAdapterIfSupported(context);
        }
    }

    private static BluetoothAdapter getAdapterIfSupported(Context context) {
        // 获取手机本地的蓝牙适配器
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        // 设备不支持BLE
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtil.show(R.string.can_not_support);
            return null;
        }
        return bluetoothManager.getAdapter();
    }

    /**
     * Turns off timed sending. The service instance itself is left running, and so is a running
     * scan with its timeout.
     */
    public static void releaseService() {
        if (!isServiceStopped()) {
            // 停止发送定时数据
            if (BleService.instance.timedSending) {
                BleService.instance.setTimedSending(false);
            }
        }
    }

    public static UUID parseUuid(String uuidString) {
        // UUID.fromString throws IllegalArgumentException for a string not in the 8-4-4-4-12 hex
        // form.
        return UUID.fromString(uuidString);
    }

    public static UUID shortToUuid(String uuidString) {
        if (!uuidString.matches("[0-9|a-f|A-F]{4}")) {
            throw new IllegalArgumentException("骚年，你这参数不合法，这里只能传入16位的UUID");
        } else {
            // Only the first group changes; e.g. "180d" becomes
            // 0000180d-0000-1000-8000-00805f9b34fb, the Bluetooth base UUID.
            return UUID.fromString(String.format(Locale.getDefault(), "0000%s-0000-1000-8000-00805f9b34fb", uuidString));
        }
    }

    // *************************** 蓝牙命令 ****************************
    public static synchronized void stopService() {
        // Synchronized so two concurrent stopService calls cannot both pass this null check.
        // Clearing the reference here makes isServiceStopped true immediately, without waiting for
        // the service's own teardown.
        if (BleHelper.isServiceStopped()) return;
        BleService.instance.stopSelf();
        BleService.instance = null;
    }

    public static boolean stopVibrate() {
        if (isServiceStopped()) {
            ToastUtil.showText("蓝牙服务已关闭");
            return false;
        }
        // Sends "Vibrate:0;". The service check repeats the one in sendVibrateCommand.
        return sendVibrateCommand("0");
    }

    public static boolean sendVibrate(int level) {
        // Vibrate:1; 振动
        return sendVibrateCommand(String.valueOf(level));
    }

    public static boolean sendVibrateCommand(String param) {
        if (isServiceStopped()) {
            ToastUtil.showText("蓝牙服务已关闭");
            return false;
        }
        try {
            // The result of write is returned as is. Every Java platform must support UTF-8, so
            // the checked exception is caught only because the signature requires it.
            return BleService.instance.write(("Vibrate:" + param + ";").getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }


    public static boolean sendPreset(int preset) {
        if (isServiceStopped()) {
            ToastUtil.showText("蓝牙服务已关闭");
            return false;
        }
        try {
            String param = String.valueOf(preset);
            // Preset 3 is sent as "Preset:3;". A negative value keeps its sign, as in
            // "Preset:-1;".
            return BleService.instance.write(("Preset:" + param + ";").getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }
}
