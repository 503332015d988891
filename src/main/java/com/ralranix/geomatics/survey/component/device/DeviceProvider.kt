/*
 * Reads the paired devices from the private database and copies each row into a new Device for
 * callers of the device provider interface.
 */
package com.ralranix.geomatics.survey.component.device

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.ralranix.agri.common.provider.IDeviceProvider
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.geomatics.repository.database.task.PrivateDB

class DeviceProvider: IDeviceProvider, IProvider {
    /**
     * Nothing is prepared here; the database is looked up on each call.
     */
    override fun init(context: Context) {

    }

    override fun getPairedDevice(): List<Device> {
        val list = PrivateDB.getDatabase().deviceDao().getPairedDevice()

        return mutableListOf<Device>().apply {
            // A null result gives an empty list and null rows are skipped, so the list holds only
            // complete copies.
            for (entity in list.orEmpty().filterNotNull()) {
                add(Device().apply {
                    this.id = entity.id
                    this.type = entity.type
                    this.name = entity.name
                    this.address = entity.address
                    this.sn = entity.sn
                    this.updateAt = entity.updateAt
                })
            }
        }
    }
}
