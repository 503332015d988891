/*
 * Mutable record with id starting at -1 and every string empty.
 */
package com.ralranix.cloud.agri.model

class UploadLandBean {
    var id: Int = -1
    var guid: String = ""
    var container_field_id: String = ""
    var container_field_guid: String = ""
    var container_type: String = ""
}
