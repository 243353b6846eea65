package com.belnofen.tais.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import com.belnofen.tais.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import config.Constants;

/**
 * Base of the BLE service: the running instance, the scan state shared with the screens, and the
 * foreground notification it runs under. Api18Service does the Bluetooth work.
 */
public abstract class BleService extends Service {
    private static final String CHANNEL_ID = "ble_service";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Period of a scan started by setScanning(true).
     */
    private static final long SCAN_PERIOD_MS = 10000;

    /**
     * The running service, null while it is stopped.
     */
    public static BleService instance;

    protected SharedPreferences preferences;
    /**
     * Addresses already reported by the current scan.
     */
    protected Set<String> seenAddresses = new HashSet<>();
    protected Collection<String> pendingAddresses = new HashSet<>();
    public boolean scanning;
    protected boolean manuallyDisconnected;
    public boolean timedSending;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);
        startForeground(NOTIFICATION_ID, buildNotification());
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.ble_service_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.ble_service_running))
                .setOngoing(true)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return onBind();
    }

    public abstract IBinder onBind();

    public abstract boolean connect(String address);

    public abstract void disconnect(String address);

    public abstract ArrayList<BluetoothDevice> getConnectedDevices();

    public abstract boolean isConnected(String address);

    public abstract void setScanning(boolean enable, long period);

    /**
     * Stops a running scan and its timeout.
     */
    public abstract void stopScan();

    public abstract boolean writeData(byte[] data);

    public boolean write(byte[] data) {
        return writeData(data);
    }

    public void setTimedSending(boolean timedSending) {
        this.timedSending = timedSending;
    }

    /**
     * Starts a new round of results: every device is reported again by the next scan.
     */
    public void startScan() {
        seenAddresses.clear();
        pendingAddresses.clear();
    }

    public void setScanning(boolean enable) {
        setScanning(enable, SCAN_PERIOD_MS);
    }

    /**
     * Turning discovery off stops a running scan and clears the flag, so that setScanning(true, ..)
     * starts a fresh one.
     */
    public void setDiscovering(boolean discovering) {
        if (!discovering) {
            stopScan();
        }
        scanning = discovering;
    }

    public boolean isDeviceConnected(String address) {
        return isConnected(address);
    }

    public List<BluetoothDevice> getDevices() {
        return getConnectedDevices();
    }
}
