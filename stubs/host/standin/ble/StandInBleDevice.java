/*
 * Stand-in for the BLE toy: a peripheral offering the Nordic UART service, seen by the app through
 * Robolectric's Bluetooth shadows. It advertises the service UUID (a 128-bit list, byte-reversed)
 * and its name, accepts a GATT connection (service 6e400001 with RX 6e400002 for commands and TX
 * 6e400003 with its 0x2902 descriptor for notifications) and records every command written to RX,
 * e.g. "Vibrate:5;" or "Preset:2;".
 */
package standin.ble;

import static org.robolectric.Shadows.shadowOf;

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
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.util.ReflectionHelpers;

public class StandInBleDevice {
    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int RSSI = -55;
    private static final int AD_FLAGS = 0x01;
    private static final int AD_UUIDS_128_COMPLETE = 0x07;
    private static final int AD_NAME_COMPLETE = 0x09;

    private final String name;
    private final String address;
    private final UUID advertisedService;
    private final List<String> commands = new ArrayList<>();
    private final Handler air = new Handler(Looper.getMainLooper());
    private BluetoothDevice device;
    private volatile boolean connected;
    private volatile boolean subscribed;

    /** A toy with the app's service. */
    public StandInBleDevice(String name, String address) {
        this(name, address, SERVICE);
    }

    /** A peripheral advertising another service (not one of the app's toys). */
    public StandInBleDevice(String name, String address, UUID advertisedService) {
        this.name = name;
        this.address = address;
        this.advertisedService = advertisedService;
    }

    /**
     * Starts advertising: a scan running now sees it at once, a later scan when it starts. Needs
     * Bluetooth on (BleHost.powerOn).
     */
    public StandInBleDevice advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            throw new IllegalStateException("Bluetooth is off: call BleHost.powerOn() first");
        }
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        final ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisingData()),
                RSSI, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner shadowScanner = Shadow.extract(scanner);
        shadowScanner.addScanResult(result);
        for (final ScanCallback callback : shadowScanner.getScanCallbacks()) {
            air.post(() -> callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result));
        }
        return this;
    }

    /** Flags, the complete 128-bit service UUID list (little-endian) and the complete name. */
    public byte[] advertisingData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeField(out, AD_FLAGS, new byte[]{0x06});
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(advertisedService.getLeastSignificantBits()).putLong(advertisedService.getMostSignificantBits());
        writeField(out, AD_UUIDS_128_COMPLETE, uuid.array());
        writeField(out, AD_NAME_COMPLETE, name.getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    private static void writeField(ByteArrayOutputStream out, int type, byte[] data) {
        out.write(data.length + 1);
        out.write(type);
        out.write(data, 0, data.length);
    }

    /**
     * A central called connectGatt: the GATT table is offered, and the link comes up a moment later
     * (on the main looper), as over the air.
     */
    private void accept(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(tx);
        shadowGatt.setGattCallback(new Link(shadowGatt.getGattCallback()));
        air.post(() -> {
            connected = true;
            ShadowBluetoothManager manager = Shadow.extract(
                    RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class));
            manager.addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            shadowGatt.notifyConnection(address);
        });
    }

    /** The device side of the link: sees the central's writes and the link going down. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback central;

        Link(BluetoothGattCallback central) {
            this.central = central;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                subscribed = false;
                List<?> links = ReflectionHelpers.getStaticField(ShadowBluetoothManager.class, "bleDevices");
                links.removeIf(link -> device.equals(ReflectionHelpers.callInstanceMethod(link, "device")));
            }
            central.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            central.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (RX.equals(characteristic.getUuid())) {
                synchronized (commands) {
                    commands.add(new String(characteristic.getValue(), StandardCharsets.UTF_8));
                }
            }
            central.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (CLIENT_CONFIG.equals(descriptor.getUuid())) {
                subscribed = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue());
            }
            central.onDescriptorWrite(gatt, descriptor, status);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /** Whether the central asked for TX notifications (wrote 01 00 to its 0x2902 descriptor). */
    public boolean isSubscribed() {
        return subscribed;
    }

    /** Every command written to RX, oldest first. */
    public List<String> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    /** The last command written to RX, or null. */
    public String lastCommand() {
        synchronized (commands) {
            return commands.isEmpty() ? null : commands.get(commands.size() - 1);
        }
    }

    public String getAddress() {
        return address;
    }
}
