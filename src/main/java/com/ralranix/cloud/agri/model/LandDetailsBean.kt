package com.ralranix.cloud.agri.model

/**
 * One land (personal or contract) looked up by its container field guid: the container ids and
 * the land itself.
 */
data class LandDetailsBean(
    val container_field_id: Long,
    val container_field_guid: String,
    val contract_uid: String?,
    val content: LandBean
)
