package app.ble;

import android.os.ParcelUuid;

/**
 * Ble服务相关UUID
 */
public class BleUuids {
    // BLE服务的UUID
    public static final ParcelUuid serviceUuid = ParcelUuid.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
}
