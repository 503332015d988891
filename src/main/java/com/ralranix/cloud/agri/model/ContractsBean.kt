/*
 * Models a contract list response: a total count, a Long position, the contract records and a list
 * of deleted entries kept as strings.
 */
package com.ralranix.cloud.agri.model

data class ContractsBean(
    val total_count: Int,
    val position: Long,
    val data: MutableList<Data> = mutableListOf(),
    val deletes: MutableList<String> = mutableListOf()
) {
    /**
     * Every field has a default, so a Data can be built with no arguments; id is then -1 and all
     * areas and prices are 0.0.
     */
    data class Data(
        val id: Long = -1,
        val guid: String = "",
        val name: String = "",
        val crop: String = "",
        val area_size: Double = 0.0,// 合同面积 亩
        val unit_price: Double = 0.0,
        val start_at: Long = 0,
        val end_at: Long = 0,
        val lat: Double = 0.0,
        val lng: Double = 0.0,
        val address: String = "",
        val range: Range = Range(),// 参与者
        val description: String = "",
        val user_uid: String = "",// 创建者
        val spray_area_size: Double = 0.0,//完成作业面积 亩
        val survey_area_size: Double = 0.0,//完成踏勘面积 亩

        val update_microts: Long = 0,
    )

    /**
     * Range defaults to type 0, which is neither listed type, with an empty mutable target list.
     */
    data class Range(val type: Int = 0, val targets: MutableList<String> = mutableListOf())// type:1:所有 2:指派
}
