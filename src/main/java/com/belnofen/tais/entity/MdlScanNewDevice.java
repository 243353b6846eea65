/*
 * Carries one scanned Bluetooth device with its signal, status, raw scan bytes, version strings
 * and notification text, and can be sent through an Android Parcel. Identity rests on the device
 * alone: equals and hashCode ignore every other field, so two records for one device with
 * different rssi compare equal. Each constructor fills a different subset of fields, leaving the
 * rest 0 or null.
 */
package com.belnofen.tais.entity;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class MdlScanNewDevice implements Parcelable {

    /**
     * 设备信息
     */
    public BluetoothDevice device;
    /**
     * 信号强度
     */
    public int rssi;
    /**
     * 电量：-1未连接
     */
    public int      status;
    /**
     * 扫描生产日期及MAC地址
     */
    public byte[]   scanResult;
    public String manufacturer;
    public String hardware;
    public String firmware;

    /**
     * 通知数据
     */
    public String notifyValue;

    public MdlScanNewDevice() {
    }

    /**
     * A match needs equal devices or both null, so contains checks treat repeat scans of one
     * device as duplicates.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes rather than using instanceof means a subclass instance never
        // equals this class.
        if (o == null || getClass() != o.getClass()) return false;

        MdlScanNewDevice that = (MdlScanNewDevice) o;

        return device != null ? device.equals(that.device) : that.device == null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null device hashes to 0.
        return device != null ? device.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "MdlScanNewDevice{" +
                "device=" + device +
                ", rssi=" + rssi +
                ", status=" + status +
                ", scanResult=" + Arrays.toString(scanResult) +
                ", manufacturer='" + manufacturer + '\'' +
                ", hardware='" + hardware + '\'' +
                ", firmware='" + firmware + '\'' +
                ", notifyValue='" + notifyValue + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor exactly, since a Parcel stores no field names; a
     * null scanResult comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.device, flags);
        dest.writeInt(this.rssi);
        dest.writeInt(this.status);
        dest.writeByteArray(this.scanResult);
        dest.writeString(this.manufacturer);
        dest.writeString(this.hardware);
        dest.writeString(this.firmware);
        dest.writeString(this.notifyValue);
    }

    /**
     * Leaves rssi at 0 and scanResult null.
     */
    public MdlScanNewDevice(BluetoothDevice device, int status) {
        this.device = device;
        this.status = status;
    }

    /**
     * Here the int after device is status; in the byte[] overload that int is rssi.
     */
    public MdlScanNewDevice(BluetoothDevice device, int status, int rssi) {
        this(device, status);
        this.rssi = rssi;
    }

    public MdlScanNewDevice(BluetoothDevice device, int rssi, byte[] scanResult) {
        this.device = device;
        this.rssi = rssi;
        this.scanResult = scanResult;
    }

    public MdlScanNewDevice(BluetoothDevice device, String notifyValue) {
        this.device = device;
        this.notifyValue = notifyValue;
    }

    protected MdlScanNewDevice(Parcel in) {
        this.device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        this.rssi = in.readInt();
        this.status = in.readInt();
        this.scanResult = in.createByteArray();
        this.manufacturer = in.readString();
        this.hardware = in.readString();
        this.firmware = in.readString();
        this.notifyValue = in.readString();
    }

    /**
     * Android uses this to rebuild records from a Parcel.
     */
    public static final Parcelable.Creator<MdlScanNewDevice> CREATOR = new Parcelable.Creator<MdlScanNewDevice>() {
        @Override
        public MdlScanNewDevice createFromParcel(Parcel source) {
            return new MdlScanNewDevice(source);
        }

        @Override
        public MdlScanNewDevice[] newArray(int size) {
            return new MdlScanNewDevice[size];
        }
    };

}
