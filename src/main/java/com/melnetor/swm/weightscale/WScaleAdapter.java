/*
 * Scale protocol: picks the characteristic to use after service discovery and turns its raw bytes
 * into a reading.
 */
package com.melnetor.swm.weightscale;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

public interface WScaleAdapter {

	BluetoothGattCharacteristic onServiceReady(BluetoothGatt bGatt);

	WScaleData onData(BluetoothGatt bGatt, UUID charUUID, byte[] value,WScaleUserInfo infoSrc);

}
