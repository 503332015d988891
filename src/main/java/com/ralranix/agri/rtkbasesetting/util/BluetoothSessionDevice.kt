/*
 * Wraps an Android BluetoothDevice as an IDevice. Its name and address are copied once into a
 * DeviceDescription at construction. The address also serves as the token key, and the pairing
 * flags read the bond state live on each access.
 */
package com.ralranix.agri.rtkbasesetting.util

import android.bluetooth.BluetoothDevice

import com.ralranix.agri.rtkbasesetting.model.DeviceDescription

class BluetoothSessionDevice(private val bluetoothDevice: BluetoothDevice): IDevice {

    override val description: DeviceDescription = DeviceDescription()

    init {
        description.name = bluetoothDevice.name
        description.address = bluetoothDevice.address
    }

    override val device: Any
        get() = bluetoothDevice

    override val tokenKey: String
        get() = bluetoothDevice.address

    /**
     * isPairing is the exact negation of isPaired, so every bond state other than bonded counts as
     * pairing.
     */
    override val isPairing: Boolean get() {
        return bluetoothDevice.bondState != BluetoothDevice.BOND_BONDED
    }

    override val isPaired: Boolean get() {
        return bluetoothDevice.bondState == BluetoothDevice.BOND_BONDED
    }

    override val deviceType: Int get() {
        return 0
    }

}
