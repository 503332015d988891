/*
 * Declares operations to store a Contract, attach Lands to a contract uid, and delete a contract.
 */
package com.ralranix.geomatics.repository.interfaces

import com.ralranix.geomatics.repository.database.task.entity.Contract
import com.ralranix.geomatics.repository.model.land.Land

interface IFlightProvider {

    fun setContract(c: Contract)

    fun setLands(contractUid: String, l: List<Land>)


    fun deleteContract(uuid: String)

}
