/*
 * Holds the ids and guids of saved land; the two ids can be set only inside this class.
 */
package com.ralranix.cloud.agri.model

class SaveLandBean {
    var container_field_id = 0
        private set
    var field_id = 0
        private set
    val field_guid = ""
    val container_field_guid: String = ""
    val container_type: String = ""
}
