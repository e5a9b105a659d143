/*
 * Pairs a Bluetooth device with a signal-strength value given at construction, and returns either,
 * or the name the device reports, through getters.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

public class DeviceInfo2 {
    BluetoothDevice device;
    int rssi;
    public DeviceInfo2(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getDeviceName() {
        return device.getName();
    }

    public int getRssi() {
        return rssi;
    }
}
