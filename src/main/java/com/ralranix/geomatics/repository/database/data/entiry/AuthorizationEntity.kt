/*
 * Room table row for one authorization; taskName is set before insert, and the rest defaults to
 * null or 0.
 */
package com.ralranix.geomatics.repository.database.data.entiry

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A task authorization granted to another user, cached in the data_authorization table and keyed
 * by the task name; the paging fields record which result page the row came from.
 */
@Entity(tableName = "data_authorization")
class AuthorizationEntity {
    /**
     * As the primary key, taskName allows one row per task name; reading it before it is set
     * throws.
     */
    @PrimaryKey
    lateinit var taskName: String
    var targetUserName: String? = null
    var typeDesc: String? = null
    var updateTime: String? = null
    var id: Int = 0
    var type: Int = 0
    var pageSize: Int = 0
    var totalPageCount: Int = 0
    var currentPage: Int = 0
    var totalCount: Int = 0
}
