package com.ralranix.agri.rtkbasesetting.util

import android.bluetooth.BluetoothDevice

import com.ralranix.agri.rtkbasesetting.model.DeviceDescription

/**
 * Wraps a platform Bluetooth device; the address doubles as the token key.
 */
class BluetoothSessionDevice(private val device: BluetoothDevice): IDevice {

    private var description: DeviceDescription = DeviceDescription()

    init {
        // Name and address are copied once at construction, so a later rename is not reflected.
        description.name = device.name
        description.address = device.address
    }

    override fun getDevice(): Any {
        return device
    }

    override fun getDescription(): DeviceDescription {
        return description
    }

    override fun getTokenKey(): String {
        return device.address
    }

    override fun isPairing(): Boolean {
        // Any state other than bonded, including bonding and none, counts as pairing.
        return device.bondState != BluetoothDevice.BOND_BONDED
    }

    override fun isPaired(): Boolean {
        return device.bondState == BluetoothDevice.BOND_BONDED
    }

    override fun getDeviceType(): Int {
        return 0
    }

}
