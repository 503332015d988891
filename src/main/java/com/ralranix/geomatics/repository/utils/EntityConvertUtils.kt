/*
 * Converts cloud task and contract data, plus stored block rows, into local entities and Land
 * models. The three land builders follow one path: create the Land from a contract id and block
 * guid, copy name and secret, parse the block's raw JSON for its boundary points, map integer type
 * codes to enum constants when in range, fill the config, and generate reference lines last.
 * createContract copies a cloud contract field by field, works out its area from the bound ring,
 * then stores the contract's JSON.
 */
package com.ralranix.geomatics.repository.utils

import com.ralranix.geomatics.cloud.model.cloud.CsBlock
import com.ralranix.geomatics.cloud.model.cloud.CsContract
import com.ralranix.geomatics.cloud.model.share.TaskListResult
import com.ralranix.geomatics.repository.database.data.entiry.TaskEntity
import com.ralranix.geomatics.repository.database.task.entity.BlockEntity
import com.ralranix.geomatics.repository.database.task.entity.ContractEntity
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.project.ContractExInfo
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.ralranix.geomatics.repository.model.project.ProjectTypeEnum
import com.ralranix.geomatics.utils.JsonUtils
import com.ralranix.geomatics.utils.JtsUtils
import com.dorravia.support.geo.LatLng

object EntityConvertUtils {

    fun setTaskEntityData(entity: TaskEntity, task: TaskListResult.TasksBean) {
        // uuid must be non-null: the !! throws NullPointerException before any field of the entity
        // is changed.
        entity.uuid = task.uuid!!
        entity.area = task.area
        entity.aerialTime = task.aerialTime
        entity.name = task.name
        entity.details = task.details
        entity.status = task.status
        entity.type = task.type
        entity.typeDesc = task.typeDesc
        entity.createTime = task.createTime
        entity.address = task.address
        entity.investor = task.investor
        entity.cameraType = task.cameraType
        entity.cameraTypeDesc = task.cameraTypeDesc
    }

    fun createLand(contract: CsContract, block: BlockEntity): Land {
        val land = Land(contract.guid, block.guid)
        land.name = block.name
        land.secret = block.secret

        // Only the points of the parsed CsBlock are used, appended to land.points in their stored
        // order.
        val csBlock = JsonUtils.gson.fromJson(block.rawData, CsBlock::class.java)
        val points = csBlock.points
        land.points.addAll(points.map { LatLng(it.lat, it.lng) })

        // The integer code is treated as an enum ordinal; out-of-range codes keep the Land's
        // current planning type. With four values, 2 gives BAND while 4 or -1 is skipped.
        if (PlanningTypeEnum.values().size > contract.planning_type && contract.planning_type >= 0) {
            land.planingType = PlanningTypeEnum.values()[contract.planning_type]
        }


        // Same guard for project type: 2 gives MULTISPECTRAL, 3 is skipped.
        if (ProjectTypeEnum.values().size > contract.project_type && contract.project_type >= 0) {
            land.projectType = ProjectTypeEnum.values()[contract.project_type]
        }


        land.config.setValues(contract.side_overlap, contract.frontal_overlap, contract.gsd)
        // Called last, after points, planning type, project type and config are set on the land.
        ReferenceLineBuilder.generateReferenceLines(land)

        return land

    }


    /**
     * Same steps as the CsContract overload but reading a stored ContractEntity; change both
     * together so lands built from either source stay alike.
     */
    fun createLand(contract: ContractEntity, block: BlockEntity): Land {
        val land = Land(contract.guid, block.guid)
        land.name = block.name
        land.secret = block.secret

        val csBlock = JsonUtils.gson.fromJson(block.rawData, CsBlock::class.java)
        val points = csBlock.points
        land.points.addAll(points.map { LatLng(it.lat, it.lng) })

        if (PlanningTypeEnum.values().size > contract.planning_type && contract.planning_type >= 0) {
            land.planingType = PlanningTypeEnum.values()[contract.planning_type]
        }


        if (ProjectTypeEnum.values().size > contract.project_type && contract.project_type >= 0) {
            land.projectType = ProjectTypeEnum.values()[contract.project_type]
        }


        land.config.setValues(contract.side_overlap, contract.frontal_overlap, contract.gsd)
        ReferenceLineBuilder.generateReferenceLines(land)

        return land

    }

    /**
     * 室内老数据
     */
    fun createLandOld(contractUid: String, block: BlockEntity, exInfo: ContractExInfo): Land {
        // Legacy path: type and overlaps come from ContractExInfo, and project type is never set,
        // so it keeps the Land's default.
        val land = Land(contractUid, block.guid)
        land.name = block.name
        land.secret = block.secret

        val csBlock = JsonUtils.gson.fromJson(block.rawData, CsBlock::class.java)
        val points = csBlock.points
        land.points.addAll(points.map { LatLng(it.lat, it.lng) })

        if (PlanningTypeEnum.values().size > exInfo.type && exInfo.type >= 0) {
            land.planingType = PlanningTypeEnum.values()[exInfo.type]
        }

        land.config.setValues(exInfo.hor, exInfo.ver, exInfo.gsd)
        ReferenceLineBuilder.generateReferenceLines(land)

        return land

    }

    /**
     * 转换为本地数据库合约数据
     */
    fun createContract(contract: CsContract): ContractEntity {
        // rawData starts empty and is filled last, so it holds the cloud contract's JSON, not this
        // entity's. The cloud contract carries no area name.
        val contractEntity = ContractEntity(
                id = contract.id,
                guid = contract.guid,
                name = contract.name,
                address = contract.address ?: "",
                description = contract.description,
                area_name = "",
                update_at = contract.update_at,
                block_count = contract.block_count
        )
        contractEntity.rawData = ""

        // Planning and project type codes are copied as raw integers; range checking happens only
        // later, when lands are built.
        contractEntity.project_type = contract.project_type
        contractEntity.planning_type = contract.planning_type
        contractEntity.gsd = contract.gsd
        contractEntity.side_overlap = contract.side_overlap
        contractEntity.frontal_overlap = contract.frontal_overlap
        contractEntity.camera_type = contract.camera_type
        contractEntity.speed = contract.speed
        contractEntity.block_count = contract.block_count
        contractEntity.extended_information = contract.extended_information

        val ring = contract.bound
        // area_size is set only when the bound ring is non-null and non-empty; otherwise it keeps
        // the value the entity starts with.
        if (!ring.isNullOrEmpty()) {
            // Band contracts pass the ring and contract.speed to getBandArea; every other planning
            // type uses getAreaSizeM2 on the ring alone.
            if (contract.planning_type == PlanningTypeEnum.BAND.ordinal) {
                var areaSize = JtsUtils.getBandArea(ring.map { LatLng(it.lat, it.lng) }, contract.speed)
                contractEntity.area_size = areaSize
            } else {
                var areaSize = JtsUtils.getAreaSizeM2(ring.map { LatLng(it.lat, it.lng) })
                contractEntity.area_size = areaSize
            }
        }

        contractEntity.rawData = JsonUtils.gson.toJson(contract)

        return contractEntity

    }

}
