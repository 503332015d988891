/*
 * Holds a land sync result. It carries the returned land items and the next_offset and
 * remain_count values. It also lists deleted entries as strings and has an optional contract id.
 * Each item pairs a container field with a field, plus location, bound, region and timestamp data.
 */
package com.ralranix.cloud.agri.model

data class SyncLandsBean(
    val items: List<LandsItem>,
    val next_offset:Long,
    val remain_count:Long,
    val deletes:List<String>,
    val contract_id:Long?
){

    data class LandsItem(
        val container_field_id: Long,
        val container_field_guid: String,
        val field_id: Long,
        val field_guid: String,
        val type: Int,
        val source: Int,
        val name: String,
        val area_id: Long,
        val area_name: String,
        val bound_area_size: Double,
        val bound_count: Int,
        val center_lat: Double,
        val center_lng: Double,
        val city_id: Long,
        val city_name: String,
        val province_id: Long,
        val province_name: String,
        val update_at: Long,
        val create_at: Long,
        val update_microts: Long,
        val contract_uid: String?,
        var contract_id: Long?
    ) {
        /**
         * Shows only a subset of the fields, with container_field_guid and container_field_id
         * printed as guid and id.
         */
        override fun toString(): String {
            return "LandsItem(bound_area_size=$bound_area_size, center_lat=$center_lat, center_lng=$center_lng, contract_uid='$contract_uid', guid='$container_field_guid', id=$container_field_id, name='$name', type=$type)"
        }

    }




}
